// Stand-in for Google Play Billing's BillingClient (not served here): a plain store on this device,
// with only the members this app calls. Every answer arrives later on the main looper, as the
// store's do. The account owns nothing at first; the billing flow answers unpaid (USER_CANCELED)
// unless a test's own call has set the store to charge. No start, setting or main code does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** What the account owns, kept by the store across clients. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean charging;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** For tests only: whether the billing flow charges the account. */
    public static synchronized void setChargingForTest(boolean charge) {
        charging = charge;
    }

    /** For tests only: empties the account, as at first. */
    public static synchronized void clearOwnedForTest() {
        owned.clear();
    }

    /** For tests only: the account owns a purchase of this product, bought before. */
    public static synchronized Purchase addOwnedForTest(String packageName, String productId, String productType) {
        Purchase purchase = new Purchase(packageName, productId, productType);
        owned.add(purchase);
        return purchase;
    }

    /** For tests only: what the account owns now. */
    public static synchronized List<Purchase> ownedForTest() {
        return new ArrayList<>(owned);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing, and build() checks neither it nor a null listener; the real build()
         * throws when either is missing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static Purchase find(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) return purchase;
        }
        return null;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // This always answers OK and never calls onBillingServiceDisconnected, unlike the real
        // client, which binds to the Play Store service.
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        // Every requested id gets details with a fresh offer token, where the real store returns
        // only products set up for the app.
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            list.add(new ProductDetails(product.productId, product.productType));
        }
        mainHandler.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.productType.equals(params.productType)) list.add(purchase);
            }
        }
        mainHandler.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    /**
     * No purchase screen is shown and the activity is ignored; the outcome depends only on the
     * charging flag.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        if (!item.productDetails.offerToken.equals(item.offerToken)) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown offer token");
        }
        synchronized (BillingClient.class) {
            if (!charging) {
                mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            } else {
                final Purchase purchase = addOwnedForTest(context.getPackageName(),
                        item.productDetails.getProductId(), item.productDetails.getProductType());
                mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                        Collections.singletonList(purchase)));
            }
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        final BillingResult answer;
        synchronized (BillingClient.class) {
            Purchase purchase = find(params.purchaseToken);
            if (purchase != null) purchase.acknowledged = true;
            answer = purchase != null ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        }
        mainHandler.post(() -> l.onAcknowledgePurchaseResponse(answer));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        final BillingResult answer;
        synchronized (BillingClient.class) {
            Purchase purchase = find(params.purchaseToken);
            if (purchase == null) {
                answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
            } else if (ProductType.SUBS.equals(purchase.productType)) {
                answer = result(BillingResponseCode.DEVELOPER_ERROR, "Subscriptions cannot be consumed");
            } else {
                owned.remove(purchase);
                answer = result(BillingResponseCode.OK, "");
            }
        }
        mainHandler.post(() -> l.onConsumeResponse(answer, params.purchaseToken));
    }
}

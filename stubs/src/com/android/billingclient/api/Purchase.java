// Stand-in for Google Play Billing's Purchase (not served here): only the members this app calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String packageName;
    private final String productId;
    final String productType;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime = System.currentTimeMillis();
    boolean acknowledged;

    Purchase(String packageName, String productId, String productType) {
        this.packageName = packageName;
        this.productId = productId;
        this.productType = productType;
        purchaseToken = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "");
        SecureRandom random = new SecureRandom();
        orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                random.nextInt(10000), random.nextInt(100000));
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * This is never PENDING, while the real class reports pending purchases.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * The JSON is rebuilt from the fields on each call, so it turns acknowledged after
     * acknowledgePurchase; the real JSON stays as the store sent it.
     */
    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", productId).put("purchaseTime", purchaseTime).put("purchaseState", 0)
                    .put("purchaseToken", purchaseToken).put("acknowledged", acknowledged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

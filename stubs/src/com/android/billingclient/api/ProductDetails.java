// Stand-in for Google Play Billing's ProductDetails (not served here): only the members this app
// calls. The stand-in store knows no prices of its own, so every product offers one price.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    /**
     * The token is random for each instance, so an offer token taken from one query's details
     * fails launchBillingFlow when paired with another query's details.
     */
    final String offerToken = UUID.randomUUID().toString();
    /**
     * Every price is 0.99 in the default locale's currency, not a price set in the store.
     */
    private final String formattedPrice = NumberFormat.getCurrencyInstance().format(0.99);

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Name, title and description all give the product id, not texts set in the store.
     */
    public String getName() {
        return productId;
    }

    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return productId;
    }

    /** Null for a subscription, as the store gives it. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    /** Null for an in-app product, as the store gives it. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return formattedPrice;
        }

        /** The offer token, under the name the library's obfuscated build gives it. */
        public String zza() {
            return offerToken;
        }
    }

    public final class SubscriptionOfferDetails {
        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public final class PricingPhase {
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}

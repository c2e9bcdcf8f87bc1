// Stand-in for the Play Billing service's ProductDetails, made from one line of the stand-in
// store's catalogue (catalogue.tsv): a subscription has one offer with one pricing phase, an in-app
// product a one-time offer.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    /** cols: id, type, name, description, price, currency, micros, billing period, offer token. */
    ProductDetails(String[] cols) {
        productId = cols[0];
        productType = cols[1];
        name = cols[2];
        description = cols[3];
        PricingPhase price = new PricingPhase(cols[4], cols[5], Long.parseLong(cols[6]), cols[7]);
        boolean subs = BillingClient.ProductType.SUBS.equals(productType);
        // An in-app product's one-time offer is a PricingPhase here, carrying the catalogue's
        // billing period, whereas the library's OneTimePurchaseOfferDetails and PricingPhase are
        // separate classes.
        oneTimeOffer = subs ? null : price;
        // A subscription always has exactly one offer with one pricing phase, while the library
        // can return several offers and phases for one subscription.
        subscriptionOffers = subs ? Collections.singletonList(new SubscriptionOfferDetails(cols[8], price)) : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }

    /** A subscription's price phase: the same price fields, with a billing period. */
    public static class PricingPhase extends OneTimePurchaseOfferDetails {
        private final String billingPeriod;

        PricingPhase(String formattedPrice, String priceCurrencyCode, long priceAmountMicros, String billingPeriod) {
            super(formattedPrice, priceCurrencyCode, priceAmountMicros);
            this.billingPeriod = billingPeriod;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }
}

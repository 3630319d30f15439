/*
 * Stand-in for the Play billing library (com.android.billingclient.api): not the real library, and
 * no store is reached. It holds a product catalogue that the caller sets with setCatalogue, and the
 * purchases made and not yet consumed. Every purchase is answered USER_CANCELED (unpaid) unless the
 * caller's own payNext() made the next one paid. Answers arrive on the main looper. Purchases carry
 * no signature: the stand-in has no signing key.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_NOT_OWNED = 8;

    public interface ConnectionListener {
        void onConnected(int code);
    }

    public interface ProductsListener {
        void onProducts(int code, List<Product> products);
    }

    public interface PurchasesListener {
        void onPurchases(int code, List<Purchase> purchases);
    }

    public interface ConsumeListener {
        void onConsumed(int code, String purchaseToken);
    }

    public static class Product {
        private final String sku, title, description, price, currency;
        private final long priceMicros;

        public Product(String sku, String title, String description, String price, long priceMicros, String currency) {
            this.sku = sku;
            this.title = title;
            this.description = description;
            this.price = price;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public String getSku() { return sku; }
        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public String getPrice() { return price; }
        public long getPriceMicros() { return priceMicros; }
        public String getCurrency() { return currency; }
    }

    public static class Purchase {
        private final String orderId, sku, purchaseToken, payload, originalJson;

        Purchase(String orderId, String sku, String purchaseToken, String payload) throws JSONException {
            this.orderId = orderId;
            this.sku = sku;
            this.purchaseToken = purchaseToken;
            this.payload = payload;
            this.originalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseToken", purchaseToken).put("developerPayload", payload)
                    .put("purchaseTime", System.currentTimeMillis()).toString();
        }

        public String getOrderId() { return orderId; }
        public String getSku() { return sku; }
        public String getPurchaseToken() { return purchaseToken; }
        public String getPayload() { return payload; }
        public String getOriginalJson() { return originalJson; }
        /**
         * This stub always returns a fixed empty signature, unlike the Play billing library, where
         * a purchase carries the signature Google Play made for its JSON.
         */
        public String getSignature() { return ""; }
    }

    private static final Map<String, Product> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNext;
    private static int orders;

    /** Replaces the catalogue and forgets the purchases still held. */
    public static synchronized void setCatalogue(Product... products) {
        catalogue.clear();
        owned.clear();
        payNext = false;
        for (Product product : products)
            catalogue.put(product.getSku(), product);
    }

    /** Makes the next purchase paid instead of cancelled. */
    public static synchronized void payNext() {
        payNext = true;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesListener updates;

    public BillingClient(Context context, PurchasesListener updates) {
        this.updates = updates;
    }

    public void startConnection(final ConnectionListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The connection always succeeds here; the Play billing library can report a
                // failure when its billing service cannot be reached.
                listener.onConnected(OK);
            }
        });
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    public void queryProducts(List<String> skus, final ProductsListener listener) {
        final List<Product> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : skus)
                if (catalogue.containsKey(sku))
                    found.add(catalogue.get(sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProducts(OK, found);
            }
        });
    }

    /** The answer goes to the PurchasesListener given to the constructor. */
    public void launchPurchase(Activity activity, String sku, String payload) {
        final List<Purchase> bought = new ArrayList<>();
        int code;
        synchronized (BillingClient.class) {
            if (!catalogue.containsKey(sku)) {
                code = ITEM_UNAVAILABLE;
            } else if (!payNext) {
                code = USER_CANCELED;
            } else {
                payNext = false;
                try {
                    Purchase purchase = new Purchase("GPA." + (++orders), sku, UUID.randomUUID().toString(), payload);
                    owned.put(purchase.getPurchaseToken(), purchase);
                    bought.add(purchase);
                    code = OK;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final int result = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                updates.onPurchases(result, bought);
            }
        });
    }

    /** Purchases made and not consumed yet. */
    public List<Purchase> queryPurchases() {
        synchronized (BillingClient.class) {
            return new ArrayList<>(owned.values());
        }
    }

    public void consume(final String purchaseToken, final ConsumeListener listener) {
        final boolean held;
        synchronized (BillingClient.class) {
            held = owned.remove(purchaseToken) != null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumed(held ? OK : ITEM_NOT_OWNED, purchaseToken);
            }
        });
    }
}

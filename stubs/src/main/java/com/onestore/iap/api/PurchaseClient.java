/*
 * Stand-in for the One store IAP client (com.onestore.iap.api.PurchaseClient): not the real
 * library, and no store is reached. It holds a product catalogue that the caller sets with
 * setCatalogue, and the purchases made and not yet consumed. Every purchase is answered
 * RESULT_USER_CANCELED (unpaid) unless the caller's own payNext() made the next one paid. Answers
 * arrive on the main looper. Purchases carry no signature: the stand-in has no signing key.
 */
package com.onestore.iap.api;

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

/**
 * Both constructor arguments are ignored, where the real client uses its public key to verify
 * purchase signatures; launchPurchaseFlow likewise opens no screen with the activity it is given.
 */
public class PurchaseClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public interface ConnectListener {
        void onConnected(int code);
    }

    public interface ProductsListener {
        void onProducts(int code, List<ProductDetail> products);
    }

    public interface PurchaseListener {
        void onPurchase(int code, PurchaseData purchase);
    }

    public interface PurchasesListener {
        void onPurchases(int code, List<PurchaseData> purchases);
    }

    public interface ConsumeListener {
        void onConsumed(int code, PurchaseData purchase);
    }

    public static class ProductDetail {
        private final String productId, title, price;

        /** The price is the amount in won, as text. */
        public ProductDetail(String productId, String title, String price) {
            this.productId = productId;
            this.title = title;
            this.price = price;
        }

        public String getProductId() { return productId; }
        public String getTitle() { return title; }
        public String getPrice() { return price; }
    }

    public static class PurchaseData {
        private final String orderId, productId, purchaseId, developerPayload, originalJson;

        PurchaseData(String orderId, String productId, String purchaseId, String developerPayload) throws JSONException {
            this.orderId = orderId;
            this.productId = productId;
            this.purchaseId = purchaseId;
            this.developerPayload = developerPayload;
            this.originalJson = new JSONObject().put("orderId", orderId).put("productId", productId)
                    .put("purchaseId", purchaseId).put("developerPayload", developerPayload)
                    .put("purchaseTime", System.currentTimeMillis()).toString();
        }

        public String getOrderId() { return orderId; }
        public String getProductId() { return productId; }
        public String getPurchaseId() { return purchaseId; }
        public String getDeveloperPayload() { return developerPayload; }
        public String getOriginalJson() { return originalJson; }
        public String getSignature() { return ""; }
    }

    private static final Map<String, ProductDetail> catalogue = new LinkedHashMap<>();
    private static final Map<String, PurchaseData> owned = new LinkedHashMap<>();
    private static boolean payNext;
    private static int orders;

    /** Replaces the catalogue and forgets the purchases still held. */
    public static synchronized void setCatalogue(ProductDetail... products) {
        catalogue.clear();
        owned.clear();
        payNext = false;
        for (ProductDetail product : products)
            catalogue.put(product.getProductId(), product);
    }

    /** Makes the next purchase paid instead of cancelled. */
    public static synchronized void payNext() {
        payNext = true;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public PurchaseClient(Context context, String publicKey) {
    }

    public void connect(final ConnectListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected(RESULT_OK);
            }
        });
    }

    public void terminate() {
        handler.removeCallbacksAndMessages(null);
    }

    public void queryProducts(List<String> productIds, final ProductsListener listener) {
        final List<ProductDetail> found = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (String id : productIds)
                if (catalogue.containsKey(id))
                    found.add(catalogue.get(id));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProducts(RESULT_OK, found);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String productId, String developerPayload, final PurchaseListener listener) {
        PurchaseData bought = null;
        int code;
        synchronized (PurchaseClient.class) {
            if (!catalogue.containsKey(productId)) {
                code = RESULT_ITEM_UNAVAILABLE;
            } else if (!payNext) {
                code = RESULT_USER_CANCELED;
            } else {
                payNext = false;
                try {
                    bought = new PurchaseData("ONE." + (++orders), productId, UUID.randomUUID().toString(), developerPayload);
                    owned.put(bought.getPurchaseId(), bought);
                    code = RESULT_OK;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final int result = code;
        final PurchaseData purchase = bought;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchase(result, purchase);
            }
        });
    }

    /** Purchases made and not consumed yet. */
    public void queryPurchases(final PurchasesListener listener) {
        final List<PurchaseData> held;
        synchronized (PurchaseClient.class) {
            held = new ArrayList<>(owned.values());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchases(RESULT_OK, held);
            }
        });
    }

    public void consume(final PurchaseData purchase, final ConsumeListener listener) {
        final boolean held;
        synchronized (PurchaseClient.class) {
            held = owned.remove(purchase.getPurchaseId()) != null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumed(held ? RESULT_OK : RESULT_ITEM_NOT_OWNED, purchase);
            }
        });
    }
}

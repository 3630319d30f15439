/*
 * Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib): not the real library, and no store is
 * reached. It holds a product catalogue that the caller sets with setCatalogue, and the purchases
 * made and not yet consumed. Every payment is answered PAYMENT_CANCELED (unpaid) unless the
 * caller's own payNext() made the next one paid. Answers arrive on the main looper.
 */
package com.samsung.android.sdk.iap.lib;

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
 * The context given to the constructor is ignored and no store service is bound, so dispose() only
 * drops the answers still waiting on the main looper, where the real helper also unbinds its
 * service connection.
 */
public class IapHelper {
    public static final int NONE = 0;
    public static final int PAYMENT_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_NOT_OWNED = 8;

    public interface ProductsListener {
        void onProducts(int code, List<Product> products);
    }

    public interface PaymentListener {
        void onPayment(int code, Purchase purchase);
    }

    public interface OwnedListener {
        void onOwned(int code, List<Purchase> purchases);
    }

    public interface ConsumeListener {
        void onConsumed(int code, String purchaseId);
    }

    public static class Product {
        private final String itemId, itemName, itemPriceString, currencyCode;
        private final double itemPrice;

        public Product(String itemId, String itemName, double itemPrice, String itemPriceString, String currencyCode) {
            this.itemId = itemId;
            this.itemName = itemName;
            this.itemPrice = itemPrice;
            this.itemPriceString = itemPriceString;
            this.currencyCode = currencyCode;
        }

        public String getItemId() { return itemId; }
        public String getItemName() { return itemName; }
        public double getItemPrice() { return itemPrice; }
        public String getItemPriceString() { return itemPriceString; }
        public String getCurrencyCode() { return currencyCode; }
    }

    public static class Purchase {
        private final String orderId, itemId, purchaseId, passThroughParam, jsonString;

        Purchase(String orderId, String itemId, String purchaseId, String passThroughParam) throws JSONException {
            this.orderId = orderId;
            this.itemId = itemId;
            this.purchaseId = purchaseId;
            this.passThroughParam = passThroughParam;
            this.jsonString = new JSONObject().put("orderId", orderId).put("itemId", itemId)
                    .put("purchaseId", purchaseId).put("passThroughParam", passThroughParam)
                    .put("purchaseDate", System.currentTimeMillis()).toString();
        }

        public String getOrderId() { return orderId; }
        public String getItemId() { return itemId; }
        public String getPurchaseId() { return purchaseId; }
        public String getPassThroughParam() { return passThroughParam; }
        public String getJsonString() { return jsonString; }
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
            catalogue.put(product.getItemId(), product);
    }

    /** Makes the next payment paid instead of cancelled. */
    public static synchronized void payNext() {
        payNext = true;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public IapHelper(Context context) {
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }

    /** itemIds is a comma-separated list. */
    public void getProductsDetails(String itemIds, final ProductsListener listener) {
        final List<Product> found = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String id : itemIds.split(","))
                if (catalogue.containsKey(id.trim()))
                    found.add(catalogue.get(id.trim()));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProducts(NONE, found);
            }
        });
    }

    public void startPayment(String itemId, String passThroughParam, final PaymentListener listener) {
        Purchase bought = null;
        int code;
        synchronized (IapHelper.class) {
            if (!catalogue.containsKey(itemId)) {
                code = ITEM_UNAVAILABLE;
            } else if (!payNext) {
                code = PAYMENT_CANCELED;
            } else {
                payNext = false;
                try {
                    bought = new Purchase("GLX." + (++orders), itemId, UUID.randomUUID().toString(), passThroughParam);
                    owned.put(bought.getPurchaseId(), bought);
                    code = NONE;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final int result = code;
        final Purchase purchase = bought;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayment(result, purchase);
            }
        });
    }

    /** Purchases made and not consumed yet. */
    public void getOwnedList(final OwnedListener listener) {
        final List<Purchase> held;
        synchronized (IapHelper.class) {
            held = new ArrayList<>(owned.values());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOwned(NONE, held);
            }
        });
    }

    public void consumePurchasedItems(final String purchaseId, final ConsumeListener listener) {
        final boolean held;
        synchronized (IapHelper.class) {
            held = owned.remove(purchaseId) != null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumed(held ? NONE : ITEM_NOT_OWNED, purchaseId);
            }
        });
    }
}

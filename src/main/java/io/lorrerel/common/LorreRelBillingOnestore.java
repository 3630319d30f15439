/*
 * Links One store purchases to server records, with prices in won (KRW). The constructor connects
 * the store client with the given key. On success, loadDetails reads the One item ids from
 * LorreRel's initialize data, stores the products' details and calls queryPurchases. purchase
 * starts the store's flow, and a paid result goes to report, which records it through doPurchase,
 * consumes it and then notifies purchaseListener. isBilling marks a flow or report in progress and
 * makes queryPurchases return at once.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.content.Intent;

import com.onestore.iap.api.PurchaseClient;

import java.util.ArrayList;
import java.util.List;

/**
 * One store billing. Prices are in won. A bought item is reported to the server through
 * LorreRel.doPurchase and consumed before the listener hears of it, so a purchase the server did
 * not record stays with the store and queryPurchases hands it on again.
 */
public class LorreRelBillingOnestore implements LorreRelBillingInterface {

    private final Activity activity;
    private final LorreRelPurchaseListener purchaseListener;
    private final PurchaseClient client;
    /**
     * Filled by loadDetails. report looks up a bought product's title and price string here.
     */
    private final LorreRelPurchaseDetailList details = new LorreRelPurchaseDetailList();
    /**
     * True from the start of a flow or report until its store, consume or server step ends.
     */
    private boolean isBilling;

    /**
     * The key goes to the store client; no signature is checked here, the server verifies a
     * purchase when doPurchase reports it.
     */
    public LorreRelBillingOnestore(Activity activity, String key, LorreRelPurchaseListener purchaseListener) {
        this.activity = activity;
        this.purchaseListener = purchaseListener;
        client = new PurchaseClient(activity, key);
        client.connect(new PurchaseClient.ConnectListener() {
            @Override
            public void onConnected(int code) {
                LorreRelLog.d("onestore connected - " + code);
                // Details load only on RESULT_OK. Otherwise details stay empty and no owned
                // purchase is checked from here.
                if (code == PurchaseClient.RESULT_OK)
                    loadDetails();
            }
        });
    }

    private void loadDetails() {
        List<String> ids = new ArrayList<>();
        // The initialize data is read without null checks, so it must be loaded before the
        // connection finishes.
        for (InitializeQuery.One item : LorreRel.getInstance().initializeData.initialize().itemlist().one())
            ids.add(item.store_item_id());

        client.queryProducts(ids, new PurchaseClient.ProductsListener() {
            @Override
            public void onProducts(int code, List<PurchaseClient.ProductDetail> found) {
                details.clear();
                for (PurchaseClient.ProductDetail product : found)
                    details.add(new LorreRelPurchaseDetailList.NChargeItem(product.getProductId(), "inapp", product.getPrice(), product.getTitle()));
                LorreRelLog.i("onestore details - " + details.toString());
                queryPurchases();
            }
        });
    }

    @Override
    public void purchase(String productId, String uniqueId, String serverId, String playerId, String etc, String reserved) {
        LorreRelLog.v("onestore purchase - " + productId);
        // Set before the flow starts, so a queryPurchases call during it does nothing.
        isBilling = true;
        client.launchPurchaseFlow(activity, productId, uniqueId, new PurchaseClient.PurchaseListener() {
            @Override
            public void onPurchase(int code, PurchaseClient.PurchaseData purchase) {
                LorreRelLog.d("onestore onPurchase - " + code);
                // On RESULT_OK the flag stays set, because report holds it until the purchase is
                // settled.
                if (code == PurchaseClient.RESULT_OK) {
                    report(purchase);
                    return;
                }
                isBilling = false;
                if (purchaseListener == null)
                    return;
                // A cancel goes to onCancel. Any other code becomes error 5003 carrying the
                // store's code.
                if (code == PurchaseClient.RESULT_USER_CANCELED)
                    purchaseListener.onCancel();
                else
                    purchaseListener.onFailure(new LorreRelError(5003, "store purchase failed - " + code));
            }
        });
    }

    /**
     * Records the purchase on the server, consumes it and then tells the listener.
     */
    private void report(final PurchaseClient.PurchaseData purchase) {
        // An unknown product keeps an empty title and the price "0". When product ids are
        // duplicated, the last match wins.
        String title = "", price = "0";
        for (LorreRelPurchaseDetailList.NChargeItem item : details)
            if (item.getProductId().equals(purchase.getProductId())) {
                title = item.getTitle();
                price = item.getPrice();
            }
        final String productName = title, amount = price;

        // Set here too, because queryPurchases reaches report directly.
        isBilling = true;
        // The price string is parsed into a number for the server, so "1100" is sent as 1100.0,
        // and the currency is always KRW.
        LorreRel.getInstance().doPurchase(LorreRelPaymentType.ONE, purchase.getProductId(), productName, purchase.getSignature(), purchase.getOriginalJson(), purchase.getOrderId(), "", Double.parseDouble(amount), "KRW", new LorreRelListener<String>() {
            @Override
            public void onSuccess(String s) {
                // The purchase is consumed only after the server recorded it. A failed record
                // leaves it with the store for the next queryPurchases.
                client.consume(purchase, new PurchaseClient.ConsumeListener() {
                    @Override
                    public void onConsumed(int code, PurchaseClient.PurchaseData consumed) {
                        // Cleared before the code check, so a failed consume also frees the flag.
                        isBilling = false;
                        if (purchaseListener == null)
                            return;
                        if (code != PurchaseClient.RESULT_OK) {
                            purchaseListener.onFailure(new LorreRelError(5003, "consume failed - " + code));
                            return;
                        }
                        // The listener gets the price string exactly as the store gave it, such as
                        // "1100", rather than the parsed double.
                        purchaseListener.onSuccess(new LorreRelPurchaseInfo(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson())
                                .setOrderId(purchase.getOrderId())
                                .setProductId(purchase.getProductId())
                                .setProductName(productName)
                                .setPrice(amount)
                                .setCurrency("KRW"));
                    }
                });
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                LorreRelLog.w("onestore purchase was not recorded - " + lorreRelError);
                isBilling = false;
                if (purchaseListener != null)
                    purchaseListener.onFailure(lorreRelError);
            }
        });
    }

    @Override
    public boolean isBilling() {
        return isBilling;
    }

    @Override
    public void queryPurchases() {
        // Returns while a flow or report is active, so a purchase is not reported twice at once.
        if (isBilling)
            return;
        client.queryPurchases(new PurchaseClient.PurchasesListener() {
            @Override
            public void onPurchases(int code, List<PurchaseClient.PurchaseData> purchases) {
                // Each owned purchase goes through report, just like a fresh one.
                for (PurchaseClient.PurchaseData purchase : purchases)
                    report(purchase);
            }
        });
    }

    @Override
    public LorreRelPurchaseDetailList getDetails() {
        return details;
    }

    /**
     * Nothing to do here, because this store's results arrive through the PurchaseClient
     * listeners.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        // Disconnects the store client when the host activity is destroyed.
        client.terminate();
    }
}

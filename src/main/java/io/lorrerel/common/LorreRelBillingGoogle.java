/*
 * Links Google Play purchases of the project's items to server records. The constructor connects
 * the billing client with this object as its purchase listener. Once connected, loadDetails reads
 * the Google item ids from LorreRel's initialize data, loads their product details and then calls
 * queryPurchases. purchase opens the store's flow, and the outcome comes back through onPurchases,
 * which sends each paid purchase to report. report records it with doPurchase, consumes it and
 * then notifies purchaseListener. isBilling is set while a flow or report runs and makes
 * queryPurchases return at once.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Google store billing. The product details of the project's Google items are loaded once the
 * store is connected. A bought item is reported to the server through LorreRel.doPurchase and
 * consumed before the listener hears of it, so a purchase the server did not record stays with the
 * store and queryPurchases hands it on again.
 */
public class LorreRelBillingGoogle implements LorreRelBillingInterface, BillingClient.PurchasesListener {

    private final Activity activity;
    private final LorreRelPurchaseListener purchaseListener;
    private final BillingClient client;
    /**
     * Filled by loadDetails. report takes the title, currency and price in micros from it.
     */
    private final LorreRelPurchaseDetailList details = new LorreRelPurchaseDetailList();
    /**
     * True from the start of a flow or report until its store, consume or server step ends.
     */
    private boolean isBilling;

    /**
     * The key is not checked here: the server verifies a purchase when doPurchase reports it.
     */
    public LorreRelBillingGoogle(Activity activity, String key, LorreRelPurchaseListener purchaseListener) {
        this.activity = activity;
        this.purchaseListener = purchaseListener;
        // Registers this object so that purchase results arrive through onPurchases.
        client = new BillingClient(activity, this);
        client.startConnection(new BillingClient.ConnectionListener() {
            @Override
            public void onConnected(int code) {
                LorreRelLog.d("google billing connected - " + code);
                // Details load only on a successful connection. Otherwise details stay empty and
                // no owned purchase is checked from here.
                if (code == BillingClient.OK)
                    loadDetails();
            }
        });
    }

    private void loadDetails() {
        List<String> skus = new ArrayList<>();
        // The initialize data is read without null checks, so it must be loaded before the
        // connection finishes.
        for (InitializeQuery.Google item : LorreRel.getInstance().initializeData.initialize().itemlist().google())
            skus.add(item.store_item_id());

        client.queryProducts(skus, new BillingClient.ProductsListener() {
            @Override
            public void onProducts(int code, List<BillingClient.Product> found) {
                details.clear();
                for (BillingClient.Product product : found)
                    details.add(new LorreRelPurchaseDetailList.NChargeItem(product.getSku(), "inapp", product.getPrice(), product.getPriceMicros(), product.getCurrency(), product.getTitle(), product.getDescription()));
                LorreRelLog.i("google details - " + details.toString());
                queryPurchases();
            }
        });
    }

    @Override
    public void purchase(String productId, String uniqueId, String serverId, String playerId, String etc, String reserved) {
        LorreRelLog.v("google purchase - " + productId);
        isBilling = true;
        // Nothing is returned here, because the store reports the result through onPurchases.
        client.launchPurchase(activity, productId, uniqueId);
    }

    @Override
    public void onPurchases(int code, List<BillingClient.Purchase> purchases) {
        LorreRelLog.d("google onPurchases - " + code);
        // On OK every purchase in the list goes through report, and each one settles on its own.
        if (code == BillingClient.OK) {
            for (BillingClient.Purchase purchase : purchases)
                report(purchase);
            return;
        }
        isBilling = false;
        if (purchaseListener == null)
            return;
        // A cancel goes to onCancel. Any other code becomes error 5003 carrying the store's code.
        if (code == BillingClient.USER_CANCELED)
            purchaseListener.onCancel();
        else
            purchaseListener.onFailure(new LorreRelError(5003, "store purchase failed - " + code));
    }

    /**
     * Records the purchase on the server, consumes it and then tells the listener.
     */
    private void report(final BillingClient.Purchase purchase) {
        String title = "", currency = "";
        double micros = 0;
        // Without a match the title and currency stay empty and the price is 0. When product ids
        // are duplicated, the last match wins.
        for (LorreRelPurchaseDetailList.NChargeItem item : details)
            if (item.getProductId().equals(purchase.getSku())) {
                title = item.getTitle();
                currency = item.getPrice_currency_code();
                micros = item.getPrice_amount_micros();
            }
        final String productName = title, currencyCode = currency;
        // Micros are millionths. For example, 1990000 micros gives 1.990000, which is sent as the
        // double 1.99 and shown as "1.99" after stripTrailingZeros.
        final BigDecimal price = BigDecimal.valueOf((long) micros, 6);

        // Set here too, because queryPurchases reaches report directly.
        isBilling = true;
        LorreRel.getInstance().doPurchase(LorreRelPaymentType.GOOGLE, purchase.getSku(), productName, purchase.getSignature(), purchase.getOriginalJson(), purchase.getOrderId(), "", price.doubleValue(), currencyCode, new LorreRelListener<String>() {
            @Override
            public void onSuccess(String s) {
                // The purchase is consumed only after the server accepted it. A failed record
                // leaves the purchase owned, ready for the next queryPurchases.
                client.consume(purchase.getPurchaseToken(), new BillingClient.ConsumeListener() {
                    @Override
                    public void onConsumed(int code, String purchaseToken) {
                        // Cleared before the code check, so a failed consume also frees the flag.
                        isBilling = false;
                        if (purchaseListener == null)
                            return;
                        if (code != BillingClient.OK) {
                            purchaseListener.onFailure(new LorreRelError(5003, "consume failed - " + code));
                            return;
                        }
                        purchaseListener.onSuccess(new LorreRelPurchaseInfo(purchase.getPayload(), purchase.getSignature(), purchase.getOriginalJson())
                                .setOrderId(purchase.getOrderId())
                                .setProductId(purchase.getSku())
                                .setProductName(productName)
                                .setPrice(price.stripTrailingZeros().toPlainString())
                                .setCurrency(currencyCode));
                    }
                });
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                LorreRelLog.w("google purchase was not recorded - " + lorreRelError);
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
        // Here the owned purchases come back from a direct call rather than through a listener.
        for (BillingClient.Purchase purchase : client.queryPurchases())
            report(purchase);
    }

    @Override
    public LorreRelPurchaseDetailList getDetails() {
        return details;
    }

    /**
     * Nothing to do here, because results arrive through onPurchases.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        // Ends the billing connection when the host activity is destroyed.
        client.endConnection();
    }
}

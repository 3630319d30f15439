/*
 * Links purchases of the project's Galaxy store items to server records. The constructor asks the
 * server for the items whose store_id matches this store. loadDetails then fetches their store
 * details into details and runs queryPurchases. purchase starts a payment and hands a paid result
 * to report, which records it with doPurchase, consumes it, and only then tells purchaseListener.
 * The isBilling flag is shared by these steps: it is set while a payment or report runs, cleared
 * when each one ends, and queryPurchases does nothing while it is set.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.iap.lib.IapHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Galaxy store billing. The project's Galaxy items come from the server's item list, and their
 * details from the store. A bought item is reported to the server through LorreRel.doPurchase and
 * consumed before the listener hears of it, so a purchase the server did not record stays with the
 * store and queryPurchases hands it on again.
 */
public class LorreRelBillingGalaxystore implements LorreRelBillingInterface {

    private final LorreRelPurchaseListener purchaseListener;
    private final IapHelper helper;
    /**
     * Filled by loadDetails and read by report to find a bought item's title, price and currency.
     * It stays empty until the store answers.
     */
    private final LorreRelPurchaseDetailList details = new LorreRelPurchaseDetailList();
    /**
     * True from the start of a payment or report until its store, consume or server step ends.
     * While it is true, queryPurchases returns without doing anything.
     */
    private boolean isBilling;

    public LorreRelBillingGalaxystore(Activity activity, String projectId, LorreRelStoreType store, LorreRelGraphQLRequest graphQLRequest, LorreRelPurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        helper = new IapHelper(activity);
        // The item type is fixed to inapp, and the store type's name in lower case is matched
        // against each item's store_id field.
        graphQLRequest.getItems(projectId, "inapp", "store_id", store.name().toLowerCase(), new LorreRelNetworkListener<ItemsQuery.Data>() {
            @Override
            public void onSuccess(ItemsQuery.Data data) {
                List<String> ids = new ArrayList<>();
                // Null edges, edges without a node and nodes with an empty store item id are all
                // skipped.
                if (data != null && data.items() != null && data.items().edges() != null)
                    for (ItemsQuery.Edge edge : data.items().edges())
                        if (edge != null && edge.node() != null && !TextUtils.isEmpty(edge.node().store_item_id()))
                            ids.add(edge.node().store_item_id());
                // The store takes one comma-joined string. For example, ids gem_10 and gem_50
                // become "gem_10,gem_50", and no ids gives an empty string.
                loadDetails(TextUtils.join(",", ids));
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                // On failure details stay empty and queryPurchases is not triggered from here.
                LorreRelLog.w("galaxy items failed - " + lorreRelError);
            }
        });
    }

    private void loadDetails(String itemIds) {
        helper.getProductsDetails(itemIds, new IapHelper.ProductsListener() {
            @Override
            public void onProducts(int code, List<IapHelper.Product> found) {
                // Cleared first so that a repeated load replaces the list rather than appending to
                // it.
                details.clear();
                for (IapHelper.Product product : found)
                    details.add(new LorreRelPurchaseDetailList.NChargeItem(product.getItemId(), "inapp", product.getItemPriceString(), product.getItemPrice(), product.getCurrencyCode(), product.getItemName()));
                LorreRelLog.i("galaxy details - " + details.toString());
                // Owned purchases are looked up only after details exist, so report can give them
                // a title and a price.
                queryPurchases();
            }
        });
    }

    @Override
    public void purchase(String productId, String uniqueId, String serverId, String playerId, String etc, String reserved) {
        LorreRelLog.v("galaxy purchase - " + productId);
        // Set before the store is asked, so a queryPurchases call during the payment flow does
        // nothing.
        isBilling = true;
        helper.startPayment(productId, uniqueId, new IapHelper.PaymentListener() {
            @Override
            public void onPayment(int code, IapHelper.Purchase purchase) {
                LorreRelLog.d("galaxy onPayment - " + code);
                // NONE is the store's success code. The flag stays set because report holds it
                // until the purchase is settled.
                if (code == IapHelper.NONE) {
                    report(purchase);
                    return;
                }
                isBilling = false;
                if (purchaseListener == null)
                    return;
                // A cancel goes to onCancel. Any other code becomes error 5003 carrying the
                // store's code.
                if (code == IapHelper.PAYMENT_CANCELED)
                    purchaseListener.onCancel();
                else
                    purchaseListener.onFailure(new LorreRelError(5003, "store purchase failed - " + code));
            }
        });
    }

    /**
     * Records the purchase on the server, consumes it and then tells the listener.
     */
    private void report(final IapHelper.Purchase purchase) {
        // Fallback for an item not in details: title and currency are empty, the price is "0" and
        // the amount is 0, so the server still receives the purchase.
        LorreRelPurchaseDetailList.NChargeItem found = new LorreRelPurchaseDetailList.NChargeItem(purchase.getItemId(), "inapp", "0", 0, "", "");
        // The loop has no break, so when product ids are duplicated the last matching entry wins.
        for (LorreRelPurchaseDetailList.NChargeItem item : details)
            if (item.getProductId().equals(purchase.getItemId()))
                found = item;
        final LorreRelPurchaseDetailList.NChargeItem item = found;

        // Set again here because queryPurchases reaches report without going through purchase.
        isBilling = true;
        LorreRel.getInstance().doPurchase(LorreRelPaymentType.GALAXY, purchase.getItemId(), item.getTitle(), "", purchase.getJsonString(), purchase.getOrderId(), "", item.getPrice_amount(), item.getPrice_currency_code(), new LorreRelListener<String>() {
            @Override
            public void onSuccess(String s) {
                // The item is consumed only after the server accepted the record. If doPurchase
                // fails, the purchase stays owned and the next queryPurchases reports it again.
                helper.consumePurchasedItems(purchase.getPurchaseId(), new IapHelper.ConsumeListener() {
                    @Override
                    public void onConsumed(int code, String purchaseId) {
                        // Cleared before the code check, so a failed consume also frees the flag.
                        isBilling = false;
                        if (purchaseListener == null)
                            return;
                        if (code != IapHelper.NONE) {
                            purchaseListener.onFailure(new LorreRelError(5003, "consume failed - " + code));
                            return;
                        }
                        // An amount of 1000.0 becomes 1E+3 after stripTrailingZeros and prints as
                        // "1000" through toPlainString.
                        purchaseListener.onSuccess(new LorreRelPurchaseInfo(purchase.getPassThroughParam(), "", purchase.getJsonString())
                                .setOrderId(purchase.getOrderId())
                                .setProductId(purchase.getItemId())
                                .setProductName(item.getTitle())
                                .setPrice(BigDecimal.valueOf(item.getPrice_amount()).stripTrailingZeros().toPlainString())
                                .setCurrency(item.getPrice_currency_code()));
                    }
                });
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                LorreRelLog.w("galaxy purchase was not recorded - " + lorreRelError);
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
        // Returns while a payment or report runs, so an owned purchase is not reported again while
        // its first report is still in flight.
        if (isBilling)
            return;
        helper.getOwnedList(new IapHelper.OwnedListener() {
            @Override
            public void onOwned(int code, List<IapHelper.Purchase> purchases) {
                // Each owned item goes through report, which records it, consumes it and notifies
                // the listener just as it does for a fresh payment.
                for (IapHelper.Purchase purchase : purchases)
                    report(purchase);
            }
        });
    }

    @Override
    public LorreRelPurchaseDetailList getDetails() {
        return details;
    }

    /**
     * Nothing to do here, because this store's results arrive through the IapHelper listeners.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        // Releases the store helper when the host activity is destroyed.
        helper.dispose();
    }
}

/*
 * Carries the result of one purchase and turns it into JSON. uniqueId, signature and the original
 * JSON data are fixed by the constructor. Price, product id, currency, order id and product name
 * use setters that return this, so they can be chained after construction. lorrerelOrderId and
 * adjustKey use void setters that must be separate statements. toJSONString writes all ten fields
 * under their field names.
 */
package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelPurchaseInfo {

    /**
     * Price defaults to "0" and the other settable fields to "", so unset values still serialize.
     */
    private String adjustKey = "";
    private String price = "0";
    private String productId = "";
    private String currency = "";
    private String orderId = "";
    private String productName = "";

    private String lorrerelOrderId = "";
    /**
     * These three fields keep whatever the constructor received, which may be null.
     */
    private String uniqueId;
    private String signature;
    private String originalJSONData;

    public LorreRelPurchaseInfo(String uniqueId, String signature, String originalJSONData) {
        this.uniqueId = uniqueId;
        this.signature = signature;
        this.originalJSONData = originalJSONData;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns this so calls chain, as in new LorreRelPurchaseInfo(id, sig,
     * json).setPrice("1000").setCurrency("KRW").
     */
    public LorreRelPurchaseInfo setPrice(String price) {
        this.price = price;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public LorreRelPurchaseInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getLorrerelOrderId() {
        return lorrerelOrderId;
    }

    /**
     * Returns void, so it cannot sit in a setter chain.
     */
    public void setLorrerelOrderId(String lorrerelOrderId) {
        this.lorrerelOrderId = lorrerelOrderId;
    }

    public String getCurrency() {
        return currency;
    }

    public LorreRelPurchaseInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public LorreRelPurchaseInfo setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public LorreRelPurchaseInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getAdjustKey() {
        return adjustKey;
    }

    public void setAdjustKey(String adjustKey) {
        this.adjustKey = adjustKey;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJSONData() {
        return originalJSONData;
    }

    /**
     * With org.json, putting a null value removes the key, so a null uniqueId, signature or
     * originalJSONData leaves that key out of the output.
     */
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("productId", productId);
            jsonObject.put("signature", signature);
            jsonObject.put("uniqueId", uniqueId);
            jsonObject.put("originalJSONData", originalJSONData);
            jsonObject.put("price", price);
            jsonObject.put("currency", currency);
            jsonObject.put("productName", productName);
            jsonObject.put("adjustKey", adjustKey);
            jsonObject.put("lorrerelOrderId", lorrerelOrderId);
        } catch (JSONException e) {
            LorreRelLog.e("NBillingResult toJSONString fail!", e);
        }
        return jsonObject.toString();
    }

    /**
     * Lists the same ten fields as toJSONString in a readable form for logs.
     */
    @Override
    public String toString() {
        return "LorreRelPurchaseInfo{" +
                "adjustKey='" + adjustKey + '\'' +
                ", price='" + price + '\'' +
                ", productId='" + productId + '\'' +
                ", currency='" + currency + '\'' +
                ", orderId='" + orderId + '\'' +
                ", productName='" + productName + '\'' +
                ", lorrerelOrderId='" + lorrerelOrderId + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", signature='" + signature + '\'' +
                ", originalJSONData='" + originalJSONData + '\'' +
                '}';
    }
}

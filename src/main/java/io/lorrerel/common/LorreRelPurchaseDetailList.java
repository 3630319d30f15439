/*
 * Holds a list of purchasable product entries and turns them into JSON. Each entry keeps an id,
 * type, display price, a plain amount, a micros amount, a currency code, a title and a
 * description. The constructors fill different subsets of these, and unset fields keep their empty
 * or zero defaults. The list's toJSONString writes both amounts as plain decimal strings, while an
 * entry's own toJSONString writes them as JSON numbers.
 */
package io.lorrerel.common;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelPurchaseDetailList extends ArrayList<LorreRelPurchaseDetailList.NChargeItem>{

    /**
     * The field defaults mean unset values serialize as "" or 0.0 rather than being left out.
     */
    public static class NChargeItem {
        private String productId = "";
        private String type = "";
        private String price = "";
        private double price_amount_micros = 0.0;
        private double price_amount = 0.0;
        private String price_currency_code = "";
        private String title = "";
        private String description = "";

        /**
         * Sets the plain amount only; price_amount_micros stays 0.0 and description stays "".
         */
        public NChargeItem(String productId, String type, String price, double price_amount, String price_currency_code, String title) {
            this.productId = productId;
            this.type = type;
            this.price = price;
            this.price_amount = price_amount;
            this.price_currency_code = price_currency_code;
            this.title = title;
        }

        /**
         * Sets the micros amount only; price_amount stays 0.0.
         */
        public NChargeItem(String productId, String type, String price, double price_amount_micros, String price_currency_code, String title, String description) {
            this.productId = productId;
            this.type = type;
            this.price = price;
            this.price_amount_micros = price_amount_micros;
            this.price_currency_code = price_currency_code;
            this.title = title;
            this.description = description;
        }

        /**
         * Currency is fixed to "KRW" and both amounts stay 0.0.
         */
        public NChargeItem(String productId, String type, String price, String title) {
            this.productId = productId;
            this.type = type;
            this.price = price;
            this.title = title;
            this.price_currency_code = "KRW";
        }

        public String getProductId() {
            return productId;
        }

        public String getType() {
            return type;
        }

        public String getPrice() {
            return price;
        }

        public double getPrice_amount_micros() {
            return price_amount_micros;
        }

        public String getPrice_currency_code() {
            return price_currency_code;
        }

        public double getPrice_amount() {
            return price_amount;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Amounts are written as JSON numbers. JSONObject.put throws for NaN or infinite doubles;
         * the error is logged and the fields added up to that point are still returned.
         */
        public String toJSONString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("productId", productId);
                jsonObject.put("type", type);
                jsonObject.put("price", price);
                jsonObject.put("price_amount", price_amount);
                jsonObject.put("price_amount_micros", price_amount_micros);
                jsonObject.put("price_currency_code", price_currency_code);
                jsonObject.put("title", title);
                jsonObject.put("description", description);
            } catch (JSONException e) {
                LorreRelLog.e("billingdetail toJSONString fail!", e);
            }
            return jsonObject.toString();
        }

        @Override
        public String toString() {
            return "NChargeItem{" +
                    "productId='" + productId + '\'' +
                    ", type='" + type + '\'' +
                    ", price='" + price + '\'' +
                    ", price_amount_micros=" + price_amount_micros +
                    ", price_amount=" + price_amount +
                    ", price_currency_code='" + price_currency_code + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * Serializes every entry into a JSON array. An entry whose put throws JSONException is logged
     * and left out, and the loop carries on with the rest.
     */
    public String toJSONString() {
        JSONArray list = new JSONArray();
        for (NChargeItem item : this) {
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("productId", item.getProductId());
                jsonObject.put("type", item.getType());
                jsonObject.put("price", item.getPrice());
                // Going through Double.toString and BigDecimal.toPlainString avoids exponent
                // notation, so 1.2E7 is written as "12000000".
                jsonObject.put("price_amount", new BigDecimal(Double.toString(item.getPrice_amount())).toPlainString());
                jsonObject.put("price_amount_micros", new BigDecimal(Double.toString(item.getPrice_amount_micros())).toPlainString());
                jsonObject.put("price_currency_code", item.getPrice_currency_code());
                jsonObject.put("title", item.getTitle());
                jsonObject.put("description", item.getDescription());

                list.put(jsonObject);

            } catch (JSONException e) {
                LorreRelLog.e("billingdetail toJSONString fail!", e);
            }
        }
        return list.toString();
    }
}

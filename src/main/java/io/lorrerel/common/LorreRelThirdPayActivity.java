package io.lorrerel.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the third-party pay page named by the "url" extra and ends with what
 * LorreRel.onActivityResult reads for request code 4275: RESULT_FIRST_USER with the purchase
 * extras on success, RESULT_CANCELED with errcode/message on failure, RESULT_OK when the player
 * closes it.
 * The page reports its outcome through the JavaScript interface "LorreRelPay".
 */
public class LorreRelThirdPayActivity extends Activity {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving without an outcome from the page, e.g. with the back key, counts as closing it.
        setResult(RESULT_OK);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // The interface is added before loadUrl so the page can call it from its first load.
        webView.addJavascriptInterface(new PayInterface(), "LorreRelPay");
        setContentView(webView);

        String url = getIntent().getStringExtra("url");
        LorreRelLog.v("third pay - " + url);
        // The page's calls decide the result. Without any call, the RESULT_OK set above stands.
        webView.loadUrl(url);
    }

    private void finishWith(final int resultCode, final Intent data) {
        // Interface methods run on a WebView thread, so setResult and finish are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(resultCode, data);
                finish();
            }
        });
    }

    /**
     * Called by the pay page; these run on a WebView thread, not the main one.
     */
    private class PayInterface {

        /**
         * The JSON object's keys become the extras: uniqueid, signature, originaljson, orderid,
         * currency, productname, price, productid, gamepotorderid.
         */
        @JavascriptInterface
        public void onSuccess(String json) {
            Intent data = new Intent();
            try {
                JSONObject purchase = new JSONObject(json);
                for (Iterator<String> keys = purchase.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString makes every extra a string. A nested object or number arrives as
                    // its JSON text, e.g. price 1200 as "1200".
                    data.putExtra(key, purchase.optString(key));
                }
            } catch (JSONException e) {
                LorreRelLog.e("third pay result was wrong", e);
                // Unparsable JSON becomes a failure with code 5000, not a success with missing
                // extras.
                onFailure(5000, "third pay result was wrong");
                return;
            }
            finishWith(RESULT_FIRST_USER, data);
        }

        @JavascriptInterface
        public void onFailure(int errcode, String message) {
            // This is read back as the "errcode" int and "message" string extras with
            // RESULT_CANCELED.
            finishWith(RESULT_CANCELED, new Intent().putExtra("errcode", errcode).putExtra("message", message));
        }

        @JavascriptInterface
        public void onClose() {
            // Closing carries no data, only RESULT_OK.
            finishWith(RESULT_OK, null);
        }
    }
}

/*
 * Shows a web page in a full-screen dialog, with a close button, an optional back button and, for
 * intros, a "don't show again today" checkbox. The constructor stores the page type and URL, and
 * datasetting then picks which controls are visible, configures the web view, builds the request
 * headers and loads the page. WebViewClientClass sends the headers only to pages on the starting
 * URL's scheme, host and port, and records whether the current page is one of them. That flag
 * limits which pages AndroidBridge lets open a browser. File picks requested by
 * WebChromeClientClass are finished when the host activity forwards its result to
 * onActivityResult.
 */
package io.lorrerel.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import io.lorrerel.channel.LorreRelChannelBaseDialog;

/**
 * Lifecycle: datasetting runs in the constructor and needs the views from customView to exist
 * already, and onStop destroys the web view, so a dialog instance is not reusable after it stops.
 */
public class LorreRelWebViewDialog extends LorreRelChannelBaseDialog {
    /**
     * Static, so every instance shares one header map, and each new dialog's datasetting replaces
     * it with its own project, store and member values.
     */
    private static Map<String, String> m_mapHeader;

    /**
     * INTRO shows the checkbox and its label, NORMAL shows neither extra control, and
     * NORMALWITHBACK shows only the back button.
     */
    public enum TYPE {
        INTRO, NORMAL, NORMALWITHBACK
    }

    /**
     * Side of the close button's touch area, passed through getConvertDensity like the other
     * sizes.
     */
    private final int EXIT_WIDTH = 38;
    private static final int WEBVIEW_ID = 100;
    private static final int CHECKBTN_ID = 101;
    private static final int CLOSEBTN_ID = 102;
    private static final int CHECKBTN_TEXT_ID = 103;
    private static final int BACKBTN_ID = 104;
    private static final int SPINNER_ID = 105;

    /**
     * The host activity must pass results for this code to onActivityResult, or pending file
     * callbacks are never answered.
     */
    public static final int REQUESTCODE_IMAGECHOOSER = 21594;
    private static final String TYPE_IMAGE = "image/*";

    private WebView m_webview;

    private TYPE mWebViewType;
    private String mURL;
    /**
     * Set true once datasetting has started the load and false when Close or silentClose dismisses
     * on the UI thread.
     */
    private boolean mIsVisible = false;
    // Whether the page now in the web view is the service's own; the bridge opens nothing for others.
    private volatile boolean mServicePage = false;
    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * At most one of each is pending; mUploadMessage serves the older openFileChooser path and
     * mFilePathCallback serves onShowFileChooser.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;

    private String projectid = "";
    private String store = "";

    /**
     * Fields must be assigned before datasetting, because it reads the type, URL, project id and
     * store.
     */
    public LorreRelWebViewDialog(Activity activity, String projectid, String store, TYPE _type, String _url) {
        super(activity);

        LorreRelLog.v("LorreRelWebViewDialog - " + projectid + ", " + _type + ", " + _url);

        mWebViewType = _type;
        mURL = _url;
        this.projectid = projectid;
        this.store = store;

        datasetting();
    }

    @Override
    public int getMargin() {
       return 0;
    }

    @Override
    public View customView(Activity activity) {
        // Sizes the dialog window to the full display size, in pixels.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        getWindow().setLayout(width, height);

        RelativeLayout.LayoutParams params_r1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rl = new RelativeLayout(m_activity);
        rl.setLayoutParams(params_r1);

        // Leaves 50 converted units of both width and height around the centered web view, which
        // is 25 on each side.
        RelativeLayout.LayoutParams params_wv = new RelativeLayout.LayoutParams(
                width - getConvertDensity(50),
                height - getConvertDensity(50));
        params_wv.addRule(RelativeLayout.CENTER_IN_PARENT);

        m_webview = new WebView(m_activity);
        m_webview.setLayoutParams(params_wv);
        m_webview.setId(WEBVIEW_ID);
        rl.addView(m_webview);

        // Loading indicator centered over the web view; page start and finish toggle it by
        // SPINNER_ID.
        int size_wi = getConvertDensity(40);
        RelativeLayout.LayoutParams params_wi = new RelativeLayout.LayoutParams(size_wi, size_wi);
        params_wi.addRule(RelativeLayout.CENTER_IN_PARENT);
        ProgressBar spinner = new ProgressBar(m_activity);
        spinner.setLayoutParams(params_wi);
        spinner.setId(SPINNER_ID);
        spinner.setVisibility(View.INVISIBLE);
        rl.addView(spinner);

        // The close control is a clickable layout wrapping a 28-unit icon, so its 38-unit square
        // is the touch target.
        int close_btn_width = getConvertDensity(EXIT_WIDTH);
        RelativeLayout.LayoutParams params_close_btn = new RelativeLayout.LayoutParams(
                close_btn_width, close_btn_width);
        params_close_btn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_close_btn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_close_btn.setMargins(0, getConvertDensity(6), getConvertDensity(6), 0);

        RelativeLayout close_btn = new RelativeLayout(m_activity);
        close_btn.setLayoutParams(params_close_btn);
        close_btn.setId(CLOSEBTN_ID);
        close_btn.setOnClickListener(this);

        RelativeLayout.LayoutParams params_closetext = new RelativeLayout.LayoutParams(
                getConvertDensity(28),
                getConvertDensity(28));
        params_closetext.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView imageview_exit = new ImageView(m_activity);
        imageview_exit.setLayoutParams(params_closetext);
        imageview_exit.setImageResource(LorreRelUtils.getResourceId(
                m_activity, "@drawable/nwebview_exit", "drawable",
                m_activity.getPackageName()));
        close_btn.addView(imageview_exit);
        rl.addView(close_btn);

        // The bottom bar overlaps the web view's lower margin and holds the checkbox, its label
        // and the back button, placed at nearly the same left offset.
        RelativeLayout.LayoutParams params_bottom_bar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getConvertDensity(25));
        params_bottom_bar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout bottom_bar = new RelativeLayout(m_activity);
        bottom_bar.setLayoutParams(params_bottom_bar);
        rl.addView(bottom_bar);

        RelativeLayout.LayoutParams params_cb_btn = new RelativeLayout.LayoutParams(
                getConvertDensity(30),
                getConvertDensity(30));
        params_cb_btn.leftMargin = getConvertDensity(22);
        params_cb_btn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_cb_btn.addRule(RelativeLayout.CENTER_VERTICAL);

        CheckBox cb_btn = new CheckBox(m_activity);
        cb_btn.setId(CHECKBTN_ID);
        cb_btn.setLayoutParams(params_cb_btn);
        cb_btn.setClickable(true);
        cb_btn.setOnClickListener(this);

        // Unchecked and checked images are scaled to 28 units; if either decode throws, the state
        // list lacks the states that were not yet added.
        StateListDrawable stateImage = new StateListDrawable();

        try {
            Bitmap checkbox = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.nwebview_checkbox);
            BitmapDrawable checkbox_nor = new BitmapDrawable(m_activity.getResources(), Bitmap.createScaledBitmap(checkbox,
                    getConvertDensity(28),
                    getConvertDensity(28), true));

            checkbox = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.nwebview_checkbox_on);
            BitmapDrawable checkbox_on = new BitmapDrawable(m_activity.getResources(), Bitmap.createScaledBitmap(checkbox,
                    getConvertDensity(28),
                    getConvertDensity(28), true));

            // A negative attribute matches when the state is absent, so the first entry covers the
            // unchecked box.
            stateImage.addState(new int[]{-android.R.attr.state_checked}, checkbox_nor);
            stateImage.addState(new int[]{android.R.attr.state_checked}, checkbox_on);
        }catch (Exception e) {
            e.printStackTrace();
        }

        cb_btn.setButtonDrawable(stateImage);

        bottom_bar.addView(cb_btn);

        RelativeLayout.LayoutParams params_rt = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                getConvertDensity(30));
        params_rt.leftMargin = getConvertDensity(50);
        params_rt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_rt.addRule(RelativeLayout.CENTER_VERTICAL);

        TextView tv = new TextView(m_activity);
        tv.setId(CHECKBTN_TEXT_ID);
        tv.setLayoutParams(params_rt);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        // The label is clickable too, and onClick toggles the checkbox for it.
        tv.setText("오늘 하루 보지 않기");
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setClickable(true);
        tv.setOnClickListener(this);
        bottom_bar.addView(tv);


        RelativeLayout.LayoutParams params_back_btn = new RelativeLayout.LayoutParams(
                getConvertDensity(20),
                getConvertDensity(20));
        params_back_btn.leftMargin = getConvertDensity(23);
        params_back_btn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_back_btn.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView back_btn = new ImageView(m_activity);
        back_btn.setId(BACKBTN_ID);
        back_btn.setImageResource(LorreRelUtils.getResourceId(m_activity, "@drawable/nwebview_back", "drawable", m_activity.getPackageName()));
        // With multiply BLACK and add WHITE, each color channel becomes c×0+255, so the icon's
        // opaque pixels render white.
        back_btn.setColorFilter(new LightingColorFilter(Color.BLACK, Color.WHITE));
        back_btn.setLayoutParams(params_back_btn);
        back_btn.setClickable(true);
        back_btn.setOnClickListener(this);
        bottom_bar.addView(back_btn);

        return rl;
    }

    @SuppressLint({"JavascriptInterface", "RestrictedApi"})
    private void datasetting() {
        CheckBox cb_btn = (CheckBox) findViewById(CHECKBTN_ID);
        TextView tv = (TextView) findViewById(CHECKBTN_TEXT_ID);
        ImageView back_btn = (ImageView) findViewById(BACKBTN_ID);

        // Hides controls only with INVISIBLE, so they keep their place in the bottom bar layout.
        if(mWebViewType == TYPE.INTRO) {
            cb_btn.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            back_btn.setVisibility(View.INVISIBLE);
        }else if(mWebViewType == TYPE.NORMAL) {
            cb_btn.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.INVISIBLE);
            back_btn.setVisibility(View.INVISIBLE);
        }else if(mWebViewType == TYPE.NORMALWITHBACK) {
            cb_btn.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.INVISIBLE);
            back_btn.setVisibility(View.VISIBLE);
        }

        m_webview.getSettings().setDomStorageEnabled(true);
        m_webview.getSettings().setJavaScriptEnabled(true);
        // Every load skips the HTTP cache, so each opening fetches the page fresh.
        m_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        m_webview.getSettings().setBuiltInZoomControls(true);
        m_webview.getSettings().setSupportZoom(false);
        // Together with automatic window opening, this routes window.open through onCreateWindow
        // in WebChromeClientClass.
        m_webview.getSettings().setSupportMultipleWindows(true);
        // Consuming the long click stops the web view's default long-press handling, such as text
        // selection.
        m_webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        m_webview.setLongClickable(false);

        // Pages call AndroidBridge methods through the global name LorreRelInterface.
        m_webview.addJavascriptInterface(new AndroidBridge(), "LorreRelInterface");

        // Mixed content and third-party cookie settings exist only on API 21 and above, so older
        // devices keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            m_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager webcookiemanager = CookieManager.getInstance();
            webcookiemanager.setAcceptCookie(true);
            webcookiemanager.setAcceptThirdPartyCookies(m_webview, true);
        }

        // Extra request headers sent with the first load and with later loads that pass
        // isServiceUrl.
        m_mapHeader = new HashMap<>();
        m_mapHeader.put("projectid", projectid);
        m_mapHeader.put("memberid", LorreRel.getInstance().getMemberId());
        m_mapHeader.put("language", LorreRelLocale.getServerLanguage(LorreRel.getInstance().getApplicationContext()));
        m_mapHeader.put("device", "android");
        m_mapHeader.put("store", store);

        // If the version string resource is missing, the map simply has no sdkversion entry and
        // loading goes on.
        try {
            m_mapHeader.put("sdkversion", LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_common_version));
        }catch(Resources.NotFoundException e) {
            LorreRelLog.e("lorrerel_common_version is empty", e);
        }

        LorreRelLog.i(m_mapHeader.toString());

        // Clients are set before loadUrl so that the first page's start and finish events reach
        // them.
        m_webview.setWebViewClient(new WebViewClientClass());
        m_webview.setWebChromeClient(new WebChromeClientClass());

        m_webview.loadUrl(mURL, m_mapHeader);

        mIsVisible = true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the IDs assigned in customView, and clicks on other views fall through.
        switch(v.getId()) {
            case CLOSEBTN_ID:
                // An intro closes at once only when the box is checked; otherwise it calls the
                // page's onClose script function, and the dialog stays open.
                if(mWebViewType == TYPE.INTRO) {
                    CheckBox cb = (CheckBox)findViewById(CHECKBTN_ID);
                    if(cb.isChecked()) {
                        // Integer division gives whole days since the epoch in UTC; 172,800,000
                        // ms, for example, gives 2, so the stored value changes at UTC midnight.
                        long currentDate = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
                        LorreRelSharedPref.set(LorreRel.getInstance().getApplicationContext(), "name_gamepotdevice", "key_intro_check_oneday", currentDate);
                        Close();
                    }else {
                        m_webview.loadUrl("javascript:onClose()");
                    }
                }else {
                    Close();
                }
                break;
            case CHECKBTN_TEXT_ID:
                // Only intro dialogs respond, flipping the checkbox's current state.
                if(mWebViewType == TYPE.INTRO) {
                    try {
                        CheckBox cb = (CheckBox) findViewById(CHECKBTN_ID);
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                        } else {
                            cb.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case BACKBTN_ID:
                // Steps back through the web view's history; on its first page a toast appears
                // instead.
                if(m_webview.canGoBack()) {
                    m_webview.goBack();
                }else {
                    Toast.makeText(m_activity, "첫번째 페이지 입니다.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key closes the whole dialog rather than moving back in page
            // history.
            case KeyEvent.KEYCODE_BACK:
                Close();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The web view is destroyed here, so nothing may use m_webview after the dialog stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        m_webview.destroy();
    }

    private void silentClose() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsVisible = false;
                dismiss();
            }
        });
    }

    /**
     * Posts to the UI thread, because dismiss must run there and bridge calls arrive on a
     * background thread.
     */
    public void Close() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsVisible = false;
                dismiss();
            }
        });
    }

    /**
     * Returns true when the request code is the image chooser's, whether or not a callback was
     * waiting, and false for any other code so the caller can handle it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        LorreRelLog.v("requestCode : " + requestCode + ", resultCode : " + resultCode);

        switch (requestCode) {
            case REQUESTCODE_IMAGECHOOSER: {
                if (resultCode == Activity.RESULT_OK) {
                    // The API level decides which callback is in use: on 21 and above
                    // onShowFileChooser stored mFilePathCallback, while older devices used
                    // mUploadMessage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mFilePathCallback == null) {
                            return true;
                        }

                        // A null URI here means the picker returned no usable data, and the page
                        // is told so with null.
                        Uri result = getResultUri(intent);
                        if (result == null) {
                            mFilePathCallback.onReceiveValue(null);
                            mFilePathCallback = null;
                            return true;
                        }

                        Uri[] uris = new Uri[1];
                        uris[0] = result;
                        LorreRelLog.i("openFileChooser : " + result);
                        mFilePathCallback.onReceiveValue(uris);
                        mFilePathCallback = null;
                    } else {
                        if (mUploadMessage == null) return true;
                        Uri result = getResultUri(intent);
                        if (result == null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                            return true;
                        }

                        LorreRelLog.i("openFileChooser : " + result);
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    }
                } else {
                    if (mFilePathCallback != null)
                        mFilePathCallback.onReceiveValue(null);
                    if (mUploadMessage != null)
                        mUploadMessage.onReceiveValue(null);
                    mFilePathCallback = null;
                    mUploadMessage = null;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Tracks page loads for the spinner and the service-page flag, and keeps navigations inside
     * this web view.
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recomputed at each page start, so a redirect to another origin clears the flag
            // before that page's scripts run.
            mServicePage = isServiceUrl(url);

            // findViewById can return null once the dialog's views are gone, so each lookup is
            // checked.
            if (findViewById(SPINNER_ID) != null) {
                findViewById(SPINNER_ID).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (findViewById(SPINNER_ID) != null) {
                findViewById(SPINNER_ID).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both branches load in this web view and return true; only links to the service
            // origin get the custom headers again.
            if (isServiceUrl(url)) {
                view.loadUrl(url, m_mapHeader);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        private boolean isServiceUrl(String url) {
            // With no starting URL or no target, nothing counts as a service page.
            if (mURL == null || url == null) {
                return false;
            }
            Uri base = Uri.parse(mURL);
            Uri target = Uri.parse(url);
            // Host and scheme are compared ignoring case, but ports must be equal exactly; a base
            // URL without a port gives -1, so the same host written with an explicit port 443
            // gives 443 and does not match.
            return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                    && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                    && base.getPort() == target.getPort();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A certificate error cancels that load and closes the whole dialog.
            super.onReceivedSslError(view, handler, error);
            handler.cancel();
            Close();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    private class AndroidBridge {
        @JavascriptInterface
        public void CloseWindow() {
            LorreRelLog.i("CloseWindow");
            // Mirrors the close button: a checked intro box stores today's day number, but unlike
            // the button this always closes.
            if(mWebViewType == TYPE.INTRO) {
                CheckBox cb = (CheckBox)findViewById(CHECKBTN_ID);
                if(cb.isChecked()) {
                    long currentDate = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
                    LorreRelSharedPref.set(LorreRel.getInstance().getApplicationContext(), "name_gamepotdevice", "key_intro_check_oneday", currentDate);
                }
            }
            Close();
        }

        @JavascriptInterface
        public void OpenBrowser(String str) {
            LorreRelLog.i("OpenBrowser - " + str);
            // Only a page whose start passed isServiceUrl may open an external viewer; other
            // pages' calls do nothing past the log line.
            if (!mServicePage) return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            m_activity.startActivity(intent);
        }

        @JavascriptInterface
        public void OpenAppStore(){
            LorreRelLog.i("OpenAppStore");

            // No page check here, so any loaded page can trigger this call.
            LorreRel.getInstance().openAppStore(m_activity);
        }
    }

    private class WebChromeClientClass extends WebChromeClient {
        /**
         * Returning true tells the web view a new window was made, and the page then loads into
         * popup.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The popup gets a web view of its own, laid over its opener until the page closes it.
            WebView popup = new WebView(m_activity);
            WebSettings settings = popup.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(true);
            popup.setWebChromeClient(this);
            popup.setWebViewClient(new WebViewClient());
            // Inserting just after the opener, with a copy of its layout params, places the popup
            // over it at the same size and centered.
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.addView(popup, parent.indexOfChild(view) + 1, new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) view.getLayoutParams()));
            // Handing the popup to the transport and sending the message is the handshake that
            // lets the web view load into it.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popup);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // The main web view is never removed here; a popup is detached and destroyed when its
            // page calls window.close.
            if (window != m_webview) {
                ((ViewGroup) window.getParent()).removeView(window);
                window.destroy();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Alerts are confirmed at once without showing any dialog, so page scripts continue as
            // if the user pressed OK.
            result.confirm();
            return true;
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            LorreRelLog.i("OS Version : " + Build.VERSION.SDK_INT);

            // This overload does not answer an already pending callback before replacing it.
            mUploadMessage = uploadMsg;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TYPE_IMAGE);
            m_activity.startActivityForResult(intent, REQUESTCODE_IMAGECHOOSER);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            LorreRelLog.i("OS Version : " + Build.VERSION.SDK_INT + ", " + acceptType);
            // Passes an empty capture value, since the three-argument form ignores acceptType and
            // capture anyway.
            openFileChooser(uploadMsg, acceptType, "");
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            LorreRelLog.i("OS Version : " + Build.VERSION.SDK_INT + ", " + acceptType + ", " + capture);

            // Answers any earlier pending callback with null so it is not left waiting when a new
            // request replaces it.
            if(mUploadMessage != null) mUploadMessage.onReceiveValue(null);
            mUploadMessage = uploadMsg;

            imageChooser();
        }

        // For Android 5.0+
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            LorreRelLog.i("OS Version : " + Build.VERSION.SDK_INT);

            // The same answer-then-replace rule applies to the API 21 callback.
            if(mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = filePathCallback;

            // Returning true after starting the picker means the callback must be answered later
            // in onActivityResult.
            imageChooser();

            return true;
        }

        private void imageChooser() {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(TYPE_IMAGE);

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "이미지 선택");
                m_activity.startActivityForResult(chooserIntent, REQUESTCODE_IMAGECHOOSER);
            } catch(Exception e) {
                Toast.makeText(m_activity, "이 디바이스에서는 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null intent, an empty data string or any exception during conversion.
     */
    private Uri getResultUri(Intent intent) {
        Uri result = null;

        try {
            if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
                // API 21 and above use the content URI as given; older builds turn it into a file:
                // URI built from the path LorreRelPathUtil resolves.
                result = Uri.parse(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? intent.getDataString() :
                        "file:" + LorreRelPathUtil.getRealPath(m_activity, intent.getData()));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}

/*
 * Acts as the single shared entry point of the SDK. setup resets session state, picks an API
 * endpoint (the resource, then a cached domain, then the license server) and starts doInitialize,
 * whose response gates app status checks, product validation, billing keys and the push service
 * client. The login flows (doGuest, doLinkingByUser) resolve or create a member id, signIn stores
 * the token, and setupBilling then builds the store-specific billing object. Purchases run through
 * that billing object or through LorreRelThirdPayActivity, whose result comes back through
 * onActivityResult to the purchase listener. Every method works on the fields of the one instance,
 * so setup must run first, a login must succeed before purchases, push changes or deletion, and
 * setPurchaseListener must be called after setup because setup clears it.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import github.nisrulz.easydeviceinfo.ads.EasyAdsMod;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRel {

    /**
     * Created by setupBilling after a login and reused on later logins; setup and onDestroy set it
     * back to null. While it is null, purchase only logs, queryPurchase returns early and
     * getPurchaseDetailList returns null.
     */
    private LorreRelBillingInterface billingInterface;

    /**
     * projectId is set by setup and sent with nearly every request. ncpProjectId is reset to an
     * empty string in setup and filled asynchronously after initialize. The dash-based pay, CS,
     * FAQ, terms and privacy URLs put it in their path, so until it arrives a base plus "/" plus
     * "" plus "/cs/faq" gives a path with an empty segment.
     */
    private String projectId, ncpProjectId;
    /**
     * Key/value pairs from the initialize config list, rebuilt by setConfig on each successful
     * initialize. It stays null until then, which getConfig turns into an empty string and
     * getConfigs into a new empty object.
     */
    private JSONObject configData;

    /**
     * NONE until setup reads the lorrerel_store resource, and setup stops while it stays NONE. Its
     * lowercased name (GOOGLE becomes "google") is sent as the store id in most requests and
     * chooses the billing class, the item list, the maintenance flag and the store page.
     */
    private LorreRelStoreType store = LorreRelStoreType.NONE;

    /**
     * Created eagerly with the class and never replaced. The private constructor makes getInstance
     * the only way in, so all callers share the same fields.
     */
    private static final LorreRel ourInstance = new LorreRel();
    /**
     * isInitialized turns true only on the success path of doInitialize, after every required
     * section and the hash key check pass, and setup resets it. isBeta switches the license host
     * in setup and the push service host in doInitialize.
     */
    private boolean isInitialized, isBeta;
    /**
     * Holds whatever context was passed to setup. Every resource, shared preference and toast call
     * in this class reads it, so those calls need setup to have run.
     */
    private Context applicationContext;
    /**
     * Holds the member id, tokens, login channel, linkings and push flags of the current session.
     * setup and clear replace it with a fresh object, which is how logout and member deletion drop
     * the session in memory.
     */
    private LorreRelSetting setting;
    /**
     * Stays null until setup chooses an endpoint, which may only happen later in the license
     * server callback. executeRequest and isReady check it, while most other methods call it
     * directly.
     */
    private LorreRelGraphQLRequest graphQLRequest;
    /**
     * Built in doInitialize only when the project has a non-empty sens_push_service_id. Push
     * registration and member deletion skip the push service calls while it is null.
     */
    private LorreRelNcpRestfulRequest sensRestfulRequest;
    /**
     * Kept in a field because the connection listener reads the referrer and ends the connection
     * through it after startConnection has returned.
     */
    private InstallReferrerClient mReferrerClient;

    private LorreRelDeviceInfo deviceInfo;
    /**
     * Package-private and set by setPurchaseListener. setupBilling hands the current value to the
     * billing object it creates, and onActivityResult reports pay activity results to it.
     */
    LorreRelPurchaseListener purchaseListener;
    private LorreRelAppStatusListener statusListener;
    /**
     * Filled by the asynchronous getItems callback. Later fetches clear and refill this same
     * object rather than replacing it.
     */
    private LorreRelPurchaseDetailList purchaseDetailList;
    /**
     * The most recent web view dialog. It blocks a second dialog while it is showing and receives
     * image chooser results from onActivityResult.
     */
    private LorreRelWebViewDialog webViewDialog;
    /**
     * The last successful initialize response, cleared by setup. Product validation, billing keys,
     * store page ids, app status and the sandbox flag all read it.
     */
    InitializeQuery.Data initializeData;


    private LorreRel() {
    }

    public static LorreRel getInstance() {
        return ourInstance;
    }

    /**
     * 베타테스트 모드 설정
     *
     * @param beta 베타테스트 모드
     */
    public void setBeta(boolean beta) {
        // The flag is read only when setup and doInitialize run, so a change takes effect at the
        // next setup; setting it before setup makes both hosts follow it.
        isBeta = beta;
    }

    /**
     * Reads from setting, so it throws if setup() returned before creating a LorreRelSetting, such
     * as when the project id or store is missing.
     */
    public String getMemberId() {
        LorreRelLog.v("getMemberId - " + setting.getMemberId());
        return setting.getMemberId();
    }

    public String getToken() {
        LorreRelLog.v("getToken");
        // The token is saved when signIn succeeds and lost when clear or setup replaces setting,
        // so an empty value means there is no signed-in session.
        return setting.getToken();
    }

    public String getChannelToken() {
        LorreRelLog.v("getChannelToken");
        // signIn stores the channel token before its request and empties it on both success and
        // failure, so once a sign-in has finished this returns an empty string.
        return setting.getChannelToken();
    }

    public String getChannel() {
        LorreRelLog.v("getChannel - " + setting.getLoginChannel());
        // The login channel is the provider name that signIn stored, such as the provider passed
        // to doGuest or doLinkingByUser.
        return setting.getLoginChannel();
    }

    public LorreRelStoreType getStore() {
        return store;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public LorreRelDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isSandbox() {
        // Before the first successful initialize there is no response, so the sandbox flag reads
        // as false.
        if (initializeData == null) return false;
        return initializeData.initialize().sendbox();
    }

    public void onDestroy() {
        // Nulling the field after onDestroy makes the next setupBilling create a new billing
        // object instead of reusing the released one. The log is shut down last, so the message
        // above is still written.
        LorreRelLog.v("onDestroy");
        if (billingInterface != null) {
            billingInterface.onDestroy();
            billingInterface = null;
        }
        LorreRelLog.onDestroy();
    }

    public void onStart(Activity activity) {
        // The activity is not used. queryPurchase itself decides whether a restore runs: signed
        // in, billing present, GOOGLE store, a google or empty payment type and no billing flow in
        // progress.
        queryPurchase();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the billing object first. Image chooser results then go to the web
        // view dialog, and the pay activity code is handled below; any other request code stops
        // after the billing call.
        LorreRelLog.v("onActivityResult - " + requestCode + ", " + resultCode);

        if (billingInterface != null) {
            billingInterface.onActivityResult(requestCode, resultCode, data);
        }

        // Image chooser results end here, so the pay activity branch never sees them.
        if (requestCode == LorreRelWebViewDialog.REQUESTCODE_IMAGECHOOSER && webViewDialog != null) {
            webViewDialog.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // 4275 is the request code that purchaseThirdPayments uses to start
        // LorreRelThirdPayActivity. Only those results are turned into purchase listener calls.
        if (requestCode == 4275) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (purchaseListener != null)
                        purchaseListener.onCancel();
                    break;
                case Activity.RESULT_CANCELED:
                    // A cancel with extras carries the pay page's error code and message, and
                    // Bundle.getInt returns 0 when errcode is absent. Without extras nothing is
                    // reported to the listener.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (purchaseListener != null) {
                            try {

                                purchaseListener.onFailure(new LorreRelError(bundle.getInt("errcode"), bundle.getString("message")));
                            } catch (Exception e) {
                                // Any exception while building the error is reported as code 5000
                                // instead.
                                LorreRelLog.e("bundle was wrong 2", e);
                                purchaseListener.onFailure(new LorreRelError(5000, "bundle was wrong 2"));
                            }
                        }
                    }
                    break;
                // RESULT_FIRST_USER carries a finished purchase. All its fields are read by fixed
                // extra keys from the pay activity's result intent.
                case Activity.RESULT_FIRST_USER:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        try {
                            // The orderid extra becomes the store order id and the gamepotorderid
                            // extra becomes the LorreRel order id. A missing key gives null from
                            // getString rather than an exception.
                            LorreRelPurchaseInfo purchaseInfo = new LorreRelPurchaseInfo(extras.getString("uniqueid"), extras.getString("signature"), extras.getString("originaljson"));
                            purchaseInfo.setOrderId(extras.getString("orderid"));
                            purchaseInfo.setCurrency(extras.getString("currency"));
                            purchaseInfo.setProductName(extras.getString("productname"));
                            purchaseInfo.setPrice(extras.getString("price"));
                            purchaseInfo.setProductId(extras.getString("productid"));
                            purchaseInfo.setLorrerelOrderId(extras.getString("gamepotorderid"));
                            if (purchaseListener != null)
                                purchaseListener.onSuccess(purchaseInfo);

                        } catch (Exception e) {
                            // Any exception while building the purchase info is reported as
                            // failure code 5000, and so is a result with no extras at all.
                            LorreRelLog.e("bundle was wrong 1", e);
                            if (purchaseListener != null)
                                purchaseListener.onFailure(new LorreRelError(5000, "bundle was wrong 1"));
                        }
                    } else {
                        if (purchaseListener != null)
                            purchaseListener.onFailure(new LorreRelError(5000, "bundle is null"));
                    }
                    break;
            }
        }
    }

    public boolean isReady() {
        // Both conditions are needed, because an endpoint can exist while initialize is still
        // pending or has failed.
        return graphQLRequest != null && isInitialized;
    }

    /**
     * Runs the task at once when no endpoint exists or initialize has already succeeded. Otherwise
     * it first runs doInitialize, which calls the task after success and after failure alike. The
     * task therefore has to check isReady itself, as checkAppStatus does. While the initialize
     * started by setup is still in flight, isInitialized is false, so a call here sends a second
     * initialize request.
     */
    public void executeRequest(final Runnable execute) {
        LorreRelLog.v("executeRequest isInitialized - " + isInitialized + ", " + execute);
        // With no endpoint there is nothing to initialize against, so the task runs immediately
        // and must cope with an SDK that is not ready.
        if (graphQLRequest == null) {
            if (execute != null)
                execute.run();
            return;
        }

        if (isInitialized) {
            if (execute != null)
                execute.run();
        } else {
            doInitialize(execute);
        }
    }

    /**
     * Asks the server for project data, using the project id and the lowercased store name. On
     * success it checks the response, stores it, and derives config, app status, the push service
     * client and the ncp project id from it. _run is called on each early return and at the end of
     * both the success and the failure path.
     */
    private void doInitialize(final Runnable _run) {
        LorreRelLog.v("doInitialize - " + graphQLRequest);
        graphQLRequest.initialize(projectId, store.name().toLowerCase(), new LorreRelNetworkListener<InitializeQuery.Data>() {
            @Override
            public void onSuccess(InitializeQuery.Data data) {

                LorreRelLog.d("checking initialize data");
                // Any missing section leaves isInitialized false and returns after running _run, which
                // then finds the SDK not ready.
                if (data == null) {
                    LorreRelLog.e("initialize fail! try again later (result)");
                    if (_run != null) _run.run();
                    return;
                } else if (data.initialize() == null) {
                    LorreRelLog.e("initialize fail! try again later (initialize)");
                    if (_run != null) _run.run();
                    return;
                } else if (data.initialize().project() == null) {
                    LorreRelLog.e("initialize fail! try again later (project)");
                    if (_run != null) _run.run();
                    return;
                } else if (data.initialize().itemlist() == null) {
                    LorreRelLog.e("initialize fail! try again later (itemlist)");
                    if (_run != null) _run.run();
                    return;
                } else if (data.initialize().config() == null) {
                    LorreRelLog.e("initialize fail! try again later (config)");
                    if (_run != null) _run.run();
                    return;
                }

                // A non-matching hash key shows a toast and returns with isInitialized still
                // false, so the SDK stays not ready even though the server answered.
                if (!validHashKey(data.initialize().project().hash_key())) {
                    LorreRelLog.e("hash key is invalid!");
                    Toast.makeText(applicationContext, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.initialize_invalid_hash), Toast.LENGTH_LONG).show();
                    if (_run != null) _run.run();
                    return;
                }

                LorreRelLog.d("initialized!");
                isInitialized = true;
                // A sandbox project shows a toast with the SDK version. Only a non-sandbox project
                // switches the log to external mode.
                if (data.initialize().sendbox()) {
                    Toast.makeText(
                            applicationContext, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.initialize_enable_developer) + " " + applicationContext.getResources().getString(R.string.lorrerel_common_version)
                            , Toast.LENGTH_LONG)
                            .show();
                } else {
                    LorreRelLog.setExternal();
                }

                // Must be stored before internalCheckAppStatus, which returns early while
                // initializeData is null, and before setConfig and the push service setup read
                // from it.
                initializeData = data;
                LorreRelLog.d(initializeData.toString());
                LorreRelSendLog.initialize(LorreRel.getInstance().getApplicationContext(), LorreRel.this.projectId);

                // Reports maintenance or a needed update to the listener given to setup. With no
                // listener it only logs.
                internalCheckAppStatus();
                setConfig(initializeData.initialize().config());

                try {
                    // The push service client is created only when the project has an ncp section
                    // with a non-empty push service id. Any exception is logged, so initialization
                    // still completes.
                    if (initializeData.initialize().project().ncp() != null && !TextUtils.isEmpty(initializeData.initialize().project().ncp().sens_push_service_id())) {

                        String _url = "https://sens.apigw.ntruss.com";
                        // isBeta picks the beta host, and the sandbox flag from the same response
                        // is passed along to the client.
                        if (isBeta) {
                            _url = "https://sens.beta-apigw.ntruss.com";
                        }

                        sensRestfulRequest = new LorreRelNcpRestfulRequest(
                                _url,
                                initializeData.initialize().project().ncp(),
                                data.initialize().sendbox());
                    }
                } catch (Exception e) {
                    LorreRelLog.e("sens error", e);
                }

                try {

                    // The ncp project id is fetched without blocking. _run below runs before it
                    // arrives, so URLs built right after initialize can still contain an empty ncp
                    // project id.
                    graphQLRequest.getNcpProjectId(projectId, new LorreRelNetworkListener<NcpProjectIdQuery.Data>() {
                        @Override
                        public void onSuccess(NcpProjectIdQuery.Data data) {
                            if (data != null && data.project() != null) {
                                ncpProjectId = data.project().ncp_project_id();
                            }
                        }

                        @Override
                        public void onFailure(LorreRelError lorreRelError) {
                            LorreRelLog.e(lorreRelError.getMessage());
                        }
                    });
                } catch (Exception e) {
                    LorreRelLog.e("ncp project id error", e);
                }

                LorreRelLog.d("executeOnSuccess - " + _run);
                if (_run != null)
                    _run.run();
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                LorreRelLog.e("initialize fail! try again later. " + lorreRelError.toJSONString());
                // A network failure leaves the SDK not ready. The next executeRequest, purchase or
                // purchaseThirdPayments call tries initialize again.
                isInitialized = false;

                if (_run != null)
                    _run.run();
            }
        });
    }


    /**
     * The short overloads pass empty ids, which makes setup read the project id from the
     * lorrerel_project_id resource.
     */
    public void setup(@NonNull Context _context) {
        setup(_context, "", "", null);
    }

    public void setup(@NonNull Context _context, LorreRelAppStatusListener _listener) {
        setup(_context, "", "", _listener);
    }

    /**
     * No status listener is passed, so the maintenance and update results of initialize are only
     * logged. checkAppStatus can still query them.
     */
    public void setup(@NonNull Context _context, String _projectId, String _licenseId) {
        setup(_context, _projectId, _licenseId, null);
    }

    /**
     * Resets all session state and chooses an API endpoint in this order: the lorrerel_api_url
     * resource, then a cached domain, then the license server. It returns early, leaving the rest
     * unset, when the project id or store is missing.
     */
    public void setup(@NonNull Context _context, String _projectId, String _licenseUrl, LorreRelAppStatusListener _listener) {

        // The context is stored first because checkReferrer, the shared preferences and the later
        // resource reads all go through applicationContext.
        applicationContext = LorreRelUtils.checkNotNull(_context);

        final Resources resources = applicationContext.getResources();
        // The version goes to android Log directly because LorreRelLog is only initialized in the
        // next step.
        Log.i("version", "LorreRel : " + resources.getString(R.string.lorrerel_common_version));
        try {
            LorreRelLog.initialize();
            LorreRelLog.v("setup");
            // Runs before the project id and store checks, so the install referrer is read even
            // when setup stops early.
            checkReferrer();

            // An empty argument, as from the short overloads, falls back to the
            // lorrerel_project_id resource. If that is empty too, setup stops below.
            if (TextUtils.isEmpty(_projectId))
                _projectId = _context.getResources().getString(R.string.lorrerel_project_id);
            // The store field is updated even when setup stops at the project id check right
            // after.
            store = LorreRelStoreType.findByName(_context.getResources().getString(R.string.lorrerel_store));


            if (TextUtils.isEmpty(_projectId)) {
                safetyToast("setup failed. You must set 'lorrerel_project_id' in build.gradle!");
                LorreRelLog.e("setup failed. You must set 'lorrerel_project_id' in build.gradle!");
                return;
            }

            projectId = _projectId;
            // The store comes only from the lorrerel_store resource, and NONE (an unknown name)
            // stops setup.
            if (store == LorreRelStoreType.NONE) {
                safetyToast("setup failed. You must set 'lorrerel_store' in build.gradle! 'google' or 'one'");
                LorreRelLog.e("setup failed. You must set 'lorrerel_store' in build.gradle! 'google' or 'one'");
                return;
            }

            // From here the previous session is dropped: initialize, login, billing, the push
            // client, the listeners and the web view all start over. A repeated setup therefore
            // needs a new login.
            ncpProjectId = "";
            isInitialized = false;
            initializeData = null;

            billingInterface = null;

            sensRestfulRequest = null;


            setting = new LorreRelSetting();
            deviceInfo = new LorreRelDeviceInfo(applicationContext);
            statusListener = _listener;

            graphQLRequest = null;
            // setup clears the purchase listener, so setPurchaseListener has to be called after
            // setup, not before.
            purchaseListener = null;
            webViewDialog = null;

            // First choice of endpoint is a lorrerel_api_url resource starting with http. It is
            // also cached as key_domain, which the notice, CS and pay pages read.
            final String lorrerel_api_url = _context.getResources().getString(R.string.lorrerel_api_url);
            LorreRelLog.i("api url = " + lorrerel_api_url);

            if (!TextUtils.isEmpty(lorrerel_api_url) && lorrerel_api_url.startsWith("http")) {
                try {

                    LorreRelLog.d("init to use api url in build.gradle");

                    LorreRelSharedPref.set(applicationContext, "name_gamepotdevice", "key_domain", lorrerel_api_url);
                    graphQLRequest = new LorreRelGraphQLRequest(lorrerel_api_url);

                    // Started without a follow-up task; later calls queue their work through
                    // executeRequest.
                    doInitialize(null);
                } catch (Exception e) {
                    LorreRelLog.e("api url was wrong", e);
                }
            } else {
                LorreRelLog.w("api url is wrong. so fetching base url using license server");

                // Second choice is the domain cached by an earlier setup or license response. It
                // is used at once, but the license server is still asked below so the cache stays
                // current.
                final String api_url = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");

                if (!TextUtils.isEmpty(api_url)) {
                    try {
                        LorreRelLog.d("init to use domain in cache");

                        graphQLRequest = new LorreRelGraphQLRequest(api_url);

                        doInitialize(null);
                    } catch (Exception e) {
                        LorreRelLog.e("baseurl on cache was wrong. skip for getting to server", e);
                    }
                }
                LorreRelLog.d("connect to license server");

                // License URL order is the argument, then the lorrerel_license_url resource, then
                // a built-in default. With isBeta the beta host replaces both fallbacks, but an
                // explicit argument is kept as given.
                String licenseUrl = _licenseUrl;
                if (TextUtils.isEmpty(_licenseUrl)) {
                    try {
                        licenseUrl = _context.getResources().getString(R.string.lorrerel_license_url);
                    } catch (Resources.NotFoundException nfe) {
                        LorreRelLog.w("license url was not found in resource. Use default license url.");
                    }

                    if (TextUtils.isEmpty(licenseUrl))
                        licenseUrl = "https://lorrerel.apigw.ntruss.com/fw/v1";
                    if (isBeta)
                        licenseUrl = "https://license.lorrerel.beta.ntruss.com";
                }
                try {
                    final LorreRelLicenseRestfulRequest licenseRestfulRequest = new LorreRelLicenseRestfulRequest(licenseUrl, projectId, true);

                    licenseRestfulRequest.get("/config", null, new LorreRelListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // The response is JSON with domain and socket. optString stores an
                                // empty string for a missing field, overwriting the cached value.
                                JSONObject jobject = new JSONObject(result);
                                LorreRelLog.d("save/update domain to cache");
                                LorreRelSharedPref.set(applicationContext, "name_gamepotdevice", "key_domain", jobject.optString("domain"));
                                LorreRelSharedPref.set(applicationContext, "name_gamepotdevice", "key_socket", jobject.optString("socket"));


                                // A new request object is built only when neither the resource nor
                                // the cache supplied one. Otherwise the fetched domain is only
                                // cached for a later setup.
                                if (graphQLRequest == null) {
                                    LorreRelLog.d("init to use domain in license server");
                                    graphQLRequest = new LorreRelGraphQLRequest(jobject.optString("domain"));
                                    doInitialize(null);
                                }
                            } catch (Exception e) {
                                LorreRelLog.e("license parsing error", e);
                            }
                        }

                        @Override
                        public void onFailure(LorreRelError lorreRelError) {
                            LorreRelLog.e("license network failure - " + lorreRelError.toJSONString());
                        }
                    });
                } catch (Exception e) {
                    LorreRelLog.e("failed to connecting license server", e);
                }
            }
        } catch (Exception e) {
            // Any exception leaves the fields set so far in place and is only logged; the caller
            // is not told that setup failed.
            LorreRelLog.e("setup failed", e);
        }
    }

    public void onResume(Activity activity) {


    }

    public void setLanguage(@NonNull Locale locale) {
        // Null is ignored despite the annotation. A non-null locale is handed to LorreRelLocale
        // along with the application context.
        if (locale != null) {
            LorreRelLog.v("setLanguage - " + locale.getLanguage() + ", " + locale.getCountry());
            LorreRelLocale.setLocale(applicationContext, locale);
        }

    }

    public String getLanguage() {
        // The persisted locale wins over the device default. A locale with language en and country
        // US yields en-US, and one without a country yields just en.
        final Locale persistedLocale = LorreRelLocale.getPersistedData(applicationContext, Locale.getDefault());
        String language = persistedLocale.getLanguage();
        if (!TextUtils.isEmpty(persistedLocale.getCountry()))
            language = language + "-" + persistedLocale.getCountry();

        return language;
    }

    /**
     * Creates a server member for this project and store, and passes the bare id from
     * LorreRelUtils.getGraphQLId to the listener.
     */
    private void createMember(final LorreRelListener _l) {
        graphQLRequest.createMember(projectId, store.name().toLowerCase(), new LorreRelNetworkListener<CreateMemberMutation.Data>() {
            @Override
            public void onSuccess(CreateMemberMutation.Data data) {
                // The id in the response passes through getGraphQLId, and this bare form is what
                // callers store as the member id.
                String memberId = LorreRelUtils.getGraphQLId(data.createMember().member().id());
                LorreRelLog.i("member id = " + memberId);
                _l.onSuccess(memberId);
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                _l.onFailure(lorreRelError);
            }
        });
    }

    /**
     * Signs in the member held in setting for this project and store. It needs a project id and a
     * member id already in setting, and fails with code 2 otherwise. On success it stores the
     * session token, starts several follow-up requests (linkings, chat check, push token, device
     * info, ad id) and reports success with an empty string without waiting for them.
     */
    private void signIn(final String _channelToken, final String _channel, final LorreRelListener _l) {

        if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(setting.getMemberId())) {
            LorreRelLog.w("project id or member id are empty - " + projectId + ", " + setting.getMemberId());
            _l.onFailure(new LorreRelError(2, "project id or member id are empty - " + projectId + ", " + setting.getMemberId()));
            return;
        }

        // The channel and the channel token are written to setting before the request, and the
        // token is emptied again after the request on both outcomes.
        setting.setLoginChannel(_channel);
        setting.setChannelToken(_channelToken);

        graphQLRequest.signIn(projectId, setting.getMemberId(), store.name().toLowerCase(), new LorreRelNetworkListener<SignInMutation.Data>() {
            @Override
            public void onSuccess(SignInMutation.Data data) {

                setting.setToken(data.signIn().token());
                setting.setChannelToken("");
                // Linkings are refreshed with no listener, so a failure there is only logged and
                // does not affect the sign-in result.
                linkings(null);
                graphQLRequest.ccuEnable(projectId, new LorreRelNetworkListener<CCUEnableQuery.Data>() {
                    @Override
                    public void onSuccess(CCUEnableQuery.Data data) {
                        // Chat is set up when ccu_enable is true, and also when the check itself
                        // fails; only a false or missing value skips it. It uses the socket
                        // address cached from the license response, or an empty string.
                        if (data.project() != null && data.project().ccu_enable() != null && data.project().ccu_enable()) {
                            LorreRelChat.getInstance().setup(projectId, store.name().toLowerCase(), LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_socket", ""));
                        }
                    }

                    @Override
                    public void onFailure(LorreRelError lorreRelError) {
                        LorreRelChat.getInstance().setup(projectId, store.name().toLowerCase(), LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_socket", ""));
                    }
                });

                // Seeds the push flags from the member record before the FCM token arrives, so the
                // setPushEnable call that follows the token resends the server's own choices.
                sendFCMToken(data.signIn().member());

                // The device info and ad id updates are fire-and-forget, and their results are
                // ignored.
                graphQLRequest.setDeviceInfo(projectId, "android", deviceInfo.getNetworkType(), deviceInfo.getDeviceOSVersion(), deviceInfo.getDeviceModel(), new LorreRelNetworkListener<SetMemberMutation.Data>() {
                    @Override
                    public void onSuccess(SetMemberMutation.Data data) {

                    }

                    @Override
                    public void onFailure(LorreRelError lorreRelError) {

                    }
                });

                deviceInfo.getAdid(new EasyAdsMod.AdIdentifierCallback() {
                    @Override
                    public void onSuccess(String adid, boolean isLat) {
                        // When isLat is true the ad id is replaced with an empty string before it
                        // is sent.
                        String id = isLat ? "" : adid;
                        graphQLRequest.setAdid(projectId, id, new LorreRelNetworkListener<SetMemberMutation.Data>() {
                            @Override
                            public void onSuccess(SetMemberMutation.Data data) {

                            }

                            @Override
                            public void onFailure(LorreRelError lorreRelError) {

                            }
                        });
                    }
                });

                // Reported before the follow-up requests above have finished.
                _l.onSuccess("");
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                setting.setChannelToken("");
                _l.onFailure(lorreRelError);
            }
        });
    }

    /**
     * Deletes the signed-in member on the server. It fails with 3001 without network and with 4
     * when not signed in. On success it clears local state for the provider and, if the push
     * service client exists, removes the member from that service.
     */
    public void doDeleteMember(final String _provider, final LorreRelCommonListener _l) {
        LorreRelLog.v("doDeleteMember - " + _provider);

        if (!LorreRelUtils.isConnectivity(applicationContext)) {
            _l.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
            return;
        }

        if (!isSigned()) {
            LorreRelLog.w("token or member id are empty - " + setting.getToken() + ", " + setting.getMemberId());
            _l.onFailure(new LorreRelError(4, LorreRelUtils.getStringByRes(applicationContext, R.string.common_not_login)));
            return;
        }

        // Captured before the request because clear replaces setting; the member id is gone after
        // that but is still needed for the push service deletion.
        final String oldMemberId = setting.getMemberId();

        graphQLRequest.deleteMember(projectId, setting.getMemberId(), store.name().toLowerCase(), new LorreRelNetworkListener<DeleteMemberMutation.Data>() {
            @Override
            public void onSuccess(DeleteMemberMutation.Data data) {

                // For the guest provider this wipes the whole common preference file, including
                // the stored guest member id, so the next doGuest creates a new member. Other
                // providers only lose the last login type.
                clear(true, _provider);

                try {
                    if (sensRestfulRequest != null) {
                        String sensServiceId = initializeData.initialize().project().ncp().sens_push_service_id();
                        sensRestfulRequest.delete("/push/v2/services/" + sensServiceId + "/users/" + oldMemberId, "", new LorreRelListener<String>() {
                            @Override
                            public void onSuccess(String result) {

                            }

                            @Override
                            public void onFailure(LorreRelError lorreRelError) {
                                LorreRelLog.w(lorreRelError.toString());
                            }
                        });
                    }
                } catch (Exception e) {
                    LorreRelLog.e("sens error", e);
                }

                // Success does not wait for the push service deletion, whose failure is only
                // logged.
                _l.onSuccess();
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                _l.onFailure(lorreRelError);
            }
        });
    }

    /**
     * Signs in as guest with a member id kept in shared preferences. An empty stored id creates a
     * new member and stores it first; otherwise the stored id is reused. After sign-in the
     * provider is saved as the last login type and billing is set up before the member id goes to
     * the listener.
     */
    public void doGuest(final Activity _activity, final String _provider, final LorreRelListener _l) {
        LorreRelLog.v("doGuest - " + _provider);

        if (!LorreRelUtils.isConnectivity(applicationContext)) {
            _l.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
            return;
        }

        String guestMemberId = LorreRelSharedPref.get(applicationContext, "name_gamepotcommon", "key_guestmemberid", "");

        if ("".equals(guestMemberId)) {
            LorreRelLog.d("member id is empty. fetching id....");

            createMember(new LorreRelListener<String>() {
                @Override
                public void onSuccess(final String memberId) {
                    LorreRelSharedPref.set(applicationContext, "name_gamepotcommon", "key_guestmemberid", memberId);
                    setting.setMemberId(memberId);

                    signIn("", _provider, new LorreRelListener<String>() {
                        @Override
                        public void onSuccess(String result) {

                            LorreRelSharedPref.set(applicationContext, "name_gamepotcommon", "key_lastlogintype", _provider);
                            setupBilling(_activity);

                            _l.onSuccess(setting.getMemberId());
                        }

                        @Override
                        public void onFailure(LorreRelError lorreRelError) {

                            _l.onFailure(lorreRelError);
                        }
                    });

                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    _l.onFailure(lorreRelError);
                }
            });
        } else {
            LorreRelLog.d("member id = " + guestMemberId);
            setting.setMemberId(guestMemberId);

            signIn("", _provider, new LorreRelListener<String>() {
                @Override
                public void onSuccess(String result) {

                    LorreRelSharedPref.set(applicationContext, "name_gamepotcommon", "key_lastlogintype", _provider);
                    setupBilling(_activity);

                    _l.onSuccess(setting.getMemberId());
                }


                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    // Error 406 is handled as an incorrect member id: the guest data is cleared
                    // and doGuest runs again, which now finds no stored id and creates a member.
                    // The create path forwards its own sign-in failure instead of retrying, so
                    // this retries at most once.
                    if (lorreRelError != null && lorreRelError.getCode() == 406) {
                        LorreRelLog.d("memberid incorrect. so delete and create memberid");
                        clear(true, "guest");
                        doGuest(_activity, _provider, _l);
                    } else {
                        _l.onFailure(lorreRelError);
                    }

                }
            });
        }
    }

    /**
     * Signs in by username and provider. When the server returns no linking for the username, it
     * creates a member, signs in with the password as channel token, and then links the username
     * to the new member. Otherwise it signs in the member the linking points to. Both paths end by
     * saving the last login type, setting up billing and returning the member id.
     */
    public void doLinkingByUser(final Activity _activity, final String _username, final String _password, final String _provider, final LorreRelListener _l) {
        LorreRelLog.v("doLinkingByUser - " + _username + ", " + _provider);

        if (!LorreRelUtils.isConnectivity(applicationContext)) {
            _l.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
            return;
        }

        graphQLRequest.linkingByUser(projectId, _username, _provider, new LorreRelNetworkListener<LinkingByUserQuery.Data>() {
            @Override
            public void onSuccess(final LinkingByUserQuery.Data data) {
                if (data.linkingByUser() == null) {
                    createMember(new LorreRelListener<String>() {
                        @Override
                        public void onSuccess(final String _memberid) {

                            setting.setMemberId(_memberid);

                            signIn(_password, _provider, new LorreRelListener<String>() {
                                @Override
                                public void onSuccess(String result) {

                                    // The password has already gone to signIn, so the linking is
                                    // created with an empty password. Billing is set up only after
                                    // the linking succeeds, and a linking failure is reported even
                                    // though the sign-in went through.
                                    doCreateLinking(_username, "", _provider, new LorreRelListener<String>() {
                                        @Override
                                        public void onSuccess(String result) {

                                            LorreRelSharedPref.set(applicationContext, "name_gamepotcommon", "key_lastlogintype", _provider);
                                            setupBilling(_activity);


                                            _l.onSuccess(setting.getMemberId());
                                        }

                                        @Override
                                        public void onFailure(LorreRelError lorreRelError) {

                                            _l.onFailure(lorreRelError);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(LorreRelError lorreRelError) {

                                    _l.onFailure(lorreRelError);
                                }
                            });
                        }

                        @Override
                        public void onFailure(LorreRelError lorreRelError) {
                            _l.onFailure(lorreRelError);
                        }
                    });
                } else {
                    setting.setMemberId(LorreRelUtils.getGraphQLId(data.linkingByUser().member_id().id()));

                    signIn(_password, _provider, new LorreRelListener<String>() {
                        @Override
                        public void onSuccess(String result) {

                            LorreRelSharedPref.set(applicationContext, "name_gamepotcommon", "key_lastlogintype", _provider);
                            setupBilling(_activity);

                            _l.onSuccess(setting.getMemberId());
                        }

                        @Override
                        public void onFailure(LorreRelError lorreRelError) {


                            _l.onFailure(lorreRelError);
                        }
                    });

                }
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                _l.onFailure(lorreRelError);
            }
        });
    }


    /**
     * Links a username and channel to the member held in setting. This method and doDeleteLinking
     * report no network as 4002, unlike the 3001 used elsewhere. A null createLinking result is
     * failure 4001; otherwise linkings are refreshed and a success message is returned once that
     * refresh succeeds.
     */
    public void doCreateLinking(String _username, String _password, final String _channel, final LorreRelListener _l) {
        LorreRelLog.v("doCreateLinking - " + _username + ", " + _password + ", " + _channel);

        if (!LorreRelUtils.isConnectivity(applicationContext)) {
            _l.onFailure(new LorreRelError(4002, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
            return;
        }

        graphQLRequest.createLinking(projectId, setting.getMemberId(), _username, _password, _channel, new LorreRelNetworkListener<CreateLinkingMutation.Data>() {
            @Override
            public void onSuccess(CreateLinkingMutation.Data data) {
                if (data.createLinking() == null) {
                    _l.onFailure(new LorreRelError(4001, "something wrong. look at the logcat"));
                    return;
                }

                linkings(new LorreRelCommonListener() {
                    @Override
                    public void onSuccess() {
                        _l.onSuccess(LorreRelUtils.getStringByRes(applicationContext, R.string.createlinking_success));
                    }

                    @Override
                    public void onFailure(LorreRelError lorreRelError) {
                        LorreRelLog.w(lorreRelError.getMessage());
                        _l.onFailure(lorreRelError);
                    }
                });
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                _l.onFailure(lorreRelError);
            }
        });

    }

    /**
     * Removes one linking by id and, after refreshing the linkings, passes the updated list to the
     * listener. A null result is failure 4001.
     */
    public void doDeleteLinking(String _linkingId, final LorreRelListener _l) {
        LorreRelLog.v("doDeleteLinking - " + _linkingId);

        if (!LorreRelUtils.isConnectivity(applicationContext)) {
            _l.onFailure(new LorreRelError(4002, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
            return;
        }

        graphQLRequest.deleteLinking(projectId, _linkingId, new LorreRelNetworkListener<DeleteLinkingMutation.Data>() {
            @Override
            public void onSuccess(DeleteLinkingMutation.Data data) {

                if (data.deleteLinking() == null) {
                    _l.onFailure(new LorreRelError(4001, "something wrong. look at the logcat"));
                    return;
                }

                linkings(new LorreRelCommonListener() {
                    @Override
                    public void onSuccess() {
                        _l.onSuccess(setting.getLinkings());
                    }

                    @Override
                    public void onFailure(LorreRelError lorreRelError) {
                        LorreRelLog.w(lorreRelError.getMessage());
                        _l.onFailure(lorreRelError);
                    }
                });

            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                _l.onFailure(lorreRelError);
            }
        });

    }

    /**
     * Both a member id and a token are needed. Before setup there is no setting, and the answer is
     * false.
     */
    public boolean isSigned() {
        if (setting == null) return false;
        return !(TextUtils.isEmpty(setting.getMemberId()) || TextUtils.isEmpty(setting.getToken()));
    }

    /**
     * Drops the local session. Deleting a guest erases the whole common preference file, and any
     * other case only forgets the last login type. setting is replaced in both cases, so the
     * token, member id, linkings and push state in memory are lost.
     */
    private void clear(boolean _delete, String _provider) {


        if (_delete && "guest".equals(_provider)) {
            LorreRelLog.i("guest & deleteMember");
            LorreRelSharedPref.clear(applicationContext, "name_gamepotcommon");
        } else {
            LorreRelSharedPref.remove(applicationContext, "name_gamepotcommon", "key_lastlogintype");
        }

        setting = new LorreRelSetting();
    }

    /**
     * Signs out on the server and then clears the session without deleting stored data. The stored
     * guest member id survives, so a later doGuest signs the same member in again.
     */
    public void doLogout(String _provider, @NonNull final LorreRelCommonListener _l) {
        LorreRelLog.v("doLogout - " + _provider);

        if (!LorreRelUtils.isConnectivity(applicationContext)) {
            _l.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
            return;
        }

        if (!isSigned()) {
            LorreRelLog.w("token or member id are empty - " + setting.getToken() + ", " + setting.getMemberId());
            _l.onFailure(new LorreRelError(4, LorreRelUtils.getStringByRes(applicationContext, R.string.common_not_login)));
            return;
        }
        graphQLRequest.signOut(projectId, setting.getMemberId(), store.name().toLowerCase(), new LorreRelNetworkListener<SignOutMutation.Data>() {
            @Override
            public void onSuccess(SignOutMutation.Data data) {
                clear(false, _provider);

                _l.onSuccess();
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                _l.onFailure(lorreRelError);
            }
        });

    }

    /**
     * Turns the config list into one JSON object. A key that appears twice ends up with the later
     * value, and an entry that cannot be put is logged and skipped.
     */
    private void setConfig(List<InitializeQuery.Config> _configs) {
        if (_configs == null) {
            LorreRelLog.w("config is null");
            return;
        }

        JSONObject jobject = new JSONObject();

        for (InitializeQuery.Config config : _configs) {
            try {
                jobject.put(config.key(), config.value());
            } catch (JSONException e) {
                LorreRelLog.e("config refact error", e);
            }
        }

        LorreRelLog.d(jobject.toString());
        configData = jobject;
    }

    /**
     * Scans the cached linkings for the first node whose provider equals the argument. Linkings
     * are cached by sign-in and by the linking calls, so before them the answer is false and an
     * error is logged.
     */
    public boolean doLinked(String _provider) {
        LorreRelLog.v("doLinked - " + _provider);

        boolean isLinked = false;

        if (setting == null || setting.getLinkings() == null) {
            LorreRelLog.e(LorreRelUtils.getStringByRes(applicationContext, R.string.links_not_exist));
            return isLinked;
        }

        for (LinkingsQuery.Edge edge : setting.getLinkings()) {
            if (edge.node().provider().equals(_provider)) {
                isLinked = true;
                break;
            }
        }

        return isLinked;
    }

    /**
     * Returns the linking node id of the first matching provider. It returns an empty string when
     * linkings are missing or none match.
     */
    public String doGetLinkedId(String _provider) {
        LorreRelLog.v("getLinkedId - " + _provider);
        String id = "";

        if (setting == null || setting.getLinkings() == null) {
            LorreRelLog.e(LorreRelUtils.getStringByRes(applicationContext, R.string.links_not_exist));
            return id;
        }

        for (LinkingsQuery.Edge edge : setting.getLinkings()) {
            if (edge.node().provider().equals(_provider)) {
                id = edge.node().id();
                break;
            }
        }
        return id;
    }

    /**
     * Replaces the cached linkings in setting with the server's list. Without a listener, a
     * failure is only logged.
     */
    private void linkings(final LorreRelCommonListener _l) {
        graphQLRequest.linkings(new LorreRelNetworkListener<LinkingsQuery.Data>() {
            @Override
            public void onSuccess(LinkingsQuery.Data data) {
                setting.setLinkings(data.linkings().edges());

                if (_l != null) _l.onSuccess();
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                if (_l != null) {
                    _l.onFailure(lorreRelError);
                } else {
                    LorreRelLog.w(lorreRelError.getMessage());
                }
            }
        });
    }

    public String getConfig(String _key) {
        LorreRelLog.v("getConfig - " + _key);

        // A missing config, an empty key and an absent key all give an empty string, since
        // optString defaults to it.
        if (configData == null || TextUtils.isEmpty(_key)) return "";

        return configData.optString(_key);
    }

    public JSONObject getConfigs() {
        LorreRelLog.v("getConfigs");

        // Returns the stored object itself, so changes a caller makes to it are seen by getConfig.
        return configData == null ? new JSONObject() : configData;
    }

    public void setPurchaseListener(LorreRelPurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /**
     * Restores pending purchases only when signed in, billing exists and the store is GOOGLE. The
     * lorrerel_payment resource must also be empty or google (compared in lower case), and no
     * billing flow may be running.
     */
    public void queryPurchase() {
        LorreRelLog.v("queryPurchase");
        if (!isSigned())
            return;


        if (billingInterface == null)
            return;

        if (store != LorreRelStoreType.GOOGLE)
            return;

        String payment = applicationContext.getResources().getString(R.string.lorrerel_payment).toLowerCase();
        if ((TextUtils.isEmpty(payment) || payment.equals(LorreRelPaymentType.GOOGLE.name().toLowerCase())) && !billingInterface.isBilling())
            billingInterface.queryPurchases();
    }

    /**
     * Runs after each successful login. It refreshes the third-party item list, then either reuses
     * an existing billing object just to query purchases or creates one for the store.
     */
    private void setupBilling(final Activity activity) {
        LorreRelLog.v("setupBilling - " + store.name());

        getItems();

        if (billingInterface != null) {
            LorreRelLog.i("billing already set. so just check queryPurchases!");
            billingInterface.queryPurchases();
            return;
        }
        try {
            String key;
            // GOOGLE and ONE read initializeData here. If it is still null, as when login finishes
            // before initialize, the exception is caught below and billing stays unset until
            // setupBilling runs again.
            switch (store) {
                case GOOGLE:
                    key = initializeData.initialize().project().public_key().google();
                    if (!TextUtils.isEmpty(key)) {
                        // GOOGLE needs a public key from the dashboard. Without one no billing
                        // object is made, and a toast explains why.
                        billingInterface = new LorreRelBillingGoogle(activity, key, purchaseListener);
                    } else {
                        LorreRelLog.w("publickey of store is empty.");
                        safetyToast("You should input public key of Google store in Dashboard. otherwise, you can not make a purchase.");
                    }
                    break;
                case ONE:
                    key = initializeData.initialize().project().public_key().one();
                    if (!TextUtils.isEmpty(key)) {
                        // ONE needs both a key and the store client class present at runtime; a
                        // missing class is only logged.
                        if (LorreRelUtils.hasClass("com.onestore.iap.api.PurchaseClient"))
                            billingInterface = new LorreRelBillingOnestore(activity, key, purchaseListener);
                        else
                            LorreRelLog.w("store is one but lorrerel-billing-onestore.aar file did not import. ignored");
                    } else {
                        LorreRelLog.w("publickey of store is empty.");
                    }
                    break;
                case GALAXY:
                    // GALAXY needs no key and is built from the project id, the store and the
                    // request object instead.
                    billingInterface = new LorreRelBillingGalaxystore(activity, projectId, store, graphQLRequest, purchaseListener);
                    break;
                default:
                    LorreRelLog.e("store is wrong! " + store.name());
                    break;
            }
        } catch (Exception e) {
            LorreRelLog.e("setupBilling error", e);
        }

    }

    /**
     * purchase detail를 반환한다.
     */
    @Nullable
    public LorreRelPurchaseDetailList getPurchaseDetailList() {
        LorreRelLog.v("getPurchaseDetailList");
        // Null until setupBilling has created a billing object.
        if (billingInterface == null)
            return null;

        return billingInterface.getDetails();
    }

    @Nullable
    public LorreRelPurchaseDetailList getPurchaseThirdPaymentsDetailList() {
        LorreRelLog.v("getPurchaseThirdPaymentsDetailList");
        // getItems is asynchronous, so this returns the list from an earlier fetch; on the very
        // first call it is still null.
        getItems();
        return purchaseDetailList;
    }

    private void getItems() {
        LorreRelLog.v("getItems");
        try {
            // Requests inapp items for this store, and the response rebuilds purchaseDetailList. A
            // failure leaves the previous list as it was.
            graphQLRequest.getItems(projectId, "inapp", "store_id", store.name().toLowerCase(), new LorreRelNetworkListener<ItemsQuery.Data>() {
                @Override
                public void onSuccess(ItemsQuery.Data data) {

                    try {
                        if (data == null || data.items() == null || data.items().edges() == null) {
                            LorreRelLog.w("result is empty. skip...");
                            return;
                        }

                        // The same list object is cleared and refilled, so a reference returned
                        // earlier shows the new items.
                        if (purchaseDetailList == null)
                            purchaseDetailList = new LorreRelPurchaseDetailList();
                        else
                            purchaseDetailList.clear();

                        for (ItemsQuery.Edge edge : data.items().edges()) {

                            // Items without prices are skipped. Each remaining price becomes its
                            // own entry, so one item priced in two currencies adds two entries.
                            if (edge == null || edge.node() == null || edge.node().prices() == null) {
                                LorreRelLog.w("price of item is empty. skip...");
                                continue;
                            }

                            String productid = TextUtils.isEmpty(edge.node().store_item_id()) ? "" : edge.node().store_item_id();
                            String productname = TextUtils.isEmpty(edge.node().name()) ? "" : edge.node().name();

                            for (ItemsQuery.Price price : edge.node().prices()) {
                                try {
                                    String currency = TextUtils.isEmpty(price.currency()) ? "" : price.currency();
                                    String value = TextUtils.isEmpty(price.price()) ? "" : price.price();
                                    String price_str = TextUtils.isEmpty(price.printPrice()) ? "" : price.printPrice();

                                    // An empty price string makes Double.parseDouble throw, and
                                    // only that price is dropped. For prices "1200" and "", only
                                    // the 1200 entry is added.
                                    purchaseDetailList.add(new LorreRelPurchaseDetailList.NChargeItem(
                                            productid,
                                            "inapp",
                                            price_str,
                                            Double.parseDouble(value),
                                            currency,
                                            productname
                                    ));
                                } catch (Exception e) {
                                    LorreRelLog.e("purchaseDetailList add error", e);
                                }
                            }
                        }

                        LorreRelLog.i("purchaseDetailList - " + purchaseDetailList.toString());
                    } catch (Exception e) {
                        LorreRelLog.e("getItems error", e);
                    }
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {

                }
            });

        } catch (Exception e) {
            LorreRelLog.e("getItems request was failed", e);
        }
    }

    @UiThread
    public void purchaseThirdPayments(final Activity activity, final String productId) {
        purchaseThirdPayments(activity, productId, "");
    }

    /**
     * Opens the external pay page in LorreRelThirdPayActivity with request code 4275. The result
     * comes back through onActivityResult.
     */
    @UiThread
    public void purchaseThirdPayments(final Activity activity, final String productId, final String uniqueId) {
        // Checks run in this order: listener set, initialized (3001 plus a new initialize
        // attempt), signed in (4), product id present (5001), and product id listed for the store
        // (5002). Only then is the pay page URL built and LorreRelThirdPayActivity started.
        LorreRelLog.v("purchaseThirdPayments - " + productId + ", " + uniqueId);
        LorreRelUtils.runningOnUiThread();

        // Without a listener nothing could report the outcome, so the call only logs and returns.
        if (purchaseListener == null) {
            LorreRelLog.e("Not set listener. Put the setPurchaseListener api in onCreate in Activity");
            return;
        }

        // The caller gets 3001 at once. The initialize started here has no follow-up task, so the
        // purchase must be retried by the caller.
        if (!isInitialized) {
            if (purchaseListener != null)
                purchaseListener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
            doInitialize(null);
            return;
        }

        if (!LorreRel.getInstance().isSigned()) {
            LorreRelLog.w("token or member id are empty - " + setting.getToken() + ", " + setting.getMemberId());
            if (purchaseListener != null)
                purchaseListener.onFailure(new LorreRelError(4, LorreRelUtils.getStringByRes(applicationContext, R.string.common_not_login)));
            return;
        }


        if (TextUtils.isEmpty(productId)) {
            if (purchaseListener != null)
                purchaseListener.onFailure(new LorreRelError(5001, "productId is empty!"));
            return;
        }

        if (!validateProductId(productId)) {
            LorreRelLog.w("productid was wrong!");
            if (purchaseListener != null)
                purchaseListener.onFailure(new LorreRelError(5002, "productid was wrong!"));
            return;
        }

        // The URL is built inside the ad id callback, so the activity starts only after the ad id
        // is known.
        deviceInfo.getAdid(new EasyAdsMod.AdIdentifierCallback() {
            @Override
            public void onSuccess(String adid, boolean isLat) {
                StringBuilder builder = new StringBuilder();

                // Each parameter is appended as given. An empty uniqueId and a limited ad id both
                // send empty values.
                builder.append("?projectid=")
                        .append(projectId)
                        .append("&platform=android")
                        .append("&memberid=")
                        .append(getMemberId())
                        .append("&packagename=")
                        .append(LorreRel.getInstance().getDeviceInfo().getPackageName())
                        .append("&productid=")
                        .append(productId)
                        .append("&storeid=")
                        .append(store.name().toLowerCase())
                        .append("&language=")
                        .append(LorreRelLocale.getServerLanguage(LorreRel.getInstance().getApplicationContext()))
                        .append("&uniqueid=")
                        .append(TextUtils.isEmpty(uniqueId) ? "" : uniqueId)
                        .append("&adid=")
                        .append(isLat ? "" : adid);

                try {
                    // The key is appended before the resource is read, so a missing version
                    // resource leaves sdkversion= with no value.
                    builder.append("&sdkversion=")
                            .append(LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_common_version));
                } catch (Resources.NotFoundException e) {
                    LorreRelLog.e("lorrerel_common_version is empty", e);
                }

                // The installer name comes from the package manager. A null, empty or failing
                // lookup sends UNKNOWN_INSTALLER.
                builder.append("&installer=");
                try {
                    final Context context = LorreRel.getInstance().getApplicationContext();
                    final String installer_name = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    if (!TextUtils.isEmpty(installer_name)) {
                        builder.append(installer_name);
                    } else {
                        builder.append("UNKNOWN_INSTALLER");
                    }
                } catch (Exception e) {
                    builder.append("UNKNOWN_INSTALLER");
                }

                builder.append("&sim=");
                try {
                    TelephonyManager telephonyManager = ((TelephonyManager) LorreRel.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
                    // The SIM operator is sent only when the SIM is ready; otherwise, or on any
                    // exception, UNKNOWN_SIM_OPERATOR is sent.
                    if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        builder.append(telephonyManager.getSimOperator());
                    } else {
                        builder.append("UNKNOWN_SIM_OPERATOR");
                    }
                } catch (Exception e) {
                    builder.append("UNKNOWN_SIM_OPERATOR");
                }

                String url = "";
                final String lorrerel_dash_url = applicationContext.getResources().getString(R.string.lorrerel_dash_url);

                // The base address is the lorrerel_dash_url resource plus the ncp project id, else
                // the cached domain with port 8080, else nothing. With neither, the url extra
                // becomes a relative "/pay?projectid=..." string.
                if (!TextUtils.isEmpty(lorrerel_dash_url)) {
                    url = lorrerel_dash_url + "/" + ncpProjectId;
                } else {
                    final String api_url = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");
                    if (!TextUtils.isEmpty(api_url)) {
                        url = api_url + ":8080";
                    }
                }

                final Intent intent = new Intent(activity, LorreRelThirdPayActivity.class);
                intent.putExtra("projectid", projectId);
                intent.putExtra("store", store.name().toLowerCase());
                intent.putExtra("url", url + "/pay" + builder.toString());

                // Request code 4275 ties the result to the pay branch of onActivityResult.
                activity.startActivityForResult(intent, 4275);
            }
        });
    }

    @UiThread
    public void purchase(final @NonNull String productId) {
        LorreRelLog.v("purchase - " + productId);
        LorreRelUtils.runningOnUiThread();
        purchase(productId, "");
    }

    @UiThread
    public void purchase(final @NonNull String productId, final String uniqueId) {
        // Uses the same checks and error codes as purchaseThirdPayments, then hands the product to
        // the store billing object.
        LorreRelLog.v("purchase - " + productId + ", " + uniqueId);
        LorreRelUtils.runningOnUiThread();

        if (purchaseListener == null) {
            LorreRelLog.e("Not set listener. Put the setPurchaseListener api in onCreate in Activity");
            return;
        }

        if (!isInitialized) {
            if (purchaseListener != null)
                purchaseListener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
            doInitialize(null);
            return;
        }

        if (!LorreRel.getInstance().isSigned()) {
            LorreRelLog.w("token or member id are empty - " + setting.getToken() + ", " + setting.getMemberId());
            if (purchaseListener != null)
                purchaseListener.onFailure(new LorreRelError(4, LorreRelUtils.getStringByRes(applicationContext, R.string.common_not_login)));
            return;
        }

        if (TextUtils.isEmpty(productId)) {
            if (purchaseListener != null)
                purchaseListener.onFailure(new LorreRelError(5001, "productId is empty!"));
            return;
        }

        if (!validateProductId(productId)) {
            LorreRelLog.w("productid was wrong!");
            if (purchaseListener != null)
                purchaseListener.onFailure(new LorreRelError(5002, "productid was wrong!"));
            return;
        }


        // Without a billing object the listener is not called. A purchase started while another
        // one is running is ignored with a log.
        if (billingInterface != null)
            if (!billingInterface.isBilling()) {
                billingInterface.purchase(productId, uniqueId, "", "", "", "");
            } else {
                LorreRelLog.w("Processing. ignore..");
            }
        else
            LorreRelLog.w("billingInterface is null. please check the log.");
    }

    /**
     * A product is valid only if it appears, by exact match, in the current store's item list in
     * the initialize response. No response, or a store other than GOOGLE, ONE and GALAXY, gives
     * false.
     */
    private boolean validateProductId(String productId) {
        if (initializeData == null) return false;

        LorreRelLog.d("validateProductId");

        boolean isSuccess = false;

        switch (store) {
            case GOOGLE:
                List<InitializeQuery.Google> googles = initializeData.initialize().itemlist().google();
                for (InitializeQuery.Google item : googles) {
                    if (item.store_item_id().equals(productId)) {
                        isSuccess = true;
                        break;
                    }
                }

                break;
            case ONE:
                List<InitializeQuery.One> ones = initializeData.initialize().itemlist().one();
                for (InitializeQuery.One item : ones) {
                    if (item.store_item_id().equals(productId)) {
                        isSuccess = true;
                        break;
                    }
                }

                break;
            case GALAXY:
                List<InitializeQuery.Galaxy> galaxy = initializeData.initialize().itemlist().galaxy();
                for (InitializeQuery.Galaxy item : galaxy) {
                    if (item.store_item_id().equals(productId)) {
                        isSuccess = true;
                        break;
                    }
                }

                break;
        }

        return isSuccess;
    }

    /**
     * Records a completed purchase on the server with the store and payment type in lower case.
     * Success is passed on as an empty string.
     */
    public void doPurchase(final LorreRelPaymentType payment_type, final String productId, final String productName, final String signature, final String original_json, final String payment_orderid, final String serverside_verify_json, final double gm_revenue, final String currency, @NonNull final LorreRelListener _l) {
        LorreRelLog.v("doPurchase - " + payment_type.name().toLowerCase() + ", " + productId + ", " + productName + ", " + signature + ", " + original_json + ", " + payment_orderid + ", " + serverside_verify_json + ", " + gm_revenue);

        graphQLRequest.createPurchase(projectId, productId, original_json, productName, signature, store.name().toLowerCase(), payment_orderid, payment_type.name().toLowerCase(), serverside_verify_json, gm_revenue, currency, new LorreRelNetworkListener<CreatePurchaseMutation.Data>() {
            @Override
            public void onSuccess(CreatePurchaseMutation.Data data) {

                _l.onSuccess("");
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {

                _l.onFailure(lorreRelError);
            }
        });
    }

    public void coupon(String code, @NonNull final LorreRelListener listener) {
        LorreRelLog.v("coupon - " + code);

        coupon(code, "", listener);
    }

    public void coupon(@NonNull final String code, final String userData, @NonNull final LorreRelListener listener) {
        LorreRelLog.v("coupon - " + code + ", userdata - " + userData);

        // A null userData is sent as an empty string. Success returns the localized coupon success
        // message rather than server data.
        String _userData = userData == null ? "" : userData;


        graphQLRequest.useCoupon(code, projectId, store.name().toLowerCase(), _userData, new LorreRelNetworkListener<UseCouponMutation.Data>() {
            @Override
            public void onSuccess(UseCouponMutation.Data data) {
                if (listener != null)
                    listener.onSuccess(LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.coupon_success));
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                if (listener != null)
                    listener.onFailure(lorreRelError);
            }
        });
    }

    public JSONObject getPushStatus() {
        LorreRelLog.v("getPushStatus");
        // Packs the three cached flags under enable, night and ad. A JSON error is logged, and
        // whatever was put so far is returned.
        JSONObject response = new JSONObject();
        try {
            response.put("enable", getPushEnable());
            response.put("night", getNightPushEnable());
            response.put("ad", getAdPushEnable());

        } catch (JSONException e) {
            LorreRelLog.w("getPushStatus parsing was error");
            e.printStackTrace();
        }
        return response;
    }

    public boolean getPushEnable() {
        LorreRelLog.v("getPushEnable");
        // These getters read cached flags from setting, which are only as fresh as the last
        // sign-in or setPushEnable response.
        return setting.isPushEnable();
    }

    public boolean getNightPushEnable() {
        LorreRelLog.v("getNightPushEnable");
        return setting.isNightPushEnable();
    }

    public boolean getAdPushEnable() {
        LorreRelLog.v("getAdPushEnable");
        return setting.isAdPushEnable();
    }

    public void setPushEnable(final boolean _enable, @Nullable final LorreRelCommonListener _l) {
        LorreRelLog.v("setPushEnable - " + _enable);

        // Each single setter keeps the other two current flags. With push on, night off and ad on,
        // setNightPushEnable(true) sends on, on, on.
        setPushEnable(_enable, getNightPushEnable(), getAdPushEnable(), _l);
    }

    public void setNightPushEnable(final boolean _night, @Nullable final LorreRelCommonListener _l) {
        LorreRelLog.v("setNightPushEnable - " + _night);

        setPushEnable(getPushEnable(), _night, getAdPushEnable(), _l);
    }

    public void setAdPushEnable(final boolean _ad, @Nullable final LorreRelCommonListener _l) {
        LorreRelLog.v("setAdPushEnable - " + _ad);

        setPushEnable(getPushEnable(), getNightPushEnable(), _ad, _l);
    }

    /**
     * Pushes the combined flags to FCM topics, the LorreRel server and the push service. Without an
     * FCM token, the flags are only cached and reported as done.
     */
    public void setPushEnable(final boolean _enable, final boolean _night, final boolean _ad, @Nullable final LorreRelCommonListener _l) {

        // Without setting, that is before setup, this returns without calling the listener.
        if (setting == null) return;

        LorreRelLog.v("setPushEnable - " + _enable + ", " + _night + ", " + _ad + ", " + setting.getPushToken());


        // The push token arrives only after sign-in, through sendFCMToken. Until then the flags
        // are just cached below.
        if (!TextUtils.isEmpty(setting.getPushToken())) {


            try {
                // When enabled, both push topics are subscribed and the night topics follow the
                // night flag; when disabled, all four are unsubscribed. The ad flag maps to no
                // topic and only goes to the servers.
                if (_enable) {
                    FirebaseMessaging.getInstance().subscribeToTopic("androidpush");
                    FirebaseMessaging.getInstance().subscribeToTopic("push");
                    if (_night) {
                        FirebaseMessaging.getInstance().subscribeToTopic("androidnightpush");
                        FirebaseMessaging.getInstance().subscribeToTopic("nightpush");
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("androidnightpush");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("nightpush");
                    }
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("androidpush");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("push");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("androidnightpush");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("nightpush");
                }
            } catch (Exception e) {
                LorreRelLog.e("setPushEnable error", e);
            }
            // The server's answer overwrites the cached flags. If it cannot be read, they keep
            // their old values and the listener still gets success.
            graphQLRequest.setPushEnable(projectId, setting.getPushToken(), _enable, _night, _ad, new LorreRelNetworkListener<SetMemberMutation.Data>() {
                @Override
                public void onSuccess(SetMemberMutation.Data data) {

                    if (data != null)
                        try {
                            setting.setPushEnable(data.setMember().member().push());
                            setting.setNightPushEnable(data.setMember().member().night());
                            setting.setAdPushEnable(data.setMember().member().ad());
                        } catch (Exception e) {
                            LorreRelLog.w("not set push status. so ignored.");
                        }
                    if (_l != null)
                        _l.onSuccess();
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    if (_l != null)
                        _l.onFailure(lorreRelError);
                }
            });

            try {
                if (sensRestfulRequest != null) {
                    JSONObject body = new JSONObject();

                    // Registers or updates the device with the push service under the member id,
                    // with the store as channel name and the device locale.
                    String sensServiceId = initializeData.initialize().project().ncp().sens_push_service_id();
                    body.put("userId", getMemberId());// 회원 유저 아이디
                    body.put("deviceType", "GCM");
                    body.put("deviceToken", setting.getPushToken());
                    body.put("channelName", store.name().toLowerCase());
                    body.put("isNotificationAgreement", _enable);
                    body.put("isAdAgreement", _ad);
                    body.put("isNightAdAgreement", _night);
                    body.put("country", Locale.getDefault().getCountry());
                    body.put("language", Locale.getDefault().getLanguage());
                    // Raw UTC offset in seconds, without daylight saving: a zone at UTC+9 gives
                    // 32400000 ms / 1000 = 32400.
                    body.put("timezone", TimeZone.getDefault().getRawOffset() / 1000);

                    // Fire-and-forget. The listener above is answered by the LorreRel server call,
                    // not by this one.
                    sensRestfulRequest.post("/push/v2/services/" + sensServiceId + "/users", body.toString(), new LorreRelListener<String>() {
                        @Override
                        public void onSuccess(String result) {

                        }

                        @Override
                        public void onFailure(LorreRelError lorreRelError) {
                            LorreRelLog.w(lorreRelError.toString());
                        }
                    });
                }
            } catch (Exception e) {
                LorreRelLog.e("sens error", e);
            }
        } else {
            LorreRelLog.w("FCM token not set. ignored...");
            // Without a token only the local flags change, and success is reported. The flags are
            // sent once sendFCMToken gets a token.
            setting.setPushEnable(_enable);
            setting.setNightPushEnable(_night);
            setting.setAdPushEnable(_ad);

            if (_l != null)
                _l.onSuccess();
        }

    }

    /**
     * Takes the push flags from the sign-in member record, then asks for the FCM instance id
     * token. When it arrives it is cached and all three flags are pushed through setPushEnable.
     * Only success is handled, so a failed token request leaves the flags cached locally.
     */
    private void sendFCMToken(SignInMutation.Member member) {
        if (member != null)
            try {
                setting.setPushEnable(member.push());
                setting.setNightPushEnable(member.night());
                setting.setAdPushEnable(member.ad());
            } catch (Exception e) {
                LorreRelLog.w("not set push status. so ignored.");
            }

        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    LorreRelLog.d("FCM Token = " + newToken);
                    setting.setPushToken(newToken);

                    setPushEnable(setting.isPushEnable(), setting.isNightPushEnable(), setting.isAdPushEnable(), null);
                }
            });
        } catch (Exception e) {
            LorreRelLog.e("Getting FCM token error. Did you set Firebase?", e);
        }
    }


    private void checkReferrer() {
        // The flag is set only after a successful read, so an unsupported or unavailable response
        // lets the next setup try again.
        if (LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_sent_referrer", false)) {
            LorreRelLog.v("Already sent the install referrer... will be ignored.");
            return;
        }

        try {
            mReferrerClient = InstallReferrerClient.newBuilder(applicationContext).build();

            mReferrerClient.startConnection(new InstallReferrerStateListener() {

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.

                            try {
                                // The referrer and its timestamps are only logged before the
                                // connection is closed.
                                ReferrerDetails response = mReferrerClient.getInstallReferrer();
                                LorreRelLog.i("get referrer - " + response.getInstallReferrer() + ", " + response.getReferrerClickTimestampSeconds() + ", " + response.getInstallBeginTimestampSeconds());

                                LorreRelSharedPref.set(applicationContext, "name_gamepotdevice", "key_sent_referrer", true);
                                mReferrerClient.endConnection();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            LorreRelLog.e("install referrer was failed - InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            LorreRelLog.e("install referrer was failed - InstallReferrerResponse.SERVICE_UNAVAILABLE");
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    LorreRelLog.e("install referrer was failed - onInstallReferrerServiceDisconnected");
                }
            });
        } catch (Exception e) {
            LorreRelLog.e("mReferrerClient startConnection fail", e);
        }

    }


    /**
     * Passes when the server has no hash key or the app signature is empty. Otherwise the key is
     * split on commas and each part is compared exactly: for "a,b" a signature b matches, but for
     * "a, b" the second part is " b" and does not.
     */
    private boolean validHashKey(String hash_key) {
        if (TextUtils.isEmpty(hash_key)) {
            return true;
        }

        String applicationSignature = LorreRelUtils.getApplicationSignature(applicationContext).trim();
        if (TextUtils.isEmpty(applicationSignature)) {
            LorreRelLog.w("applicationSignature is empty.");
            return true;
        }

        String[] hash_keys = hash_key.split(",");

        for (int i = 0; i < hash_keys.length; i++) {
            if (hash_keys[i].equals(applicationSignature)) {
                LorreRelLog.i("match key!");
                return true;
            }
        }

        return false;
    }


    /**
     * Runs after a successful initialize and tells the setup listener about maintenance first. A
     * maintenance report ends the check; otherwise an update is looked for. With no listener or no
     * response it does nothing.
     */
    private void internalCheckAppStatus() {
        LorreRelLog.v("internalCheckAppStatus - " + statusListener);

        if (statusListener == null || initializeData == null) {
            LorreRelLog.w("statusListener or initializeData is null. ignored!");
            return;
        }

        // Maintenance counts only when the current store's flag is the string 1. A missing store
        // section skips straight to the update check.
        if (initializeData.initialize().maintenance() != null && initializeData.initialize().maintenance().store() != null) {


            boolean isMaintenance = false;
            switch (store) {
                case GOOGLE:
                    isMaintenance = !TextUtils.isEmpty(initializeData.initialize().maintenance().store().google()) && initializeData.initialize().maintenance().store().google().equals("1");
                    break;
                case ONE:
                    isMaintenance = !TextUtils.isEmpty(initializeData.initialize().maintenance().store().one()) && initializeData.initialize().maintenance().store().one().equals("1");
                    break;
                case GALAXY:
                    isMaintenance = !TextUtils.isEmpty(initializeData.initialize().maintenance().store().galaxy()) && initializeData.initialize().maintenance().store().galaxy().equals("1");
                    break;
            }

            if (isMaintenance) {

                // The message is chosen in this order: the entry whose lang equals the persisted
                // language, then the first entry flagged default, then the built-in maintenance
                // text.
                String language = LorreRelLocale.getPersistedData(applicationContext, Locale.getDefault()).getLanguage();
                LorreRelLog.d("language - " + language);
                String message = "";
                for (InitializeQuery.Message _message : initializeData.initialize().maintenance().message()) {
                    if (_message.lang().equals(language)) {
                        message = _message.value();
                        break;
                    }
                }

                if (TextUtils.isEmpty(message)) {
                    for (InitializeQuery.Message _message : initializeData.initialize().maintenance().message()) {
                        if (_message != null && _message.default_() != null) {
                            if (_message.default_()) {
                                message = _message.value();
                                break;
                            }
                        }
                    }
                }

                if (TextUtils.isEmpty(message)) {
                    message = LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.maintenance_default_msg);
                }

                LorreRelAppStatus lorreRelAppStatus = new LorreRelAppStatus(message, initializeData.initialize().maintenance().url());

                statusListener.onMainternance(lorreRelAppStatus);
                return;
            }

        }

        if (initializeData.initialize().update() != null) {

            boolean isUpdate = false;

            // Update info with a store id of another store is ignored.
            String storeId = initializeData.initialize().update().store_id();
            // A null store id means no update, and an empty one applies to every store.
            if (storeId == null) {
                return;
            } else if (storeId.equals("")) {
                isUpdate = true;
            } else if (LorreRelStoreType.findByName(storeId) == store) {
                isUpdate = true;
            }
            if (!isUpdate) return;

            // The popup text is the update_popup_message resource formatted with the server's
            // version name.
            final String message = String.format(LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.update_popup_message), initializeData.initialize().update().version());

            // -1 marks a version code that could not be parsed, including a missing one.
            int nativeVersionCode = -1;
            int serverVersionCode = -1;
            try {
                nativeVersionCode = Integer.parseInt(deviceInfo.getAppVersionCode());
            } catch (Exception e) {
                LorreRelLog.e("deviceInfo.getAppVersionCode() is wrong!", e);
            }

            try {
                serverVersionCode = Integer.parseInt(initializeData.initialize().update().version_code());
            } catch (Exception e) {
                LorreRelLog.e("initializeData.initialize().update().version_code() is wrong!", e);
            }

            boolean isForce = true; //Default is force update
            try {
                isForce = initializeData.initialize().update().is_force();
            } catch (Exception e) {
                LorreRelLog.e("initializeData.initialize().update().is_force() is wrong!", e);
            }


            // Without both codes, any difference in version names triggers an update, so an app at
            // 1.2.1 is also asked to update when the server says 1.2.0. With both codes, only a
            // lower app code triggers one, such as 41 against 42.
            if (nativeVersionCode == -1 || serverVersionCode == -1) {
                //If the code is empty, check the name.
                if (!deviceInfo.getAppVersion().equals(initializeData.initialize().update().version())) {
                    LorreRelLog.d("check version name");
                    LorreRelAppStatus lorreRelAppStatus = new LorreRelAppStatus(
                            message,
                            deviceInfo.getAppVersion(), initializeData.initialize().update().version(),
                            nativeVersionCode, serverVersionCode,
                            isForce);

                    statusListener.onNeedUpdate(lorreRelAppStatus);
                }
            } else {
                LorreRelLog.d("check version code");
                if (nativeVersionCode < serverVersionCode) {
                    LorreRelAppStatus lorreRelAppStatus = new LorreRelAppStatus(
                            message,
                            deviceInfo.getAppVersion(), initializeData.initialize().update().version(),
                            nativeVersionCode, serverVersionCode,
                            isForce);

                    statusListener.onNeedUpdate(lorreRelAppStatus);
                }
            }
        }
    }

    /**
     * Queries maintenance and update state afresh through executeRequest and reports to the given
     * listener. The listener receives onMainternance, onNeedUpdate, onSuccess when neither
     * applies, or onFailure for a not-ready SDK (code 1) or a network error.
     */
    public void checkAppStatus(final @NonNull LorreRelAppStatusResultListener statusListener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LorreRelLog.v("checkAppStatus - " + statusListener);

                if (!LorreRel.getInstance().isReady()) {
                    statusListener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                    return;
                }

                if (statusListener == null) {
                    LorreRelLog.w("statusListener is null. ignored!");
                    return;
                }

                LorreRel.this.graphQLRequest.checkAppStatus(LorreRel.this.projectId, store.name().toLowerCase(), new LorreRelNetworkListener<CheckAppStatusQuery.Data>() {


                    @Override
                    public void onSuccess(CheckAppStatusQuery.Data data) {
                        // Applies the same rules as internalCheckAppStatus to this query's
                        // maintenance and update data. Here each report returns, so onSuccess is
                        // reached only when nothing was found.
                        if (data.maintenanceApp() != null && data.maintenanceApp().store() != null) {


                            boolean isMaintenance = false;
                            switch (store) {
                                case GOOGLE:
                                    isMaintenance = !TextUtils.isEmpty(data.maintenanceApp().store().google()) && data.maintenanceApp().store().google().equals("1");
                                    break;
                                case ONE:
                                    isMaintenance = !TextUtils.isEmpty(data.maintenanceApp().store().one()) && data.maintenanceApp().store().one().equals("1");
                                    break;
                                case GALAXY:
                                    isMaintenance = !TextUtils.isEmpty(data.maintenanceApp().store().galaxy()) && data.maintenanceApp().store().galaxy().equals("1");
                                    break;
                            }

                            if (isMaintenance) {

                                String language = LorreRelLocale.getPersistedData(applicationContext, Locale.getDefault()).getLanguage();
                                LorreRelLog.d("language - " + language);
                                String message = "";
                                for (CheckAppStatusQuery.Message _message : data.maintenanceApp().message()) {
                                    if (_message.lang().equals(language)) {
                                        message = _message.value();
                                        break;
                                    }
                                }

                                if (TextUtils.isEmpty(message)) {
                                    for (CheckAppStatusQuery.Message _message : data.maintenanceApp().message()) {
                                        if (_message != null && _message.default_() != null) {
                                            if (_message.default_()) {
                                                message = _message.value();
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (TextUtils.isEmpty(message)) {
                                    message = LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.maintenance_default_msg);
                                }

                                LorreRelAppStatus lorreRelAppStatus = new LorreRelAppStatus(message, data.maintenanceApp().url());


                                statusListener.onMainternance(lorreRelAppStatus);
                                return;
                            }

                        }

                        if (data.updateApp() != null) {

                            boolean isUpdate = false;

                            // Update info with a store id of another store is ignored.
                            String storeId = data.updateApp().store_id();
                            // A null store id skips the update check and falls through to
                            // onSuccess.
                            if (storeId != null) {
                                if (storeId.equals("")) {
                                    isUpdate = true;
                                } else if (LorreRelStoreType.findByName(storeId) == store) {
                                    isUpdate = true;
                                }
                            }

                            if (isUpdate) {
                                final String message = String.format(LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.update_popup_message), data.updateApp().version());

                                int nativeVersionCode = -1;
                                int serverVersionCode = -1;
                                try {
                                    nativeVersionCode = Integer.parseInt(deviceInfo.getAppVersionCode());
                                } catch (Exception e) {
                                    LorreRelLog.e("deviceInfo.getAppVersionCode() is wrong!", e);
                                }

                                try {
                                    serverVersionCode = Integer.parseInt(data.updateApp().version_code());
                                } catch (Exception e) {
                                    LorreRelLog.e("initializeData.initialize().update().version_code() is wrong!", e);
                                }

                                boolean isForce = true; //Default is force update
                                try {
                                    isForce = data.updateApp().is_force();
                                } catch (Exception e) {
                                    LorreRelLog.e("initializeData.initialize().update().is_force() is wrong!", e);
                                }


                                if (nativeVersionCode == -1 || serverVersionCode == -1) {
                                    //If the code is empty, check the name.
                                    if (!deviceInfo.getAppVersion().equals(data.updateApp().version())) {
                                        LorreRelLog.d("check version name");
                                        LorreRelAppStatus lorreRelAppStatus = new LorreRelAppStatus(
                                                message,
                                                deviceInfo.getAppVersion(), data.updateApp().version(),
                                                nativeVersionCode, serverVersionCode,
                                                isForce);

                                        statusListener.onNeedUpdate(lorreRelAppStatus);
                                        return;
                                    }
                                } else {
                                    LorreRelLog.d("check version code");
                                    if (nativeVersionCode < serverVersionCode) {
                                        LorreRelAppStatus lorreRelAppStatus = new LorreRelAppStatus(
                                                message,
                                                deviceInfo.getAppVersion(), data.updateApp().version(),
                                                nativeVersionCode, serverVersionCode,
                                                isForce);

                                        statusListener.onNeedUpdate(lorreRelAppStatus);
                                        return;
                                    }
                                }
                            }
                        }

                        statusListener.onSuccess();
                    }


                    @Override
                    public void onFailure(LorreRelError lorreRelError) {
                        LorreRelLog.w(lorreRelError.toString());
                        statusListener.onFailure(lorreRelError);
                    }
                });
            }
        };

        getInstance().executeRequest(r);
    }

    /**
     * Builds a non-cancelable dialog for a status, with a close button that calls onClose.
     * Maintenance with a URL adds a detail button; an update adds a store button and, when not
     * forced, a later button. Any exception while building shows the message as a toast instead.
     */
    public void showAppStatusPopup(@NonNull final Activity _activity, @NonNull final LorreRelAppStatus _status, @NonNull final LorreRelAppCloseListener _appCloseListener) {
        LorreRelLog.v("showAppStatusPopup - " + _status.toString());

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

            builder.setCancelable(false);
            builder.setMessage(_status.getMessage());
            builder.setNegativeButton(
                    LorreRelUtils.getStringByRes(R.string.maintenance_close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (_appCloseListener != null)
                                _appCloseListener.onClose();
                        }
                    });

            switch (_status.getType()) {
                case MAINTENANCE:
                    if (!TextUtils.isEmpty(_status.getUrl())) {
                        builder.setPositiveButton(
                                LorreRelUtils.getStringByRes(R.string.maintenance_detail),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The detail URL opens in a viewer, and onClose runs
                                            // even if that fails.
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_status.getUrl()));
                                            _activity.startActivity(i);
                                        } catch (Exception e) {
                                            LorreRelLog.e("maintenance detail url error", e);
                                        }
                                        if (_appCloseListener != null)
                                            _appCloseListener.onClose();
                                    }
                                });
                    }
                    break;
                case NEEDUPDATE:
                    builder.setPositiveButton(
                            LorreRelUtils.getStringByRes(R.string.maintenance_store),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openAppStore(_activity);
                                    if (_appCloseListener != null)
                                        _appCloseListener.onClose();
                                }
                            });
                    // The next button exists only for optional updates. It passes the status
                    // payload to onNext and dismisses the dialog, so the app keeps running.
                    if (!_status.isForce()) {
                        builder.setNeutralButton(
                                LorreRelUtils.getStringByRes(R.string.maintenance_next),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (_appCloseListener != null)
                                            _appCloseListener.onNext(_status.getResultPayload());

                                        dialog.dismiss();
                                    }
                                });
                    }
                    break;
            }

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Toast.makeText(_activity, _status.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the store page for the current store using app ids from the initialize response. NONE
     * does nothing, and any exception is only printed.
     */
    public void openAppStore(Activity activity) {
        try {
            Intent intent;
            switch (store) {
                case ONE:

                    try {
                        // ONE first tries an explicit component with the product path passed as
                        // bytes, and falls back to a view intent on a product URI when that fails.
                        intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                        intent.setAction("COLLAB_ACTION");
                        intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + initializeData.initialize().project().app_id().one() + "/0").getBytes());
                        intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                        activity.startActivity(intent);

                    } catch (Exception e) {
                        try {

                            Uri uri = Uri.parse("onestore://common/product/" + initializeData.initialize().project().app_id().one());
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    break;
                case GOOGLE:
                    // GOOGLE and GALAXY open a product URI built from their app id in a new task.
                    Uri uri = Uri.parse("market://details?id=" + initializeData.initialize().project().app_id().google());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                case GALAXY:
                    uri = Uri.parse("samsungapps://ProductDetail/" + initializeData.initialize().project().app_id().galaxy());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @UiThread
    public void showWebView(final Activity _activity, final String _url) {
        showWebView(_activity, _url, LorreRelWebViewDialog.TYPE.NORMAL);
    }

    @UiThread
    public void showWebView(final Activity _activity, final String _url, boolean _backKey) {
        // true maps to NORMALWITHBACK and false to NORMAL.
        showWebView(_activity, _url, _backKey ? LorreRelWebViewDialog.TYPE.NORMALWITHBACK : LorreRelWebViewDialog.TYPE.NORMAL);
    }

    @UiThread
    void showWebView(final Activity _activity, final String _url, LorreRelWebViewDialog.TYPE type) {

        LorreRelLog.v("showWebView - " + _url);
        LorreRelUtils.runningOnUiThread();

        // Only one web view dialog is shown at a time; a request made while one is showing is
        // dropped, not queued.
        if (webViewDialog != null && webViewDialog.isShowing()) {
            LorreRelLog.i("showWebView is Showing");
            return;
        }

        // The new dialog replaces the field, so later image chooser results go to it.
        webViewDialog = new LorreRelWebViewDialog(_activity, projectId, store.name().toLowerCase(), type, _url);
        webViewDialog.show();
    }

    @UiThread
    public void showNoticeWebView(final Activity _activity) {
        // Shows the notice page at most once a day. A count above zero opens it, zero shows
        // nothing, and a failed count still opens it. It needs the cached domain; without one only
        // a warning is logged.
        LorreRelLog.v("showNoticeWebView");
        LorreRelUtils.runningOnUiThread();

        if (webViewDialog != null && webViewDialog.isShowing()) {
            LorreRelLog.i("showWebView is Showing");
            return;
        }

        if (!isNoticeShow()) {
            LorreRelLog.w("It will be ignored within a day.");
            return;
        }

        graphQLRequest.getNoticeCount(projectId, store.name().toLowerCase(), new LorreRelNetworkListener<NoticeCountQuery.Data>() {
            @Override
            public void onSuccess(NoticeCountQuery.Data data) {
                if (data.noticeApp().totalCount() > 0) {
                    String api_url = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");
                    if (!TextUtils.isEmpty(api_url)) {
                        webViewDialog = new LorreRelWebViewDialog(_activity, projectId, store.name().toLowerCase(), LorreRelWebViewDialog.TYPE.INTRO, api_url + "/notice" + LorreRelUtils.getWebviewParams(projectId, store.name().toLowerCase()));
                        webViewDialog.show();
                    } else {
                        LorreRelLog.w("domain url was wrong. " + api_url);
                    }
                }
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                String api_url = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");
                if (!TextUtils.isEmpty(api_url)) {
                    webViewDialog = new LorreRelWebViewDialog(_activity, projectId, store.name().toLowerCase(), LorreRelWebViewDialog.TYPE.INTRO, api_url + "/notice" + LorreRelUtils.getWebviewParams(projectId, store.name().toLowerCase()));
                    webViewDialog.show();
                } else {
                    LorreRelLog.w("domain url was wrong. " + api_url);
                }
            }
        });
    }

    @UiThread
    public void showCSWebView(final Activity _activity) {
        LorreRelLog.v("showCSWebView");
        LorreRelUtils.runningOnUiThread();

        if (webViewDialog != null && webViewDialog.isShowing()) {
            LorreRelLog.i("showWebView is Showing");
            return;
        }

        // The URL order matches the pay page: the dash resource with the ncp project id, else the
        // cached domain on port 8080, else no dialog.
        String url = "";
        final String lorrerel_dash_url = applicationContext.getResources().getString(R.string.lorrerel_dash_url);

        if (!TextUtils.isEmpty(lorrerel_dash_url)) {
            url = lorrerel_dash_url +
                    "/" + ncpProjectId +
                    "/cs/question" +
                    LorreRelUtils.getWebviewParams(projectId, store.name().toLowerCase());
        } else {
            String api_url = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");
            if (!TextUtils.isEmpty(api_url)) {
                url = api_url + ":8080/cs/question" + LorreRelUtils.getWebviewParams(projectId, store.name().toLowerCase());
            }

        }

        if (!TextUtils.isEmpty(url)) {
            webViewDialog = new LorreRelWebViewDialog(_activity, projectId, store.name().toLowerCase(), LorreRelWebViewDialog.TYPE.NORMAL, url);
            webViewDialog.show();
        } else {
            LorreRelLog.w("domain url was wrong. " + url);
        }
    }

    private boolean isNoticeShow() {
        // Compares whole UTC days since the epoch. A stored day 100 blocks the rest of day 100 and
        // allows again from day 101, and the default 0 lets the first call through.
        return ((System.currentTimeMillis() / 1000) / 60 / 60 / 24) - LorreRelSharedPref.get(getApplicationContext(), "name_gamepotdevice", "key_intro_check_oneday", 0l) >= 1;
    }

    public int sendLocalPush(LorreRelLocalPushBuilder _builder) {
        LorreRelLocalAlarm localAlarm = new LorreRelLocalAlarm();
        // The returned id is what cancelLocalPush needs to cancel this alarm.
        localAlarm.registerRelativeTime(_builder);

        return localAlarm.getId();
    }

    public void cancelLocalPush(Activity _activity, int _uid) {
        // Defaults the receiver class to LorreRelLocalReceiver.
        cancelLocalPush(_activity, _uid, LorreRelLocalReceiver.class);
    }

    public void cancelLocalPush(Activity _activity, int _uid, Class<?> _cls) {
        LorreRelLocalAlarm localAlarm = new LorreRelLocalAlarm();
        localAlarm.cancel(_activity, _uid, _cls);
    }

    @UiThread
    public void showAgreeDialog(@NonNull final Activity _activity, final @NonNull LorreRelListener<LorreRelAgreeInfo> _l) {
        // Uses a fresh LorreRelAgreeBuilder with its defaults.
        showAgreeDialog(_activity, new LorreRelAgreeBuilder(), _l);
    }

    @UiThread
    public void showAgreeDialog(@NonNull final Activity _activity, @NonNull final LorreRelAgreeBuilder _builder, final @NonNull LorreRelListener<LorreRelAgreeInfo> _l) {
        LorreRelLog.v("showAgreeDialog");

        LorreRelAgreeDialog lorreRelAgreeDialog = new LorreRelAgreeDialog(_activity, projectId, store, _builder, _l);
        lorreRelAgreeDialog.show();
    }

    public void safetyToast(final String message) {
        // Toasts only on the main thread; other threads just get the log, so setup messages from a
        // background thread are not shown on screen.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            Toast.makeText(getInstance().getApplicationContext(), message, Toast.LENGTH_LONG).show();
            LorreRelLog.w(message);
        } else {
            LorreRelLog.w(message);
        }

    }

    @UiThread
    public void showFaq(Activity activity) {
        LorreRelLog.v("showFaq");
        LorreRelUtils.runningOnUiThread();

        String url = "";
        // Uses the same base URL rules as showCSWebView with the faq path. The page opens through
        // showWebView, so it is skipped while another web view is showing.
        final String lorrerel_dash_url = applicationContext.getResources().getString(R.string.lorrerel_dash_url);

        if (!TextUtils.isEmpty(lorrerel_dash_url)) {
            url = lorrerel_dash_url +
                    "/" + ncpProjectId +
                    "/cs/faq" +
                    LorreRelUtils.getWebviewParams(projectId, store.name().toLowerCase());
        } else {
            String api_url = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");
            if (!TextUtils.isEmpty(api_url)) {
                url = api_url + ":8080/cs/faq" + LorreRelUtils.getWebviewParams(projectId, store.name().toLowerCase());
            }

        }

        if (!TextUtils.isEmpty(url)) {
            getInstance().showWebView(activity, url);
        } else {
            LorreRelLog.w("domain url was wrong. " + url);
        }
    }

    @UiThread
    public void showTerms(Activity activity) {
        LorreRelLog.v("showTerms");
        LorreRelUtils.runningOnUiThread();

        String url = "";
        // Same base URL rules with the terms path, opened through showWebView.
        final String lorrerel_dash_url = applicationContext.getResources().getString(R.string.lorrerel_dash_url);

        if (!TextUtils.isEmpty(lorrerel_dash_url)) {
            url = lorrerel_dash_url +
                    "/" + ncpProjectId +
                    "/policy/terms" +
                    LorreRelUtils.getWebviewParams(projectId, store.name().toLowerCase());
        } else {
            String api_url = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");
            if (!TextUtils.isEmpty(api_url)) {
                url = api_url + ":8080/policy/terms" + LorreRelUtils.getWebviewParams(projectId, store.name().toLowerCase());
            }

        }

        if (!TextUtils.isEmpty(url)) {
            getInstance().showWebView(activity, url);
        } else {
            LorreRelLog.w("domain url was wrong. " + url);
        }
    }

    @UiThread
    public void showPrivacy(Activity activity) {
        LorreRelLog.v("showPrivacy");
        LorreRelUtils.runningOnUiThread();

        String url = "";
        // Same base URL rules with the privacy path, opened through showWebView.
        final String lorrerel_dash_url = applicationContext.getResources().getString(R.string.lorrerel_dash_url);

        if (!TextUtils.isEmpty(lorrerel_dash_url)) {
            url = lorrerel_dash_url +
                    "/" + ncpProjectId +
                    "/policy/privacy" +
                    LorreRelUtils.getWebviewParams(projectId, store.name().toLowerCase());
        } else {
            String api_url = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");
            if (!TextUtils.isEmpty(api_url)) {
                url = api_url + ":8080/policy/privacy" + LorreRelUtils.getWebviewParams(projectId, store.name().toLowerCase());
            }

        }

        if (!TextUtils.isEmpty(url)) {
            getInstance().showWebView(activity, url);
        } else {
            LorreRelLog.w("domain url was wrong. " + url);
        }
    }

    @UiThread
    public void showNotice(@NonNull Activity activity, @Nullable LorreRelNoticeDialog.onSchemeListener listener) {
        // Defaults to the once-a-day limit.
        showNotice(activity, true, listener);
    }

    @UiThread
    public void showNotice(@NonNull final Activity activity, final boolean isSupportOneday, @Nullable final LorreRelNoticeDialog.onSchemeListener listener) {
        LorreRelLog.v("showNotice");
        LorreRelUtils.runningOnUiThread();

        // The daily limit applies only when isSupportOneday is true.
        if (isSupportOneday && !isNoticeShow()) {
            LorreRelLog.w("It will be ignored within a day.");
            return;
        }

        graphQLRequest.getNoticeCount(projectId, store.name().toLowerCase(), new LorreRelNetworkListener<NoticeCountQuery.Data>() {
            @Override
            public void onSuccess(NoticeCountQuery.Data data) {

                // The dialog opens only for a positive count. A failed count is just logged,
                // unlike showNoticeWebView, which opens its page anyway.
                if (data != null && data.noticeApp() != null && data.noticeApp().totalCount() > 0) {
                    LorreRelNoticeDialog lorreRelNoticeDialog = new LorreRelNoticeDialog(activity, data.noticeApp(), isSupportOneday, listener);
                    lorreRelNoticeDialog.show();
                } else {
                    LorreRelLog.i("There is nothing to show.");
                }
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                LorreRelLog.w(lorreRelError.getMessage());
            }
        });
    }
}

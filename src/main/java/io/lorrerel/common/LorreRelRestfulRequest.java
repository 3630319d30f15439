package io.lorrerel.common;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * JSON requests to one base URL over okhttp. The answer body reaches the listener on the main
 * thread; a non-2xx answer becomes onFailure with the HTTP status as code, an I/O error onFailure
 * with code 3001. When asked for, the signed-in LorreRel token is sent as a bearer token.
 */
public class LorreRelRestfulRequest {

    /**
     * Every body is sent as UTF-8 JSON, so post and delete bodies must be JSON text.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    // One client for every request, so connections and threads are shared.
    private static final OkHttpClient client = new OkHttpClient();

    private final String baseUrl;
    private final boolean useLorreRelToken;

    public LorreRelRestfulRequest(String baseUrl, boolean useLorreRelToken) {
        this.baseUrl = baseUrl;
        this.useLorreRelToken = useLorreRelToken;
    }

    /**
     * A GET carries no body; the body argument is ignored.
     */
    public void get(String path, String body, LorreRelListener<String> listener) {
        // okhttp throws IllegalArgumentException for a GET with a body, so null is passed whatever
        // the caller gave.
        request(path, "GET", null, listener);
    }

    public void post(String path, String body, LorreRelListener<String> listener) {
        request(path, "POST", body, listener);
    }

    public void delete(String path, String body, LorreRelListener<String> listener) {
        request(path, "DELETE", body, listener);
    }

    /**
     * Hook for extra headers of each request, called after the token header is set.
     */
    protected void appendHeader(Request.Builder builder, String path, String method) {
    }

    private void request(String path, final String method, String body, final LorreRelListener<String> listener) {
        LorreRelLog.d("request - " + method + " " + baseUrl + path);

        Request.Builder builder = new Request.Builder().url(baseUrl + path);
        // The header is sent only when this instance asked for it and a member is signed in;
        // otherwise the request goes without Authorization.
        if (useLorreRelToken && LorreRel.getInstance().isSigned())
            builder.addHeader("Authorization", "Bearer " + LorreRel.getInstance().getToken());
        // addHeader appends rather than replaces, so a subclass that adds Authorization again
        // sends two of them.
        appendHeader(builder, path, method);
        // okhttp throws IllegalArgumentException at once for a POST without a body, so post needs
        // a non-null body. A DELETE may go without one.
        builder.method(method, body == null ? null : RequestBody.create(JSON, body));

        // okhttp runs these callbacks on its own threads, which is why every result goes through
        // deliver.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LorreRelLog.w("request failed - " + method + " " + call.request().url() + " " + e);
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null on.
                deliver(listener, null, new LorreRelError(3001, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result;
                // Closing the body returns the connection to okhttp's pool. string() reads the
                // whole body into memory.
                try (ResponseBody responseBody = response.body()) {
                    result = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    // A body that cannot be read is reported like a network error, with code 3001.
                    onFailure(call, e);
                    return;
                }

                if (response.isSuccessful()) {
                    deliver(listener, result, null);
                } else {
                    LorreRelLog.w("request answered " + response.code() + " - " + method + " " + call.request().url());
                    // The body becomes the error message when there is one; otherwise the HTTP
                    // reason phrase is used.
                    deliver(listener, null, new LorreRelError(response.code(), result.isEmpty() ? response.message() : result));
                }
            }
        });
    }

    private static void deliver(final LorreRelListener<String> listener, final String result, final LorreRelError error) {
        // This posts to the main looper, so the listener always runs on the main thread, even when
        // the request was made from another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null)
                    listener.onSuccess(result);
                else
                    listener.onFailure(error);
            }
        });
    }
}

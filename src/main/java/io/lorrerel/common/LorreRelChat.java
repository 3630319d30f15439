package io.lorrerel.common;

import android.text.TextUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The session's connection to the socket address that the license server gave, naming the project
 * and store. LorreRel calls setup after each sign-in where the project enables concurrent users;
 * each setup replaces the previous connection.
 */
public class LorreRelChat {
    /**
     * Created eagerly, so every caller shares one connection field.
     */
    private static final LorreRelChat ourInstance = new LorreRelChat();

    private final OkHttpClient client = new OkHttpClient();
    private WebSocket socket;

    private LorreRelChat() {
    }

    public static LorreRelChat getInstance() {
        return ourInstance;
    }

    public void setup(String _projectId, String _store, String _socketUrl) {
        LorreRelLog.v("chat setup - " + _projectId + ", " + _store + ", " + _socketUrl);
        // Closing first means an empty address also ends the previous session's connection. 1000
        // is the WebSocket normal-closure code.
        if (socket != null)
            socket.close(1000, null);
        if (TextUtils.isEmpty(_socketUrl)) {
            LorreRelLog.w("chat socket url is empty. so chat is not used.");
            return;
        }

        try {
            // Request.Builder accepts ws:// and wss:// addresses; HttpUrl.parse alone does not.
            HttpUrl url = new Request.Builder().url(_socketUrl).build().url().newBuilder()
                    .addQueryParameter("projectId", _projectId)
                    .addQueryParameter("store", _store)
                    .build();
            // The listener only logs failures. Messages from the server are not handled here.
            socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    LorreRelLog.w("chat connection failed - " + t);
                }
            });
        } catch (Exception e) {
            // A malformed address lands here, and no new connection is opened.
            LorreRelLog.e("chat setup error", e);
        }
    }
}

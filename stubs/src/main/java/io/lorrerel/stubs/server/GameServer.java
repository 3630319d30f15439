package io.lorrerel.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the LorreRel game server (not the real service): one loopback HTTP server on
 * 127.0.0.1, holding its state in memory from a JSON seed.
 *
 * API for tests and the example:
 * <pre>
 *   GameServer server = GameServer.start(18765, null);   // port; seed file path, null = default seed
 *   ...
 *   server.members();      // members created (id, store, channel, push/night/ad, fields set by setMember)
 *   server.purchases();    // createPurchase inputs with id and member_id
 *   server.couponsUsed();  // accepted coupons: code, member_id, store, userData
 *   server.logs();         // JSON bodies posted to /log
 *   server.stop();
 * </pre>
 * The views are copies taken at the call. start() stops a server that this class started before.
 * The default seed is the classpath resource /lorrerel-seed.json.
 *
 * Seed: project {id, hash_key, sendbox, ccu_enable, public_key {google, one, galaxy},
 * app_id {google, one, galaxy}, ncp {objectstorage_access_key, objectstorage_secret_key,
 * sens_push_service_id}, ncp_project_id}; items {store: [{store_item_id, name, type, prices
 * [{currency, price, printPrice}]}]}; config [{key, value}]; maintenance {store {google, one,
 * galaxy: "1" = on}, url, message [{lang, value, default}]}; update {store_id (null = off, "" = every
 * store), version, version_code, is_force}; notices [{img_url, url, scheme}] (a value starting with
 * '/' is served here); coupons [code].
 *
 * Endpoints:
 *   POST /graphql         {operationName, query, variables}; the Authorization bearer token names the
 *                         signed-in member; answers {data} or {errors: [{message, extensions {code}}]}
 *                         (codes in GameState).
 *   GET  /license/config  licence server: always refuses (403).
 *   POST /log             keeps the JSON body.
 *   GET  /dash/..., /notice  a small HTML page; /dash/{ncp project id}/pay is the third-party pay
 *                         page: it shows the product and offers only window.LorreRelPay.onFailure(code,
 *                         message) and onClose(), as nobody pays here.
 *   GET  /img/{name}.png  a solid-colour PNG, the colour taken from the name.
 */
public class GameServer {

    private static GameServer last;

    private final HttpServer server;
    private final GameState state;

    private GameServer(int port, JSONObject seed) throws IOException {
        state = new GameState(seed, "http://127.0.0.1:" + port);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized GameServer start(int port, String seedFile) {
        if (last != null) last.stop();
        try {
            last = new GameServer(port, new JSONObject(readSeed(seedFile)));
            return last;
        } catch (Exception e) {
            throw new IllegalStateException("server did not start - " + seedFile, e);
        }
    }

    public void stop() {
        server.stop(0);
        synchronized (GameServer.class) {
            if (last == this) last = null;
        }
    }

    public List<JSONObject> members() {
        return copy(state.members.values());
    }

    public List<JSONObject> purchases() {
        return copy(state.purchases);
    }

    public List<JSONObject> couponsUsed() {
        return copy(state.couponsUsed);
    }

    public List<JSONObject> logs() {
        return copy(state.logs);
    }

    /** The seed's items of that store (google, one or galaxy). */
    public List<JSONObject> items(String store) {
        return copy(state.items(store));
    }

    private List<JSONObject> copy(Collection<JSONObject> source) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (state) {
            for (JSONObject json : source) {
                try {
                    list.add(new JSONObject(json.toString()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    private static String readSeed(String seedFile) throws IOException {
        try (InputStream input = seedFile == null ? GameServer.class.getResourceAsStream("/lorrerel-seed.json") : new FileInputStream(seedFile)) {
            return new String(readAll(input), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/graphql") && method.equals("POST")) {
                graphql(exchange);
            } else if (path.equals("/license/config")) {
                send(exchange, 403, "application/json", "{\"message\":\"licence refused\"}");
            } else if (path.equals("/log") && method.equals("POST")) {
                JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                synchronized (state) {
                    state.logs.add(body);
                }
                send(exchange, 200, "application/json", "{\"result\":\"ok\"}");
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(600, 300, path.hashCode() & 0x7f7f7f | 0x404040));
            } else if (path.startsWith("/dash/") || path.equals("/notice")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path, exchange.getRequestURI().getRawQuery()));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private void graphql(HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        JSONObject variables = request.optJSONObject("variables");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;

        JSONObject answer;
        try {
            answer = GameState.obj("data", state.execute(request.optString("operationName"), variables == null ? new JSONObject() : variables, token));
        } catch (GameState.Error e) {
            answer = GameState.obj("data", null, "errors", new org.json.JSONArray().put(
                    GameState.obj("message", e.getMessage(), "extensions", GameState.obj("code", e.code))));
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private String page(String path, String rawQuery) throws Exception {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>LorreRel</title></head><body>")
                .append("<h1>").append(escape(path)).append("</h1>");
        if (path.endsWith("/pay")) {
            JSONObject query = new JSONObject();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            JSONObject item = state.item(query.optString("storeid"), query.optString("productid"));
            JSONObject price = item == null ? null : item.optJSONArray("prices").optJSONObject(0);
            html.append("<p>").append(escape(price == null ? "" : item.optString("name") + " " + price.optString("price") + " " + price.optString("currency"))).append("</p>")
                    .append("<button onclick=\"LorreRelPay.onFailure(5003, 'payment declined')\">Decline</button>")
                    .append("<button onclick=\"LorreRelPay.onClose()\">Close</button>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * An RGB PNG of one colour.
     */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        new DataOutputStream(header).writeInt(width);
        new DataOutputStream(header).writeInt(height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", idat.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}

package io.lorrerel.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the LorreRel game server's data (not the real service): answers each GraphQL
 * operation the SDK sends from the seed and from what it received since start. Error codes: 400
 * unknown operation, 401 no valid sign-in token, 404 unknown project / coupon / linking, 406 unknown
 * member, 409 account already linked.
 */
final class GameState {

    static final class Error extends Exception {
        final int code;

        Error(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final JSONObject seed;
    private final String baseUrl;
    private final String projectId;

    final Map<String, JSONObject> members = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JSONObject> linkings = new ArrayList<>();
    final List<JSONObject> purchases = new ArrayList<>();
    final List<JSONObject> couponsUsed = new ArrayList<>();
    final List<JSONObject> logs = new ArrayList<>();
    private int nextId = 1;

    GameState(JSONObject seed, String baseUrl) {
        this.seed = seed;
        this.baseUrl = baseUrl;
        this.projectId = seed.optJSONObject("project").optString("id");
    }

    /**
     * Data of one operation; the selection set is not read, each operation answers all its fields.
     */
    synchronized JSONObject execute(String operation, JSONObject v, String token) throws Error, JSONException {
        JSONObject input = v.optJSONObject("input");
        String project = v.has("projectId") ? v.optString("projectId") : input == null ? null : input.optString("projectId", null);
        if (project != null && !projectId.equals(project))
            throw new Error(404, "unknown project " + project);

        JSONObject p = seed.getJSONObject("project");
        switch (operation) {
            case "initialize": {
                JSONObject itemlist = new JSONObject();
                JSONObject items = seed.optJSONObject("items");
                for (Iterator<String> stores = items.keys(); stores.hasNext(); ) {
                    String store = stores.next();
                    JSONArray list = new JSONArray();
                    JSONArray storeItems = items.getJSONArray(store);
                    for (int i = 0; i < storeItems.length(); i++)
                        list.put(obj("store_item_id", storeItems.getJSONObject(i).optString("store_item_id")));
                    itemlist.put(store, list);
                }
                return obj("initialize", obj("sendbox", p.optBoolean("sendbox"),
                        "project", obj("hash_key", p.opt("hash_key"), "public_key", p.opt("public_key"), "app_id", p.opt("app_id"), "ncp", p.opt("ncp")),
                        "itemlist", itemlist, "config", seed.opt("config"),
                        "maintenance", seed.opt("maintenance"), "update", seed.opt("update")));
            }
            case "checkAppStatus":
                return obj("maintenanceApp", seed.opt("maintenance"), "updateApp", seed.opt("update"));
            case "ccuEnable":
                return obj("project", obj("ccu_enable", p.opt("ccu_enable")));
            case "ncpProjectId":
                return obj("project", obj("ncp_project_id", p.opt("ncp_project_id")));
            case "createMember": {
                String id = String.valueOf(nextId++);
                members.put(id, obj("id", id, "store", v.opt("store"), "push", true, "night", false, "ad", false));
                return obj("createMember", obj("member", obj("id", globalId("Member", id))));
            }
            case "signIn": {
                JSONObject member = members.get(v.optString("memberId"));
                if (member == null) throw new Error(406, "member not found");
                String newToken = UUID.randomUUID().toString();
                tokens.put(newToken, member.getString("id"));
                member.put("channel", v.opt("channel"));
                return obj("signIn", obj("token", newToken, "member", flags(member)));
            }
            case "signOut":
            case "deleteMember": {
                JSONObject member = signed(token);
                if (!member.getString("id").equals(v.optString("memberId"))) throw new Error(401, "token of another member");
                tokens.values().removeIf(member.getString("id")::equals);
                if (operation.equals("deleteMember")) {
                    members.remove(member.getString("id"));
                    linkings.removeIf(l -> l.optString("member_id").equals(member.optString("id")));
                }
                return obj(operation, true);
            }
            case "setMember": {
                JSONObject member = signed(token);
                for (Iterator<String> keys = input.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    member.put(key, input.get(key));
                }
                return obj("setMember", obj("member", flags(member)));
            }
            case "linkingByUser":
                for (JSONObject linking : linkings)
                    if (linking.optString("username").equals(v.optString("username")) && linking.optString("provider").equals(v.optString("provider")))
                        return obj("linkingByUser", obj("member_id", obj("id", globalId("Member", linking.getString("member_id")))));
                return obj("linkingByUser", null);
            case "linkings": {
                JSONObject member = signed(token);
                JSONArray edges = new JSONArray();
                for (JSONObject linking : linkings)
                    if (linking.optString("member_id").equals(member.optString("id")))
                        edges.put(obj("node", obj("id", linking.get("id"), "provider", linking.get("provider"))));
                return obj("linkings", obj("edges", edges));
            }
            case "createLinking": {
                JSONObject member = signed(token);
                for (JSONObject linking : linkings)
                    if (linking.optString("username").equals(v.optString("username")) && linking.optString("provider").equals(v.optString("provider")))
                        throw new Error(409, "account already linked");
                String id = "L" + nextId++;
                linkings.add(obj("id", id, "member_id", member.get("id"), "username", v.optString("username"), "provider", v.optString("provider")));
                return obj("createLinking", id);
            }
            case "deleteLinking": {
                JSONObject member = signed(token);
                for (JSONObject linking : linkings)
                    if (linking.optString("id").equals(v.optString("id")) && linking.optString("member_id").equals(member.optString("id"))) {
                        linkings.remove(linking);
                        return obj("deleteLinking", linking.get("id"));
                    }
                throw new Error(404, "linking not found");
            }
            case "items": {
                JSONArray edges = new JSONArray();
                JSONObject items = seed.optJSONObject("items");
                for (Iterator<String> stores = items.keys(); stores.hasNext(); ) {
                    String store = stores.next();
                    JSONArray storeItems = items.getJSONArray(store);
                    for (int i = 0; i < storeItems.length(); i++) {
                        JSONObject node = new JSONObject(storeItems.getJSONObject(i).toString()).put("store_id", store);
                        if (node.optString("type", "inapp").equals(v.optString("type")) && node.optString(v.optString("field")).equals(v.optString("value")))
                            edges.put(obj("node", node));
                    }
                }
                return obj("items", obj("edges", edges));
            }
            case "createPurchase": {
                JSONObject member = signed(token);
                String id = "P" + nextId++;
                purchases.add(new JSONObject(input.toString()).put("id", id).put("member_id", member.get("id")));
                return obj("createPurchase", id);
            }
            case "useCoupon": {
                JSONObject member = signed(token);
                JSONArray coupons = seed.optJSONArray("coupons");
                for (int i = 0; coupons != null && i < coupons.length(); i++)
                    if (coupons.getString(i).equals(v.optString("code"))) {
                        couponsUsed.add(obj("code", v.get("code"), "member_id", member.get("id"), "store", v.opt("store"), "userData", v.opt("userData")));
                        return obj("useCoupon", true);
                    }
                throw new Error(404, "coupon not found");
            }
            case "noticeApp": {
                JSONArray notices = seed.optJSONArray("notices");
                JSONArray edges = new JSONArray();
                for (int i = 0; notices != null && i < notices.length(); i++) {
                    JSONObject n = notices.getJSONObject(i);
                    edges.put(obj("node", obj("img_url", absolute(n.optString("img_url")), "url", absolute(n.optString("url")), "scheme", n.optString("scheme"))));
                }
                return obj("noticeApp", obj("totalCount", edges.length(), "edges", edges));
            }
            default:
                throw new Error(400, "unknown operation " + operation);
        }
    }

    /**
     * The seed's item of that store and product id, or null.
     */
    synchronized JSONObject item(String store, String productId) {
        for (JSONObject item : items(store))
            if (item.optString("store_item_id").equals(productId))
                return item;
        return null;
    }

    /**
     * The seed's items of that store.
     */
    synchronized List<JSONObject> items(String store) {
        JSONArray items = seed.optJSONObject("items").optJSONArray(store);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++)
            list.add(items.optJSONObject(i));
        return list;
    }

    private JSONObject signed(String token) throws Error {
        JSONObject member = token == null ? null : members.get(tokens.get(token));
        if (member == null) throw new Error(401, "not signed in");
        return member;
    }

    private static JSONObject flags(JSONObject member) throws JSONException {
        return obj("id", globalId("Member", member.getString("id")), "push", member.opt("push"), "night", member.opt("night"), "ad", member.opt("ad"));
    }

    /**
     * Base64 of "Type:id", the form of the server's global ids.
     */
    private static String globalId(String type, String id) {
        return Base64.getEncoder().encodeToString((type + ":" + id).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Seed paths that start with '/' are served by this server.
     */
    private String absolute(String url) {
        return url.startsWith("/") ? baseUrl + url : url;
    }

    static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2)
            json.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
        return json;
    }
}

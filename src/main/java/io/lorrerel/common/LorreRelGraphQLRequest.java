/*
 * Turns each SDK server call into one named GraphQL operation. Each public method picks the
 * operation name and its document, builds the variables with vars, and passes the constructor of
 * the operation's Data class as the parser. query wraps these in the request body, posts it
 * through the inherited post, and turns the answer into either parsed data or a LorreRelError. The
 * static readers at the end handle absent fields for the operation classes.
 */
package io.lorrerel.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * GraphQL client of the LorreRel server: each call posts its operation and variables to
 * {url}/graphql with the signed-in token and hands the listener the operation's Data on the main
 * thread. A GraphQL error becomes a LorreRelError with the server's code
 * (errors[0].extensions.code, 500 when absent); transport failures keep the codes of
 * LorreRelRestfulRequest.
 */
public class LorreRelGraphQLRequest extends LorreRelRestfulRequest {

    /**
     * Turns one JSON object of the answer into a typed value; each caller passes an operation's
     * Data constructor here, which fits because that constructor takes the JSONObject.
     */
    interface Parser<T> {
        T parse(JSONObject json);
    }

    public LorreRelGraphQLRequest(String url) {
        // The true flag is what makes every call here carry the signed-in token, while the licence
        // request takes that flag from its caller.
        super(url, true);
    }

    public void initialize(String projectId, String store, LorreRelNetworkListener<InitializeQuery.Data> l) {
        query("initialize", InitializeQuery.OPERATION, vars("projectId", projectId, "store", store), InitializeQuery.Data::new, l);
    }

    public void checkAppStatus(String projectId, String store, LorreRelNetworkListener<CheckAppStatusQuery.Data> l) {
        query("checkAppStatus", CheckAppStatusQuery.OPERATION, vars("projectId", projectId, "store", store), CheckAppStatusQuery.Data::new, l);
    }

    public void createMember(String projectId, String store, LorreRelNetworkListener<CreateMemberMutation.Data> l) {
        query("createMember", CreateMemberMutation.OPERATION, vars("projectId", projectId, "store", store), CreateMemberMutation.Data::new, l);
    }

    /**
     * Also sends the login channel and channel token that LorreRel stores just before signing in.
     */
    public void signIn(String projectId, String memberId, String store, LorreRelNetworkListener<SignInMutation.Data> l) {
        // The channel and channel token are read from the LorreRel instance at the moment of this
        // call, so a value stored later is not sent, and a null one goes out as JSON null through
        // vars.
        query("signIn", SignInMutation.OPERATION, vars("projectId", projectId, "memberId", memberId, "store", store,
                "channel", LorreRel.getInstance().getChannel(), "channelToken", LorreRel.getInstance().getChannelToken()), SignInMutation.Data::new, l);
    }

    public void signOut(String projectId, String memberId, String store, LorreRelNetworkListener<SignOutMutation.Data> l) {
        query("signOut", SignOutMutation.OPERATION, vars("projectId", projectId, "memberId", memberId, "store", store), SignOutMutation.Data::new, l);
    }

    public void deleteMember(String projectId, String memberId, String store, LorreRelNetworkListener<DeleteMemberMutation.Data> l) {
        query("deleteMember", DeleteMemberMutation.OPERATION, vars("projectId", projectId, "memberId", memberId, "store", store), DeleteMemberMutation.Data::new, l);
    }

    public void ccuEnable(String projectId, LorreRelNetworkListener<CCUEnableQuery.Data> l) {
        query("ccuEnable", CCUEnableQuery.OPERATION, vars("projectId", projectId), CCUEnableQuery.Data::new, l);
    }

    public void setDeviceInfo(String projectId, String os, String network, String osVersion, String model, LorreRelNetworkListener<SetMemberMutation.Data> l) {
        // The device fields go nested under input with snake_case keys such as os_version, next to
        // projectId at the top level; setAdid and setPushEnable fill the same input with only
        // their own keys.
        setMember(projectId, vars("os", os, "network", network, "os_version", osVersion, "model", model), l);
    }

    public void setAdid(String projectId, String adid, LorreRelNetworkListener<SetMemberMutation.Data> l) {
        setMember(projectId, vars("adid", adid), l);
    }

    public void setPushEnable(String projectId, String pushToken, boolean push, boolean night, boolean ad, LorreRelNetworkListener<SetMemberMutation.Data> l) {
        setMember(projectId, vars("push_token", pushToken, "push", push, "night", night, "ad", ad), l);
    }

    private void setMember(String projectId, JSONObject input, LorreRelNetworkListener<SetMemberMutation.Data> l) {
        query("setMember", SetMemberMutation.OPERATION, vars("projectId", projectId, "input", input), SetMemberMutation.Data::new, l);
    }

    public void linkingByUser(String projectId, String username, String provider, LorreRelNetworkListener<LinkingByUserQuery.Data> l) {
        query("linkingByUser", LinkingByUserQuery.OPERATION, vars("projectId", projectId, "username", username, "provider", provider), LinkingByUserQuery.Data::new, l);
    }

    public void linkings(LorreRelNetworkListener<LinkingsQuery.Data> l) {
        query("linkings", LinkingsQuery.OPERATION, new JSONObject(), LinkingsQuery.Data::new, l);
    }

    public void createLinking(String projectId, String memberId, String username, String password, String provider, LorreRelNetworkListener<CreateLinkingMutation.Data> l) {
        query("createLinking", CreateLinkingMutation.OPERATION, vars("projectId", projectId, "memberId", memberId, "username", username, "password", password, "provider", provider), CreateLinkingMutation.Data::new, l);
    }

    public void deleteLinking(String projectId, String linkingId, LorreRelNetworkListener<DeleteLinkingMutation.Data> l) {
        query("deleteLinking", DeleteLinkingMutation.OPERATION, vars("projectId", projectId, "id", linkingId), DeleteLinkingMutation.Data::new, l);
    }

    /**
     * Items of one type whose field equals value, e.g. ("inapp", "store_id", "google").
     */
    public void getItems(String projectId, String type, String field, String value, LorreRelNetworkListener<ItemsQuery.Data> l) {
        query("items", ItemsQuery.OPERATION, vars("projectId", projectId, "type", type, "field", field, "value", value), ItemsQuery.Data::new, l);
    }

    public void createPurchase(String projectId, String productId, String originalJson, String productName, String signature, String store, String paymentOrderId, String paymentType, String serverVerifyJson, double gmRevenue, String currency, LorreRelNetworkListener<CreatePurchaseMutation.Data> l) {
        // Every purchase field goes nested under input, and paymentOrderId is sent as orderId.
        // gmRevenue is boxed to Double; a NaN or infinite value makes JSONObject.put throw, which
        // vars catches, so gmRevenue and currency are then left out.
        JSONObject input = vars("projectId", projectId, "productId", productId, "originalJson", originalJson, "productName", productName,
                "signature", signature, "store", store, "orderId", paymentOrderId, "paymentType", paymentType,
                "serverVerifyJson", serverVerifyJson, "gmRevenue", gmRevenue, "currency", currency);
        query("createPurchase", CreatePurchaseMutation.OPERATION, vars("input", input), CreatePurchaseMutation.Data::new, l);
    }

    public void useCoupon(String code, String projectId, String store, String userData, LorreRelNetworkListener<UseCouponMutation.Data> l) {
        query("useCoupon", UseCouponMutation.OPERATION, vars("code", code, "projectId", projectId, "store", store, "userData", userData), UseCouponMutation.Data::new, l);
    }

    public void getNoticeCount(String projectId, String store, LorreRelNetworkListener<NoticeCountQuery.Data> l) {
        // Sent as operation noticeApp rather than under the method's name; in GraphQL,
        // operationName has to name an operation inside the document, here
        // NoticeCountQuery.OPERATION, as items does for getItems.
        query("noticeApp", NoticeCountQuery.OPERATION, vars("projectId", projectId, "store", store), NoticeCountQuery.Data::new, l);
    }

    public void getNcpProjectId(String projectId, LorreRelNetworkListener<NcpProjectIdQuery.Data> l) {
        query("ncpProjectId", NcpProjectIdQuery.OPERATION, vars("projectId", projectId), NcpProjectIdQuery.Data::new, l);
    }

    private <T> void query(final String operationName, String document, JSONObject variables, final Parser<T> parser, final LorreRelNetworkListener<T> l) {
        LorreRelLog.d("graphql - " + operationName + " " + variables);

        // The usual GraphQL POST body, e.g.
        // {"operationName":"ccuEnable","query":"...","variables":{"projectId":"p1"}}.
        JSONObject body = vars("operationName", operationName, "query", document, "variables", variables);
        post("/graphql", body.toString(), new LorreRelListener<String>() {
            @Override
            public void onSuccess(String result) {
                T data;
                try {
                    // An answer that is not a JSON object throws here and ends in the 500 failure
                    // below, and so does an exception from the parser.
                    JSONObject answer = new JSONObject(result);
                    JSONArray errors = answer.optJSONArray("errors");
                    // Errors take precedence over data: when the array has any entry, only the
                    // first one is reported and any data is dropped.
                    if (errors != null && errors.length() > 0) {
                        JSONObject error = errors.getJSONObject(0);
                        JSONObject extensions = error.optJSONObject("extensions");
                        // optInt also reads a numeric string, so a code of 401 or "401" gives 401,
                        // while a missing extensions object, a missing code or a code that is not
                        // a number gives 500; a missing message becomes "".
                        int code = extensions == null ? 500 : extensions.optInt("code", 500);
                        LorreRelLog.w("graphql error - " + operationName + " " + error);
                        l.onFailure(new LorreRelError(code, error.optString("message")));
                        return;
                    }
                    JSONObject json = object(answer, "data");
                    // An answer without a data object reaches onSuccess with null, so listeners
                    // have to handle a null result.
                    data = json == null ? null : parser.parse(json);
                } catch (Exception e) {
                    LorreRelLog.e("graphql answer was wrong - " + operationName, e);
                    l.onFailure(new LorreRelError(500, "graphql answer was wrong - " + operationName));
                    return;
                }
                // This call sits after the try, so an exception thrown inside the listener's
                // onSuccess is not caught and does not turn into an extra onFailure.
                l.onSuccess(data);
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                l.onFailure(lorreRelError);
            }
        });
    }

    /**
     * Builds a JSON object from name/value pairs; a null value is sent as JSON null.
     */
    private static JSONObject vars(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            // Arguments alternate name and value, so there must be an even number of them and each
            // name must be a String. A pair whose put throws stops the loop and leaves out the
            // pairs after it, and the partly filled object is still returned.
            for (int i = 0; i < pairs.length; i += 2)
                json.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
        } catch (JSONException e) {
            LorreRelLog.e("graphql variables error", e);
        }
        return json;
    }

    // Readers of the answer for the operation classes: a missing or null field gives null.

    static JSONObject object(JSONObject json, String name) {
        return json.optJSONObject(name);
    }

    static String string(JSONObject json, String name) {
        // isNull is true both for a missing name and for JSON null; any other value, a number
        // included, comes back as text through optString.
        return json.isNull(name) ? null : json.optString(name);
    }

    static Boolean bool(JSONObject json, String name) {
        // optBoolean reads a JSON boolean or the strings "true"/"false", and gives false for any
        // other value, such as a number.
        return json.isNull(name) ? null : json.optBoolean(name);
    }

    static <T> List<T> list(JSONObject json, String name, Parser<T> parser) {
        JSONArray array = json.optJSONArray(name);
        // A missing field or one that is not an array gives null, while an empty array gives an
        // empty list.
        if (array == null) return null;

        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects stay in the list as null, so the list's indexes match
            // the array's.
            list.add(item == null ? null : parser.parse(item));
        }
        return list;
    }
}

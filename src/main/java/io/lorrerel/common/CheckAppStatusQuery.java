/*
 * Parses the checkAppStatus answer, which asks for maintenance and update info by project id and
 * store as two separate top-level fields. Data builds MaintenanceApp and UpdateApp only for the
 * objects present in the answer. Their parts reuse InitializeQuery's Store, Message and Update
 * parsing, so both answers read the same way.
 */
package io.lorrerel.common;

import org.json.JSONObject;

import java.util.List;

/**
 * Answer of the app status query: the current maintenance and update info of the project, in the
 * same form as the initialize answer gives them.
 */
public class CheckAppStatusQuery {

    /**
     * Both fields take the same two variables, and their selection sets match InitializeQuery's
     * maintenance and update, which lets the types below reuse its constructors.
     */
    static final String OPERATION = "query checkAppStatus($projectId: String!, $store: String!) {"
            + " maintenanceApp(projectId: $projectId, store: $store) { store { google one galaxy } url message { lang value default } }"
            + " updateApp(projectId: $projectId, store: $store) { store_id version version_code is_force } }";

    public static class Data {
        private final MaintenanceApp maintenanceApp;
        private final UpdateApp updateApp;

        Data(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "maintenanceApp");
            maintenanceApp = o == null ? null : new MaintenanceApp(o);
            o = LorreRelGraphQLRequest.object(json, "updateApp");
            updateApp = o == null ? null : new UpdateApp(o);
        }

        public MaintenanceApp maintenanceApp() {
            return maintenanceApp;
        }

        public UpdateApp updateApp() {
            return updateApp;
        }
    }

    public static class MaintenanceApp {
        private final InitializeQuery.Store store;
        private final String url;
        private final List<Message> message;

        /**
         * Reads the same three keys as InitializeQuery.Maintenance; a missing store object leaves
         * store null.
         */
        MaintenanceApp(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "store");
            store = o == null ? null : new InitializeQuery.Store(o);
            url = LorreRelGraphQLRequest.string(json, "url");
            message = LorreRelGraphQLRequest.list(json, "message", Message::new);
        }

        public InitializeQuery.Store store() {
            return store;
        }

        public String url() {
            return url;
        }

        public List<Message> message() {
            return message;
        }
    }

    /**
     * Adds nothing to the parent; it only gives this query's message list a type of its own.
     */
    public static class Message extends InitializeQuery.Message {
        Message(JSONObject json) {
            super(json);
        }
    }

    /**
     * Reads the same four fields as InitializeQuery.Update through its constructor.
     */
    public static class UpdateApp extends InitializeQuery.Update {
        UpdateApp(JSONObject json) {
            super(json);
        }
    }
}

/*
 * Parses the initialize answer into a tree of small immutable types, each built from its JSON
 * object in its constructor. Nested objects are built only when present. Lists come from
 * LorreRelGraphQLRequest.list with a constructor reference for each element, and scalars come from
 * its string and bool helpers, except sendbox. CheckAppStatusQuery reuses Store, Message and
 * Update, so changing their fields changes both answers.
 */
package io.lorrerel.common;

import org.json.JSONObject;

import java.util.List;

/**
 * Answer of the initialize query: the project, its item lists, config pairs, maintenance and update
 * info for one store. Each type reads its fields from the server's JSON; a missing field reads as null.
 */
public class InitializeQuery {

    /**
     * A single query fetches everything initialize needs for one project and store. A field added
     * to this selection needs a matching reader below before any caller can use it.
     */
    static final String OPERATION = "query initialize($projectId: String!, $store: String!) {"
            + " initialize(projectId: $projectId, store: $store) { sendbox"
            + " project { hash_key public_key { google one galaxy } app_id { google one galaxy }"
            + " ncp { objectstorage_access_key objectstorage_secret_key sens_push_service_id } }"
            + " itemlist { google { store_item_id } one { store_item_id } galaxy { store_item_id } }"
            + " config { key value }"
            + " maintenance { store { google one galaxy } url message { lang value default } }"
            + " update { store_id version version_code is_force } } }";

    public static class Data {
        /**
         * The raw answer is kept only for toString.
         */
        private final JSONObject json;
        private final Initialize initialize;

        Data(JSONObject json) {
            this.json = json;
            JSONObject o = LorreRelGraphQLRequest.object(json, "initialize");
            initialize = o == null ? null : new Initialize(o);
        }

        public Initialize initialize() {
            return initialize;
        }

        @Override
        public String toString() {
            // Prints the whole raw answer, for example "InitializeQuery.Data{"initialize":{...}}".
            return "InitializeQuery.Data" + json;
        }
    }

    public static class Initialize {
        private final boolean sendbox;
        private final Project project;
        private final Itemlist itemlist;
        private final List<Config> config;
        private final Maintenance maintenance;
        private final Update update;

        Initialize(JSONObject json) {
            // optBoolean turns a missing sendbox into false, which is why this flag is a primitive
            // and never null, unlike the boxed flags elsewhere.
            sendbox = json.optBoolean("sendbox");
            JSONObject o = LorreRelGraphQLRequest.object(json, "project");
            project = o == null ? null : new Project(o);
            o = LorreRelGraphQLRequest.object(json, "itemlist");
            itemlist = o == null ? null : new Itemlist(o);
            // The constructor reference fixes the element type, so each element is parsed by
            // Config's own constructor.
            config = LorreRelGraphQLRequest.list(json, "config", Config::new);
            o = LorreRelGraphQLRequest.object(json, "maintenance");
            maintenance = o == null ? null : new Maintenance(o);
            o = LorreRelGraphQLRequest.object(json, "update");
            update = o == null ? null : new Update(o);
        }

        public boolean sendbox() {
            return sendbox;
        }

        public Project project() {
            return project;
        }

        public Itemlist itemlist() {
            return itemlist;
        }

        public List<Config> config() {
            return config;
        }

        public Maintenance maintenance() {
            return maintenance;
        }

        public Update update() {
            return update;
        }
    }

    public static class Project {
        private final String hash_key;
        private final Public_key public_key;
        /**
         * app_id reuses Store because it is a value per store in the same google, one and galaxy
         * shape.
         */
        private final Store app_id;
        private final Ncp ncp;

        Project(JSONObject json) {
            hash_key = LorreRelGraphQLRequest.string(json, "hash_key");
            JSONObject o = LorreRelGraphQLRequest.object(json, "public_key");
            public_key = o == null ? null : new Public_key(o);
            o = LorreRelGraphQLRequest.object(json, "app_id");
            app_id = o == null ? null : new Store(o);
            o = LorreRelGraphQLRequest.object(json, "ncp");
            ncp = o == null ? null : new Ncp(o);
        }

        public String hash_key() {
            return hash_key;
        }

        public Public_key public_key() {
            return public_key;
        }

        public Store app_id() {
            return app_id;
        }

        public Ncp ncp() {
            return ncp;
        }
    }

    /**
     * Store public keys used to set up billing.
     */
    public static class Public_key {
        private final String google, one;

        /**
         * Reads only the google and one keys of the public_key object.
         */
        Public_key(JSONObject json) {
            google = LorreRelGraphQLRequest.string(json, "google");
            one = LorreRelGraphQLRequest.string(json, "one");
        }

        public String google() {
            return google;
        }

        public String one() {
            return one;
        }
    }

    public static class Ncp {
        /**
         * Object storage keys and the push service id, all read as plain strings with no checking
         * here.
         */
        private final String objectstorage_access_key, objectstorage_secret_key, sens_push_service_id;

        Ncp(JSONObject json) {
            objectstorage_access_key = LorreRelGraphQLRequest.string(json, "objectstorage_access_key");
            objectstorage_secret_key = LorreRelGraphQLRequest.string(json, "objectstorage_secret_key");
            sens_push_service_id = LorreRelGraphQLRequest.string(json, "sens_push_service_id");
        }

        public String objectstorage_access_key() {
            return objectstorage_access_key;
        }

        public String objectstorage_secret_key() {
            return objectstorage_secret_key;
        }

        public String sens_push_service_id() {
            return sens_push_service_id;
        }
    }

    public static class Itemlist {
        /**
         * One list per store, each typed by that store's Item subclass.
         */
        private final List<Google> google;
        private final List<One> one;
        private final List<Galaxy> galaxy;

        Itemlist(JSONObject json) {
            google = LorreRelGraphQLRequest.list(json, "google", Google::new);
            one = LorreRelGraphQLRequest.list(json, "one", One::new);
            galaxy = LorreRelGraphQLRequest.list(json, "galaxy", Galaxy::new);
        }

        public List<Google> google() {
            return google;
        }

        public List<One> one() {
            return one;
        }

        public List<Galaxy> galaxy() {
            return galaxy;
        }
    }

    /**
     * One store item of the item list; Google, One and Galaxy name the store's list.
     */
    public static class Item {
        private final String store_item_id;

        /**
         * store_item_id is the only key read for an item.
         */
        Item(JSONObject json) {
            store_item_id = LorreRelGraphQLRequest.string(json, "store_item_id");
        }

        public String store_item_id() {
            return store_item_id;
        }
    }

    /**
     * Has no fields of its own; the class only marks which store's list an item came from.
     */
    public static class Google extends Item {
        Google(JSONObject json) {
            super(json);
        }
    }

    public static class One extends Item {
        One(JSONObject json) {
            super(json);
        }
    }

    public static class Galaxy extends Item {
        Galaxy(JSONObject json) {
            super(json);
        }
    }

    public static class Config {
        /**
         * Both key and value are plain strings; any parsing of the value is left to the reader.
         */
        private final String key, value;

        Config(JSONObject json) {
            key = LorreRelGraphQLRequest.string(json, "key");
            value = LorreRelGraphQLRequest.string(json, "value");
        }

        public String key() {
            return key;
        }

        public String value() {
            return value;
        }
    }

    public static class Maintenance {
        private final Store store;
        private final String url;
        /**
         * The per-store flag, the url and the localized messages are read independently of one
         * another.
         */
        private final List<Message> message;

        Maintenance(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "store");
            store = o == null ? null : new Store(o);
            url = LorreRelGraphQLRequest.string(json, "url");
            message = LorreRelGraphQLRequest.list(json, "message", Message::new);
        }

        public Store store() {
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
     * A value per store: the maintenance flag ("1" means under maintenance) or the store app id.
     */
    public static class Store {
        /**
         * Each store is read on its own, so a store missing from the answer leaves only its own
         * field null.
         */
        private final String google, one, galaxy;

        Store(JSONObject json) {
            google = LorreRelGraphQLRequest.string(json, "google");
            one = LorreRelGraphQLRequest.string(json, "one");
            galaxy = LorreRelGraphQLRequest.string(json, "galaxy");
        }

        public String google() {
            return google;
        }

        public String one() {
            return one;
        }

        public String galaxy() {
            return galaxy;
        }
    }

    public static class Message {
        private final String lang, value;
        /**
         * Named with a trailing underscore because default is a Java keyword; it reads the JSON
         * key "default".
         */
        private final Boolean default_;

        Message(JSONObject json) {
            lang = LorreRelGraphQLRequest.string(json, "lang");
            value = LorreRelGraphQLRequest.string(json, "value");
            default_ = LorreRelGraphQLRequest.bool(json, "default");
        }

        public String lang() {
            return lang;
        }

        public String value() {
            return value;
        }

        public Boolean default_() {
            return default_;
        }
    }

    public static class Update {
        /**
         * version and version_code are kept as the strings the server sends; nothing here parses
         * or compares them.
         */
        private final String store_id, version, version_code;
        /**
         * Boxed, so it can hold null as well as true or false.
         */
        private final Boolean is_force;

        Update(JSONObject json) {
            store_id = LorreRelGraphQLRequest.string(json, "store_id");
            version = LorreRelGraphQLRequest.string(json, "version");
            version_code = LorreRelGraphQLRequest.string(json, "version_code");
            is_force = LorreRelGraphQLRequest.bool(json, "is_force");
        }

        public String store_id() {
            return store_id;
        }

        public String version() {
            return version;
        }

        public String version_code() {
            return version_code;
        }

        public Boolean is_force() {
            return is_force;
        }
    }
}

/*
 * Holds the GraphQL text of the items query and turns its JSON answer into a read-only tree. Data
 * wraps the items object, Items holds the edge list, each Edge wraps one Node, and each Node
 * carries a store item id, a name and its Price entries. Each level reads its own keys through the
 * LorreRelGraphQLRequest helpers. A nested object that is absent leaves its field null, so readers
 * check each level before going deeper.
 */
package io.lorrerel.common;

import org.json.JSONObject;

import java.util.List;

/**
 * Answer of the items query: the project's items of one type, filtered by one field, with their
 * prices.
 */
public class ItemsQuery {

    /**
     * All four variables are required strings. The fields selected here are the keys that the
     * classes below read, so a field added to one side must be added to the other.
     */
    static final String OPERATION = "query items($projectId: String!, $type: String!, $field: String!, $value: String!) {"
            + " items(projectId: $projectId, type: $type, field: $field, value: $value)"
            + " { edges { node { store_item_id name prices { currency price printPrice } } } } }";

    public static class Data {
        private final Items items;

        /**
         * Builds the tree from the top down. If items is absent, nothing below it is parsed and
         * items() returns null.
         */
        Data(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "items");
            items = o == null ? null : new Items(o);
        }

        public Items items() {
            return items;
        }
    }

    public static class Items {
        private final List<Edge> edges;

        Items(JSONObject json) {
            // Edge::new is passed to the list helper as the constructor for the array's entries.
            edges = LorreRelGraphQLRequest.list(json, "edges", Edge::new);
        }

        public List<Edge> edges() {
            return edges;
        }
    }

    public static class Edge {
        private final Node node;

        Edge(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "node");
            node = o == null ? null : new Node(o);
        }

        public Node node() {
            return node;
        }
    }

    public static class Node {
        private final String store_item_id, name;
        private final List<Price> prices;

        Node(JSONObject json) {
            store_item_id = LorreRelGraphQLRequest.string(json, "store_item_id");
            name = LorreRelGraphQLRequest.string(json, "name");
            prices = LorreRelGraphQLRequest.list(json, "prices", Price::new);
        }

        public String store_item_id() {
            return store_item_id;
        }

        public String name() {
            return name;
        }

        public List<Price> prices() {
            return prices;
        }
    }

    public static class Price {
        private final String currency, price, printPrice;

        /**
         * Currency and both price forms are kept as the strings the server sends. No number is
         * parsed here.
         */
        Price(JSONObject json) {
            currency = LorreRelGraphQLRequest.string(json, "currency");
            price = LorreRelGraphQLRequest.string(json, "price");
            printPrice = LorreRelGraphQLRequest.string(json, "printPrice");
        }

        public String currency() {
            return currency;
        }

        public String price() {
            return price;
        }

        public String printPrice() {
            return printPrice;
        }
    }
}

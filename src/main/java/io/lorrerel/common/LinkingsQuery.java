/*
 * Holds the linkings query text and parses its answer into Data, then a Linkings edge list, then
 * Edges, each with a Node holding a linked account's id and provider. A nested object that is
 * absent leaves its field null, so readers check each level before going deeper.
 */
package io.lorrerel.common;

import org.json.JSONObject;

import java.util.List;

/**
 * Answer of linkings: the accounts linked to the signed-in member.
 */
public class LinkingsQuery {

    /**
     * Unlike the other queries here, this one takes no variables. Each node selects only id and
     * provider.
     */
    static final String OPERATION = "query linkings { linkings { edges { node { id provider } } } }";

    public static class Data {
        private final Linkings linkings;

        Data(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "linkings");
            linkings = o == null ? null : new Linkings(o);
        }

        public Linkings linkings() {
            return linkings;
        }
    }

    public static class Linkings {
        private final List<Edge> edges;

        Linkings(JSONObject json) {
            // Edge::new is handed to the list helper as the constructor for the array's entries.
            edges = LorreRelGraphQLRequest.list(json, "edges", Edge::new);
        }

        public List<Edge> edges() {
            return edges;
        }
    }

    public static class Edge {
        private final Node node;

        Edge(JSONObject json) {
            // A missing node leaves node null rather than building an empty Node.
            JSONObject o = LorreRelGraphQLRequest.object(json, "node");
            node = o == null ? null : new Node(o);
        }

        public Node node() {
            return node;
        }
    }

    public static class Node {
        private final String id, provider;

        Node(JSONObject json) {
            id = LorreRelGraphQLRequest.string(json, "id");
            provider = LorreRelGraphQLRequest.string(json, "provider");
        }

        public String id() {
            return id;
        }

        public String provider() {
            return provider;
        }
    }
}

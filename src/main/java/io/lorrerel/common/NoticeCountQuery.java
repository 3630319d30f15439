/*
 * Parses the notice query's answer into read-only types: NoticeApp holds the total count and a
 * list of edges, each Edge wraps one Node, and each Node carries a notice's image URL, link and
 * scheme strings.
 */
package io.lorrerel.common;

import org.json.JSONObject;

import java.util.List;

/**
 * Answer of the notice query: how many notices the store shows and each notice's image, link and
 * scheme.
 */
public class NoticeCountQuery {

    /**
     * The two literals join into one query; the leading space of the second keeps the closing
     * brace and the next field apart.
     */
    static final String OPERATION = "query noticeApp($projectId: String!, $store: String!) {"
            + " noticeApp(projectId: $projectId, store: $store) { totalCount edges { node { img_url url scheme } } } }";

    public static class Data {
        private final NoticeApp noticeApp;

        Data(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "noticeApp");
            // When noticeApp is absent the field stays null, so noticeApp() must be checked before
            // totalCount or edges are read.
            noticeApp = o == null ? null : new NoticeApp(o);
        }

        public NoticeApp noticeApp() {
            return noticeApp;
        }
    }

    public static class NoticeApp {
        /**
         * Kept only so toString can print the raw JSON after the type name, e.g.
         * NoticeApp{"totalCount":2,...}.
         */
        private final JSONObject json;
        private final int totalCount;
        private final List<Edge> edges;

        NoticeApp(JSONObject json) {
            this.json = json;
            // optInt gives 0 when totalCount is missing or not a number, so 0 can mean no notices
            // or no field.
            totalCount = json.optInt("totalCount");
            // Each object in the edges array is turned into an Edge through its constructor.
            edges = LorreRelGraphQLRequest.list(json, "edges", Edge::new);
        }

        public int totalCount() {
            return totalCount;
        }

        public List<Edge> edges() {
            return edges;
        }

        @Override
        public String toString() {
            return "NoticeApp" + json;
        }
    }

    public static class Edge {
        private final Node node;

        Edge(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "node");
            // A missing node leaves node() null, so a caller walking edges checks each node.
            node = o == null ? null : new Node(o);
        }

        public Node node() {
            return node;
        }
    }

    public static class Node {
        private final String img_url, url, scheme;

        Node(JSONObject json) {
            img_url = LorreRelGraphQLRequest.string(json, "img_url");
            url = LorreRelGraphQLRequest.string(json, "url");
            scheme = LorreRelGraphQLRequest.string(json, "scheme");
        }

        public String img_url() {
            return img_url;
        }

        public String url() {
            return url;
        }

        public String scheme() {
            return scheme;
        }
    }
}

/*
 * Parses the answer to the ncp project id query, a project object holding one string field, into
 * small read-only types.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of the ncp project id query: the id that dashboard URLs carry as a path segment.
 */
public class NcpProjectIdQuery {

    /**
     * Sent as the operation text; the caller must supply $projectId as a non-null string.
     */
    static final String OPERATION = "query ncpProjectId($projectId: String!) { project(id: $projectId) { ncp_project_id } }";

    public static class Data {
        private final Project project;

        Data(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "project");
            // An absent project object leaves project() null instead of throwing, so callers check
            // it before reading the id.
            project = o == null ? null : new Project(o);
        }

        public Project project() {
            return project;
        }
    }

    public static class Project {
        private final String ncp_project_id;

        Project(JSONObject json) {
            ncp_project_id = LorreRelGraphQLRequest.string(json, "ncp_project_id");
        }

        public String ncp_project_id() {
            return ncp_project_id;
        }
    }
}

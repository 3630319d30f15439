/*
 * Parses the ccuEnable answer: Data builds a Project only when the project object is present, and
 * otherwise project() returns null.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of the ccu query: whether the project enables concurrent-user chat.
 */
public class CCUEnableQuery {

    /**
     * Takes only the projectId variable and selects the single ccu_enable field.
     */
    static final String OPERATION = "query ccuEnable($projectId: String!) { project(id: $projectId) { ccu_enable } }";

    public static class Data {
        private final Project project;

        Data(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "project");
            project = o == null ? null : new Project(o);
        }

        public Project project() {
            return project;
        }
    }

    public static class Project {
        /**
         * A boxed Boolean, so it can hold null as well as true or false.
         */
        private final Boolean ccu_enable;

        Project(JSONObject json) {
            ccu_enable = LorreRelGraphQLRequest.bool(json, "ccu_enable");
        }

        public Boolean ccu_enable() {
            return ccu_enable;
        }
    }
}

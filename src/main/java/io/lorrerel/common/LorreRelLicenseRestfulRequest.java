package io.lorrerel.common;

import okhttp3.Request;

/**
 * Request to the licence server, which answers the project's API domain for GET /config. Each call
 * names the project in the "x-lorrerel-project-id" header.
 */
public class LorreRelLicenseRestfulRequest extends LorreRelRestfulRequest {

    /**
     * Sent unchanged with every request, including when null.
     */
    private final String projectId;

    public LorreRelLicenseRestfulRequest(String url, String projectId, boolean useLorreRelToken) {
        super(url, useLorreRelToken);
        this.projectId = projectId;
    }

    /**
     * The path and method are ignored, so every call to the licence server carries the same
     * header.
     */
    @Override
    protected void appendHeader(Request.Builder builder, String path, String method) {
        builder.addHeader("x-lorrerel-project-id", projectId);
    }
}

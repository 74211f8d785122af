package org.prinevik.apps.app.model;

/**
 * Stands in for the platform's app definition.
 */
public class AppDefinition {
    private final String appId;
    private final String version;

    public AppDefinition(String appId, String version) {
        this.appId = appId;
        this.version = version;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }
}

/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.setup.settings;

/** The host's global settings. */
public class Settings {
    private final String baseUrl;

    public Settings(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}

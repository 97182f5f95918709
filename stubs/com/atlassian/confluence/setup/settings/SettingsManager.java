/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.setup.settings;

public interface SettingsManager {
    Settings getGlobalSettings();
}

/* Stand-in for the host's API (plugin framework events). */
package com.atlassian.plugin.event.events;

/** Published by the host once it has enabled the plugin. */
public class PluginEnabledEvent {
}

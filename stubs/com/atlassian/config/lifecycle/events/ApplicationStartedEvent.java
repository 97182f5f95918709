/* Stand-in for the host's API (application lifecycle events). */
package com.atlassian.config.lifecycle.events;

/** Published by the host once it has started. */
public class ApplicationStartedEvent {
}

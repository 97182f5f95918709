/* Stand-in for the host's API (atlassian-event): only the members this plugin calls. */
package com.atlassian.event.api;

public interface EventPublisher {
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}

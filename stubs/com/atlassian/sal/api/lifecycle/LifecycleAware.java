/* Stand-in for the host's API (SAL): only the members this plugin calls. */
package com.atlassian.sal.api.lifecycle;

public interface LifecycleAware {
    void onStart();

    void onStop();
}

/* Stand-in for the host's API (users). */
package com.atlassian.user;

public interface User {
    String getName();
}

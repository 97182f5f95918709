/* Stand-in for the host's API (users). */
package com.atlassian.user;

/** A user of the host. */
public interface User {
}

/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.security;

/** A permission, named as the host names it. */
public final class Permission {
    public static final Permission VIEW = new Permission("VIEW");
    public static final Permission EDIT = new Permission("EDIT");

    private final String name;

    private Permission(final String name) {
        this.name = name;
    }

    public static Permission forName(final String name) {
        return new Permission(name);
    }

    public String getName() {
        return name;
    }
}

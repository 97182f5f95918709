/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.api.model.content.id;

/** The numeric id of a page. */
public final class ContentId {
    private final long id;

    private ContentId(final long id) {
        this.id = id;
    }

    public static ContentId of(final long id) {
        return new ContentId(id);
    }

    public static ContentId valueOf(final String id) {
        return new ContentId(Long.parseLong(id));
    }

    public long asLong() {
        return id;
    }
}

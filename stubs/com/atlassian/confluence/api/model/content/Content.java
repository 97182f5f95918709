/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.content.id.ContentId;

/** A page. */
public class Content {
    private final ContentId id;

    public Content(final ContentId id) {
        this.id = id;
    }

    public ContentId getId() {
        return id;
    }
}

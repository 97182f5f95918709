/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.id.ContentId;

import java.util.Optional;

public interface ContentService {
    ContentFinder find();

    interface ContentFinder {
        ContentFinder withId(ContentId id);

        Optional<Content> fetch();
    }
}

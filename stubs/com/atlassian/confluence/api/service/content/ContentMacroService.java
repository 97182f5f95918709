/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.content.MacroInstance;
import com.atlassian.confluence.api.model.content.id.ContentId;

import java.util.Optional;

public interface ContentMacroService {
    MacroInstanceFinder findInContent(ContentId contentId);

    interface MacroInstanceFinder {
        MacroInstanceFinder withMacroId(String macroId);

        Optional<MacroInstance> fetch();
    }
}

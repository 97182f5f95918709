/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.api.model.content;

import java.util.Map;

/** A macro on a page, with its stored parameters by name. */
public class MacroInstance {
    private final Map<String, MacroParameterInstance> parameters;

    public MacroInstance(final Map<String, MacroParameterInstance> parameters) {
        this.parameters = parameters;
    }

    public Map<String, MacroParameterInstance> getParameters() {
        return parameters;
    }
}

/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.api.model.content;

/** One stored parameter of a macro on a page. */
public class MacroParameterInstance {
    private final String value;

    public MacroParameterInstance(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

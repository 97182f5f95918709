/* Stand-in for the host's API (ActiveObjects): only the members this plugin calls. */
package net.java.ao;

public interface Entity extends RawEntity<Integer> {
    int getID();
}

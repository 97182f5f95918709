/* Stand-in for the host's API (ActiveObjects): only the members this plugin calls. */
package net.java.ao;

@FunctionalInterface
public interface EntityStreamCallback<T extends RawEntity<K>, K> {
    void onRowRead(T entity);
}

/* Stand-in for the host's API (ActiveObjects): only the members this plugin calls. */
package com.atlassian.activeobjects.external;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.java.ao.EntityStreamCallback;
import net.java.ao.RawEntity;
import net.java.ao.Query;

public interface ActiveObjects {

    <T extends RawEntity<K>, K> T get(Class<T> type, K id);

    <T extends RawEntity<K>, K> T[] find(Class<T> type);

    <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query);

    <T extends RawEntity<K>, K> int count(Class<T> type);

    <T extends RawEntity<K>, K> int count(Class<T> type, Query query);

    <T extends RawEntity<K>, K> T create(Class<T> type);

    void delete(RawEntity<?>... entities);

    <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... parameters);

    <T extends RawEntity<K>, K> void stream(Class<T> type, EntityStreamCallback<T, K> callback);

    <T extends RawEntity<K>, K> void stream(Class<T> type, Query query, EntityStreamCallback<T, K> callback);

    ModuleMetaData moduleMetaData();

    interface ModuleMetaData {
        void awaitInitialization(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException;

        boolean isInitialized();
    }
}

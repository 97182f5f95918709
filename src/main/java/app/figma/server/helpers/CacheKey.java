/*
 * A Serializable key object that splits its entries into identity keys and extra parameters, plus
 * a method value of any Serializable type. Callers start from builder(), add pairs with key/keys
 * and parameter/parameters, then call build(), which turns the builder's parallel name and value
 * lists into maps. Equality, hashing and toString use only the key map, so two instances that
 * differ only in method or parameters count as the same key. getParameters merges both maps for
 * callers that need every value.
 */
package app.figma.server.helpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class CacheKey<T extends Serializable> implements Serializable{

    /**
     * Carried along but ignored by equals, hashCode and toString.
     */
    private final T method;
    /**
     * The sole basis of equality, hashing and toString; from build() it is an empty map, a
     * singleton map or an unmodifiable LinkedHashMap in insertion order.
     */
    private final Map<String, String> keys;
    /**
     * Extra values left out of equality, so they never make otherwise identical keys differ.
     */
    private final Map<String, String> parameters;

    /**
     * Returns a fresh mutable HashMap, so callers can change it without touching this key;
     * parameters are copied after keys, so a name in both wins for the parameter, e.g. key id:1
     * and parameter id:2 give id=2.
     */
    public Map<String, String> getParameters(){
        Map<String, String> result = new HashMap<>();
        result.putAll(keys);
        result.putAll(parameters);
        return result;
    }

    @Override
    public String toString() {
        // Renders only the key map as name:value pairs joined by semicolons, e.g. keys a=1 then
        // b=2 give "a:1;b:2"; an empty key map gives an empty string.
        return keys.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue()).collect(Collectors.joining(";"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CacheKey<?> cacheKey = (CacheKey<?>) o;
        return Objects.equals(keys, cacheKey.keys);
    }

    @Override
    public int hashCode() {
        // Hashes only the key map so it stays consistent with equals.
        return Objects.hash(keys);
    }

    /**
     * Package-private and stores the maps as given without copying, so unmodifiability comes from
     * build() wrapping them.
     */
    CacheKey(final T method, final Map<String, String> keys, final Map<String, String> parameters) {
        this.method = method;
        this.keys = keys;
        this.parameters = parameters;
    }

    public static <T extends Serializable> CacheKeyBuilder<T> builder() {
        return new CacheKeyBuilder<T>();
    }

    public T getMethod() {
        return this.method;
    }

    /**
     * Collects names and values in parallel lists created lazily on first add; duplicate names are
     * kept in the lists until build(), where a later value replaces an earlier one at the first
     * one's position.
     */
    public static class CacheKeyBuilder<T extends Serializable> {
        private T method;
        private ArrayList<String> keyKeys;
        private ArrayList<String> keyValues;
        private ArrayList<String> parameterKeys;
        private ArrayList<String> parameterValues;

        CacheKeyBuilder() {
        }

        public CacheKeyBuilder<T> method(final T method) {
            this.method = method;
            return this;
        }

        /**
         * Both lists are created together and appended together, so the i-th name always pairs
         * with the i-th value.
         */
        public CacheKeyBuilder<T> key(String keyKey, String keyValue) {
            if (this.keyKeys == null) {
                this.keyKeys = new ArrayList<String>();
                this.keyValues = new ArrayList<String>();
            }

            this.keyKeys.add(keyKey);
            this.keyValues.add(keyValue);
            return this;
        }

        /**
         * Appends every map entry in the map's iteration order; a null map throws
         * NullPointerException before any state changes, and an empty map creates the lists but
         * adds nothing.
         */
        public CacheKeyBuilder<T> keys(Map<? extends String, ? extends String> keys) {
            if (keys == null) {
                throw new NullPointerException("keys cannot be null");
            } else {
                if (this.keyKeys == null) {
                    this.keyKeys = new ArrayList<>();
                    this.keyValues = new ArrayList<>();
                }

                for (Map.Entry<? extends String, ? extends String> entry : keys.entrySet()) {
                    this.keyKeys.add(entry.getKey());
                    this.keyValues.add(entry.getValue());
                }

                return this;
            }
        }

        /**
         * Empties both lists but keeps them allocated; a no-op if no key was ever added, and
         * build() then yields an empty key map.
         */
        public CacheKeyBuilder<T> clearKeys() {
            if (this.keyKeys != null) {
                this.keyKeys.clear();
                this.keyValues.clear();
            }

            return this;
        }

        /**
         * Same lazy paired-list scheme as key(), for values that do not take part in equality.
         */
        public CacheKeyBuilder<T> parameter(String parameterKey, String parameterValue) {
            if (this.parameterKeys == null) {
                this.parameterKeys = new ArrayList<>();
                this.parameterValues = new ArrayList<>();
            }

            this.parameterKeys.add(parameterKey);
            this.parameterValues.add(parameterValue);
            return this;
        }

        /**
         * A null map throws before any state changes, as in keys().
         */
        public CacheKeyBuilder<T> parameters(Map<? extends String, ? extends String> parameters) {
            if (parameters == null) {
                throw new NullPointerException("parameters cannot be null");
            } else {
                if (this.parameterKeys == null) {
                    this.parameterKeys = new ArrayList<String>();
                    this.parameterValues = new ArrayList<String>();
                }

                for (Map.Entry<? extends String, ? extends String> entry : parameters.entrySet()) {
                    this.parameterKeys.add(entry.getKey());
                    this.parameterValues.add(entry.getValue());
                }

                return this;
            }
        }

        public CacheKeyBuilder<T> clearParameters() {
            if (this.parameterKeys != null) {
                this.parameterKeys.clear();
                this.parameterValues.clear();
            }

            return this;
        }

        /**
         * Picks the map form by entry count: none gives emptyMap, one gives singletonMap, more go
         * into a LinkedHashMap wrapped unmodifiable; the lists are only read, so the builder can
         * be changed and built again afterwards.
         */
        public CacheKey<T> build() {
            Map<String, String> keys;
            // A list that was never created counts as zero entries.
            switch (this.keyKeys == null ? 0 : this.keyKeys.size()) {
                case 0:
                    keys = Collections.emptyMap();
                    break;
                case 1:
                    keys = Collections.singletonMap(this.keyKeys.get(0), this.keyValues.get(0));
                    break;
                default:
                    // Sizes the map so all entries fit under the default 0.75 load factor without
                    // rehashing, e.g. 6 entries give 1 + 6 + (6 - 3) / 3 = 8 buckets, whose
                    // threshold of 6 holds them; counts of 1073741824 or more use
                    // Integer.MAX_VALUE.
                    keys = new LinkedHashMap<>(this.keyKeys.size() < 1073741824 ? 1 + this.keyKeys.size() + (this.keyKeys.size() - 3) / 3 : Integer.MAX_VALUE);

                    // A repeated name overwrites its earlier value, so the map can end up with
                    // fewer entries than the lists.
                    for (int i = 0; i < this.keyKeys.size(); ++i) {
                        keys.put(this.keyKeys.get(i), this.keyValues.get(i));
                    }

                    keys = Collections.unmodifiableMap(keys);
            }

            Map<String, String> parameters;
            // Same count-based choice, sizing and wrapping as the key map.
            switch (this.parameterKeys == null ? 0 : this.parameterKeys.size()) {
                case 0:
                    parameters = Collections.emptyMap();
                    break;
                case 1:
                    parameters = Collections.singletonMap(this.parameterKeys.get(0), this.parameterValues.get(0));
                    break;
                default:
                    parameters = new LinkedHashMap<>(this.parameterKeys.size() < 1073741824 ? 1 + this.parameterKeys.size() + (this.parameterKeys.size() - 3) / 3 : Integer.MAX_VALUE);

                    for (int i = 0; i < this.parameterKeys.size(); ++i) {
                        parameters.put(this.parameterKeys.get(i), this.parameterValues.get(i));
                    }

                    parameters = Collections.unmodifiableMap(parameters);
            }

            return new CacheKey<>(this.method, keys, parameters);
        }

        @Override
        public String toString() {
            // Shows the raw lists, duplicates included, and null for any list never created.
            return "CacheKey.CacheKeyBuilder(method=" + this.method + ", keys$key=" + this.keyKeys + ", keys$value=" + this.keyValues + ", parameters$key=" + this.parameterKeys + ", parameters$value=" + this.parameterValues + ")";
        }
    }
}

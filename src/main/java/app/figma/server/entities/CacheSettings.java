/*
 * Declares an ActiveObjects entity for cache configuration: an enabled flag, an entry limit, an
 * expiration policy string and a timeout, each with a getter and setter.
 */
package app.figma.server.entities;

public interface CacheSettings extends SerializableEntity{

    public boolean isEnabled();
    public void setEnabled(boolean enabled);

    public int getMaxEntries();
    public void setMaxEntries(int maxEntries);

    public String getExpirationPolicy();
    public void setExpirationPolicy(String expirationPolicy);

    public int getTimeout();
    public void setTimeout(int timeout);

}

/*
 * Declares an ActiveObjects entity, serializable through SerializableEntity, whose getter and
 * setter pairs persist a key, node id, revision, prototype flag, reference id, entity id, a
 * free-form properties string and a long expiry value.
 */
package app.figma.server.entities;

public interface Link extends SerializableEntity{

    public String getKey();
    public void setKey(String key);

    public String getNodeId();
    public void setNodeId(String nodeId);

    public String getRevision();
    public void setRevision(String revision);

    public boolean isPrototype();
    public void setPrototype(boolean prototype);

    public String getRefId();
    public void setRefId(String refId);

    public String getEntityId();
    public void setEntityId(String entityId);

    public String getProperties();
    public void setProperties(String properties);

    public long getExpires();
    public void setExpires(long expires);

}

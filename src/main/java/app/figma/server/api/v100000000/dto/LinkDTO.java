package app.figma.server.api.v100000000.dto;

import app.figma.server.Constants;
import app.figma.server.entities.Link;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * Link object class.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@SuppressFBWarnings("EI_EXPOSE_REP")
public class LinkDTO extends DTO {

  private String key;
  private String nodeId;
  private String revision;
  private boolean prototype;
  private String refId;
  private String entityId;
  /**
   * Set to a new map by the entity constructor. It stays null for DTOs built by the other
   * constructors unless setProperties is called.
   */
  private Map<String, String> properties;
  private long expires;

  /**
   * Empty constructor.
   */
  public LinkDTO() {
    super();
  }

  /**
   * Constructor with the arguments below.
   *
   * @param key    Figma Key
   * @param nodeId Node id
   */
  public LinkDTO(final String key, final String nodeId) {
    super();
    this.key = key;
    this.nodeId = nodeId;
  }

  /**
   * Constructor with the arguments below.
   *
   * @param key    Figma Key
   * @param nodeId Node Id
   * @param refId  Branch Id
   */
  public LinkDTO(final String key, final String nodeId, final String refId) {
    this(key, nodeId);
    this.refId = refId;
  }

  /**
   * Constructor with the arguments below.
   *
   * @param entity Link entity
   */
  public LinkDTO(final Link entity) {
    super(String.valueOf(entity.getID()));
    this.key = entity.getKey();
    this.nodeId = entity.getNodeId();
    this.revision = entity.getRevision();
    this.prototype = entity.isPrototype();
    this.refId = entity.getRefId();
    this.entityId = entity.getEntityId();
    this.properties = new HashMap<>();
    this.expires = entity.getExpires();
    // The entity stores properties as "a=1;b=2", which becomes {a=1, b=2}. Every entry needs an
    // '=', or item[1] throws; an empty string throws too. A repeated key keeps the last value, and
    // "a=1=2" keeps only "1".
    if (null != entity.getProperties()) {
      String[] values = entity.getProperties().split(";");
      Arrays.stream(values).forEach(value -> {
        String[] item = value.split("=");
        properties.put(item[0], item[1]);
      });
    }
  }

  /**
   * Obtain a link DTO from the link object argument.
   *
   * @param link Link object
   * @return Link DTO object
   */
  public static LinkDTO from(final LinkDTO link) {
    // Only id, key and nodeId are copied. Revision, refId, prototype, properties and expires keep
    // their defaults.
    LinkDTO result = new LinkDTO();
    result.setId(link.getId());
    result.setKey(link.getKey());
    result.setNodeId(link.getNodeId());
    return result;
  }

  /**
   * Obtain a link DTO from the view object argument.
   *
   * @param view View object
   * @return Link DTO object
   */
  public static LinkDTO from(final ViewDTO view) {
    // As above, only id, key and nodeId are taken from the view.
    LinkDTO result = new LinkDTO();
    result.setId(view.getId());
    result.setKey(view.getKey());
    result.setNodeId(view.getNodeId());
    return result;
  }

  /**
   * Obtain a LinkDTO object from a Figma file or prototype URL.
   *
   * @param url   the Figma URL
   * @param refId the reference id
   * @return the dto obtained from the URL if it matches, otherwise null
   */
  public static LinkDTO from(final String url, final String refId) {
    // Any exception, such as a URL that does not parse as a URI, makes this return null.
    try {
      if (null == url || url.isEmpty()) {
        return null;
      }
      // The branch pattern is tried before the plain one. The chosen matcher is matched again
      // below, because its groups can only be read after a successful match.
      Matcher matcher = Constants.FIGMA_BRANCH_URL_REGEXP.matcher(url).matches()
          ? Constants.FIGMA_BRANCH_URL_REGEXP.matcher(url)
          : Constants.FIGMA_URL_REGEXP.matcher(url).matches() ? Constants.FIGMA_URL_REGEXP.matcher(url) : null;
      // The group count is a property of the pattern, not the input. Group 2 holds the link type
      // and group 3 the key.
      if (null != matcher && matcher.matches() && matcher.groupCount() == 4) {
        String key = matcher.group(3);
        String type = matcher.group(2);
        // The query string is percent-decoded, so "nodeId=12%3A34" yields "12:34". If there is no
        // nodeId parameter, the node id becomes "".
        List<NameValuePair> uriParams = URLEncodedUtils.parse(new URI(url), StandardCharsets.UTF_8);
        String nodeId = uriParams.stream().filter(item -> item.getName().equals("nodeId"))
            .findFirst().map(NameValuePair::getValue).orElse("");
        LinkDTO result = new LinkDTO(key, nodeId, refId);
        // Only the type "proto", compared without regard to case, marks the link as a prototype.
        result.setPrototype(type.equalsIgnoreCase("proto"));
        return result;
      }
    } catch (Exception ignored) {
      // ignored
    }
    return null;
  }

  /**
   * Obtain a LinkDTO object from a Figma key.
   *
   * @param key    the Figma key
   * @param nodeId the node id
   * @param refId  the reference id
   * @return the dto if the key is valid, otherwise null
   */
  public static LinkDTO from(final String key, final String nodeId, final String refId) {
    try {
      // A null key throws inside matcher() and is caught, giving null. The nodeId and refId are
      // not checked.
      return Constants.FIGMA_KEY_REGEXP.matcher(key).matches() ? new LinkDTO(key, nodeId, refId) : null;
    } catch (Exception ignored) {
      //ignored
    }
    return null;
  }

  public String getKey() {
    return this.key;
  }

  public String getNodeId() {
    return this.nodeId;
  }

  public String getRevision() {
    return this.revision;
  }

  public boolean isPrototype() {
    return this.prototype;
  }

  public String getRefId() {
    return this.refId;
  }

  public String getEntityId() {
    return this.entityId;
  }

  public Map<String, String> getProperties() {
    return this.properties;
  }

  public long getExpires() {
    return expires;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setNodeId(String nodeId) {
    this.nodeId = nodeId;
  }

  public void setRevision(String revision) {
    this.revision = revision;
  }

  public void setPrototype(boolean prototype) {
    this.prototype = prototype;
  }

  public void setRefId(String refId) {
    this.refId = refId;
  }

  public void setEntityId(String entityId) {
    this.entityId = entityId;
  }

  public void setProperties(Map<String, String> properties) {
    this.properties = properties;
  }

  public void setExpires(long expires) {
    this.expires = expires;
  }
}

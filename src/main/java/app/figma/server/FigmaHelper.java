package app.figma.server;

import javax.ws.rs.core.Response;

/**
 * REST-facing operations on Figma files. Each takes the request's query values as given, a link id
 * or a file key among them, and returns a ready JAX-RS Response.
 */
public interface FigmaHelper {
    Response hasAccess(String key, String type);

    Response validate(String token, String key);

    Response invalidate(String id, String revision, String scale, String format);

    Response version(String id, String key, String forceRefresh);

    Response versions(String key, String after, String before, String limit, String forceRefresh);

    Response preview(String key, String nodeId, String revision, String scale, String format);

    Response view(String id, String revision, String scale, String format, String forceRefresh);

    Response legacyMacroView(String refId, String entityId, String scale, String format, String forceRefresh);

    Response download(String id, String revision, String scale, String format);
}

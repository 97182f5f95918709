package app.figma.server;

import javax.ws.rs.core.Response;

/**
 * REST-facing operations on Figma files. Each takes the caller's token and file key and returns a
 * ready JAX-RS Response.
 */
public interface FigmaHelper {
    Response hasAccess(String token, String key);

    Response validate(String token, String key);

    Response invalidate(String token, String key, String nodeId, String version);

    Response version(String token, String key, String version);

    Response versions(String token, String key, String after, String before, String limit);

    Response preview(String token, String key, String nodeId, String version, String scale);

    Response view(String token, String key, String nodeId, String version, String scale);

    Response legacyMacroView(String token, String key, String nodeId, String version, String scale);

    Response download(String token, String key, String nodeId, String version);
}

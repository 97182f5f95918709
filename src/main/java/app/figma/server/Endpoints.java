/*
 * Relative REST path strings, each one leading-slash segment such as "/check" or "/view", used to
 * route the endpoint methods.
 */
package app.figma.server;

public interface Endpoints {
    final String CONNECT = "/connect";
    final String USER = "/user";
    final String HASACCESS = "/check";
    final String VALIDATE = "/validate";
    final String INVALIDATE = "/invalidate";
    final String PREVIEW = "/preview";
    final String VIEW = "/view";
    final String LEGACY = "/legacy";
    final String DOWNLOAD = "/download";
    final String VERSION = "/version";
    final String VERSIONS = "/versions";
}

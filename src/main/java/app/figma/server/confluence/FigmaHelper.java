/*
 * Confluence-specific Figma helper that serves views for legacy macros. It reads a macro's stored
 * parameters from a page, builds a link from the file key and node id, and uses the inherited
 * metadata and image methods. The response combines link fields, metadata and the raw macro
 * parameters into a complete view. It answers 404 when no link can be built, when metadata is
 * missing, or when any step throws. Services are handed to the shared base class at construction,
 * and only the macro service is kept here.
 */
package app.figma.server.confluence;

import app.figma.server.AbstractFigmaHelper;
import app.figma.server.Figma;
import app.figma.server.HostHelper;
import app.figma.server.api.v100000000.dto.FigmaMetadataDTO;
import app.figma.server.api.v100000000.dto.LinkDTO;
import app.figma.server.api.v100000000.dto.ViewDTO;
import app.figma.server.api.v100000000.services.CacheSettingsService;
import app.figma.server.api.v100000000.services.LinkService;
import app.figma.server.api.v100000000.services.TokenService;

import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.model.content.MacroInstance;
import com.atlassian.confluence.api.model.content.MacroParameterInstance;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.ContentMacroService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.component.ConfluenceComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.Response;

@ConfluenceComponent
public class FigmaHelper extends AbstractFigmaHelper {

    private final ContentMacroService contentMacroService;

    public FigmaHelper(final TokenService tokenService, final LinkService linkService, final Figma figma,
            final HostHelper helper, @ComponentImport final ContentMacroService contentMacroService,
            final CacheSettingsService cacheSettingsService, @ComponentImport final CacheManager cacheManager,
            @ComponentImport final EventPublisher eventPublisher) {
        super(tokenService, linkService, figma, helper, cacheSettingsService, cacheManager, eventPublisher);

        this.contentMacroService = contentMacroService;
    }

    @Override
    public Response legacyMacroView(final String contentId, final String macroId, final String scale,
            final String format, final String forceRefresh) {
        try {
            // Parameters are read first. An unknown macro gives an empty map, so fileKey is null
            // below and the link may not be built.
            final Map<String, String> parameters = getMacroParameters(contentId, macroId);
            final String fileKey = parameters.getOrDefault("fileKey", null);
            // A macro without a node id falls back to "0:1".
            final String nodeId = parameters.getOrDefault("nodeId", "0:1");
            final LinkDTO link = LinkDTO.from(fileKey, nodeId, contentId);
            // LinkDTO.from can return null here, and that case falls through to the 404 at the
            // end.
            if (null != link) {

                final FigmaMetadataDTO metadata = metadata(link, forceRefresh);
                // Prototype links skip image rendering, which leaves the content null in the view.
                final String content = (!link.isPrototype()) ? image(link, scale, format, forceRefresh) : null;

                // Without metadata no view is built, even if an image was fetched, and the method
                // ends with 404.
                if (null != metadata) {

                    final ViewDTO result = new ViewDTO();
                    // The id joins the content and macro ids, so content 123 and macro abc give
                    // "legacyMacro_123_abc".
                    result.setId(String.format("legacyMacro_%s_%s", contentId, macroId));
                    result.setKey(link.getKey());
                    result.setNodeId(link.getNodeId());
                    result.setRevision(link.getRevision());
                    result.setPrototype(link.isPrototype());

                    result.setName(metadata.getName());
                    result.setFileName(metadata.getFileName());
                    result.setBackgroundColor(metadata.getBackgroundColor());
                    result.setWidth(metadata.getWidth());
                    result.setHeight(metadata.getHeight());
                    // The ISO 8601 timestamp from the metadata is converted to epoch milliseconds
                    // by the inherited helper.
                    result.setLastModified(iso8601ToEpochMS(metadata.getLastModified()));
                    // The full raw parameter map is exposed as the view's properties, including
                    // fileKey and nodeId.
                    result.setProperties(parameters);

                    result.setStatus(ViewDTO.Status.complete);
                    result.setContent(content);

                    result.setVersion(metadata.getVersion());
                    result.setLatestVersion(metadata.getLatestVersion());
                    result.setParent(metadata.getParent());

                    return Response.ok(result).build();
                }
            }
        } catch (final Exception ignored) {
            // Any exception becomes 404, including NumberFormatException from a non-numeric
            // content id, so callers see the same answer as for a missing macro.
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.status(Response.Status.NOT_FOUND).build();
    }

    private Map<String, String> getMacroParameters(final String contentId, final String macroId) {
        final Map<String, String> result = new HashMap<>();
        final ContentMacroService.MacroInstanceFinder macroInstanceFinder =
                contentMacroService.findInContent(ContentId.of(Long.parseLong(contentId)));
        Optional<MacroInstance> macroInstance = macroInstanceFinder.withMacroId(macroId).fetch();
        MacroInstance instance = macroInstance.orElse(null);
        if (null != instance) {
            final Map<String, MacroParameterInstance> params = instance.getParameters();
            // Only each parameter's value is kept, keyed by the parameter name.
            params.forEach((key, param) -> result.put(key, param.getValue()));
        }
        return result;
    }
}

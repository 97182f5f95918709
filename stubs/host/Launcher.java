/*
 * Stand-in for the wiki host: does the host's part of running this plugin and no more. It reads
 * the plugin descriptor, creates the host services (ActiveObjects over H2, caches, events, the
 * wiki data), starts the plugin's Spring components, publishes PluginEnabledEvent, and serves the
 * <rest> module's resources with Jersey behind the sign-in stand-in. It also starts the
 * design-file API stand-in and points the plugin's client at it.
 *
 * Settings (system properties): rest.port (2990), figma.api.port (2991), figma.db.dir (target/db),
 * wiki.data (stubs/wiki-data.json), figma.data (stubs/figma-api).
 */
package host;

import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ws.rs.Path;
import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Launcher implements AutoCloseable {

    private final FigmaApiStandIn figmaApi;
    private final H2ActiveObjects activeObjects;
    private final AnnotationConfigApplicationContext context;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final String baseUrl;

    private Launcher(final int restPort, final int apiPort) throws Exception {
        figmaApi = new FigmaApiStandIn(new File(System.getProperty("figma.data", "stubs/figma-api")), apiPort);
        System.setProperty("figma.api.url", figmaApi.getBaseUrl());

        final Document descriptor;
        try (InputStream in = Launcher.class.getResourceAsStream("/atlassian-plugin.xml")) {
            descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        final List<Class<?>> entities = new ArrayList<>();
        final NodeList entityNodes = descriptor.getElementsByTagName("entity");
        for (int i = 0; i < entityNodes.getLength(); i++) {
            entities.add(Class.forName(entityNodes.item(i).getTextContent().trim()));
        }
        // Only the first rest module of the descriptor is served; the host serves each rest module
        // a descriptor declares.
        final Element rest = (Element) descriptor.getElementsByTagName("rest").item(0);
        final String restPackage = rest.getElementsByTagName("package").item(0).getTextContent().trim();

        final File dbDir = new File(System.getProperty("figma.db.dir", "target/db"));
        dbDir.mkdirs();
        activeObjects = new H2ActiveObjects(dbDir.getPath(), entities);
        final SimpleEventPublisher eventPublisher = new SimpleEventPublisher();
        final Wiki wiki = new Wiki(new File(System.getProperty("wiki.data", "stubs/wiki-data.json")));

        context = new AnnotationConfigApplicationContext();
        context.getBeanFactory().registerSingleton("activeObjects", activeObjects);
        context.getBeanFactory().registerSingleton("cacheManager", new GuavaCacheManager());
        context.getBeanFactory().registerSingleton("eventPublisher", eventPublisher);
        context.getBeanFactory().registerSingleton("wiki", wiki);
        context.scan("app.figma.server");
        context.refresh();

        // The event is built without a plugin, so a listener can't learn which plugin was enabled
        // from it; the host's event carries the enabled plugin.
        eventPublisher.publish(new PluginEnabledEvent());

        final DefaultResourceConfig config = new DefaultResourceConfig();
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        config.getSingletons().add(new JacksonJsonProvider());
        final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        for (final BeanDefinition resource : scanner.findCandidateComponents(restPackage)) {
            config.getSingletons().add(context.getAutowireCapableBeanFactory().createBean(
                    Class.forName(resource.getBeanClassName()), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false));
        }

        server = HttpServer.create(new InetSocketAddress("localhost", restPort), 0);
        final String path = "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version");
        final HttpContext restContext = server.createContext(path, ContainerFactory.createContainer(HttpHandler.class, config));
        restContext.getFilters().add(new SignIn(wiki));
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** Starts the plugin on those ports (0 picks a free one). */
    public static Launcher start(final int restPort, final int apiPort) throws Exception {
        return new Launcher(restPort, apiPort);
    }

    /** The REST module's base URL, e.g. http://localhost:2990/rest/figma/1.0 */
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void close() throws Exception {
        server.stop(0);
        executor.shutdownNow();
        context.close();
        activeObjects.close();
        figmaApi.close();
    }

    public static void main(final String[] args) throws Exception {
        final Launcher launcher = start(Integer.getInteger("rest.port", 2990), Integer.getInteger("figma.api.port", 2991));
        System.out.println("REST module at " + launcher.getBaseUrl() + ", design-file API stand-in at "
                + System.getProperty("figma.api.url"));
    }
}

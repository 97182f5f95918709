package app.figma.server;

import app.figma.server.events.AOReadyEvent;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.config.lifecycle.events.ApplicationStartedEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.atlassian.util.concurrent.ThreadFactories;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class manages active objects on plugin startup.
 */
@Component
public class AOManager implements InitializingBean, DisposableBean {

    private final ActiveObjects activeObjects;
    private final EventPublisher eventPublisher;

    private boolean hasStarted = false;

    @Autowired
    @SuppressFBWarnings("EI_EXPOSE_REP2")
    public AOManager(@ComponentImport final EventPublisher eventPublisher,
                     @ComponentImport final ActiveObjects activeObjects) {
        this.eventPublisher = eventPublisher;
        this.activeObjects = activeObjects;
    }

    public void destroy() {
        eventPublisher.unregister(this);
    }

    public void afterPropertiesSet() {
        eventPublisher.register(this);
    }

    /**
     * Called when a plugin is enabled.
     */
    @EventListener
    public synchronized void onPluginEnabled(PluginEnabledEvent event) {
        if (!hasStarted) {
            onStart();
        }
    }

    /**
     * Called when the application has started.
     */
    @EventListener
    public synchronized void onApplicationStarted(ApplicationStartedEvent event) {
        if (!hasStarted) {
            onStart();
        }
    }

    /**
     * Runs whatever code needs to be executed on plugin start.
     *
     * Since this code is launched asynchronously and polls the ActiveObjects
     * SPI until the plugin initializes -- we do not allow this code to take more
     * than 10 minutes (ten waits of one minute each), and the caller does not wait for it.
     */
    private void onStart() {
        hasStarted = true;

        final ExecutorService executorService = Executors.newSingleThreadExecutor(
                ThreadFactories.namedThreadFactory("app.figma::AOManager", ThreadFactories.Type.DAEMON));

        try {
            executorService.submit(() -> {
                final boolean isInitialized = initialize();
                if (isInitialized) {
                    eventPublisher.publish(new AOReadyEvent());
                }
            });
        } catch (final RuntimeException e) {
            // do nothing
        } finally {
            executorService.shutdown();
        }
    }

    private Boolean initialize() {
        int count = 0;
        boolean isInitialized = false;

        while (!isInitialized && count < 10) {
            try {
                activeObjects.moduleMetaData().awaitInitialization(1, TimeUnit.MINUTES);
                isInitialized = activeObjects.moduleMetaData().isInitialized();
            } catch (InterruptedException | ExecutionException | TimeoutException exp) {
                count++;
            }
        }
        return isInitialized;
    }
}

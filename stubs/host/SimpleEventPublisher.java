/*
 * Stand-in for the host's EventPublisher: publish calls, on the publishing thread, every registered
 * object's @EventListener methods whose parameter type accepts the event.
 */
package host;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleEventPublisher implements EventPublisher {

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void publish(final Object event) {
        // A null event calls no listener here, since isInstance(null) is false, whereas the host's
        // publisher rejects a null event with an exception.
        for (final Object listener : listeners) {
            for (final Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("listener failed: " + method, e);
                    }
                }
            }
        }
    }

    @Override
    public void register(final Object listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(final Object listener) {
        listeners.remove(listener);
    }
}

/*
 * Stand-in for the voice host's event bus (the host is not served here): registers an addon's
 * listener objects and really calls their @EventSubscribe methods, lowest priority first.
 */
package su.galmetia.voice.api.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventBus {
    private record Handler(Object addon, Object listener, Method method, EventPriority priority) {
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void register(Object addon, Object listener) {
        for (Method method : listener.getClass().getMethods()) {
            EventSubscribe subscribe = method.getAnnotation(EventSubscribe.class);
            if (subscribe == null || method.getParameterCount() != 1) continue;
            handlers.add(new Handler(addon, listener, method, subscribe.priority()));
        }
    }

    public void unregister(Object addon, Object listener) {
        handlers.removeIf(handler -> handler.addon == addon && handler.listener == listener);
    }

    public void unregister(Object addon) {
        handlers.removeIf(handler -> handler.addon == addon);
    }

    public <E> E fire(E event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) matching.add(handler);
        }
        matching.sort(Comparator.comparing(Handler::priority));
        for (Handler handler : matching) {
            try {
                handler.method.invoke(handler.listener, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Event listener failed", e.getCause());
            }
        }
        return event;
    }
}

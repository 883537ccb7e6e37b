/* Stand-in for FML 1.7.10's event bus: really dispatches a posted event to every registered @SubscribeEvent method taking it. */
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final class Listener {
        final Object target;
        final Method method;

        Listener(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                // Registering the same object twice adds its handlers twice, whereas FML's bus
                // ignores a repeat registration.
                listeners.add(new Listener(target, method));
            }
        }
    }

    public void unregister(Object target) {
        listeners.removeIf(listener -> listener.target == target);
    }

    /** @return whether the event was cancelled (never, here) */
    public boolean post(Event event) {
        // Listeners run in registration order, without FML's priority ordering.
        for (Listener listener : listeners) {
            if (!listener.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.method.invoke(listener.target, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }
}

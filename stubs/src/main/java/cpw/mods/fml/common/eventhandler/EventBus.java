// Stand-in for FML's event bus (1.7.10): really dispatches posted events to the registered
// objects' @SubscribeEvent methods whose parameter type accepts the event.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private final List<Object> targets = new CopyOnWriteArrayList<>();

    public void register(Object target) {
        targets.add(target);
    }

    public void unregister(Object target) {
        targets.remove(target);
    }

    public boolean post(Event event) {
        for (Object target : targets) {
            for (Method method : target.getClass().getMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class) || method.getParameterCount() != 1) continue;
                if (!method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return false;
    }
}

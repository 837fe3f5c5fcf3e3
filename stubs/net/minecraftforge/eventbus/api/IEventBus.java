// Stand-in for the mod loader (Forge): an event bus that calls the @SubscribeEvent methods of
// registered objects (or the static ones of a registered class) whose parameter fits the event.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public interface IEventBus {
    void register(Object target);

    /** True when a handler canceled the event. */
    boolean post(Event event);

    static IEventBus create() {
        return new Simple();
    }

    final class Simple implements IEventBus {
        private record Listener(Object target, Method method) {}

        private final List<Listener> listeners = new ArrayList<>();

        @Override
        public void register(Object target) {
            Class<?> type = target instanceof Class<?> c ? c : target.getClass();
            for (Method method : type.getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                        && Modifier.isStatic(method.getModifiers()) == target instanceof Class) {
                    listeners.add(new Listener(target, method));
                }
            }
        }

        @Override
        public boolean post(Event event) {
            for (Listener listener : List.copyOf(listeners)) {
                // Canceled events still reach later handlers here, and there are no priorities,
                // unlike Forge.
                if (listener.method().getParameterTypes()[0].isInstance(event)) {
                    try {
                        listener.method().invoke(listener.target() instanceof Class ? null : listener.target(), event);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return event.isCanceled();
        }
    }
}

// Stand-in for Architectury's Event (not the real library): a list of listeners and an invoker that calls each in turn.
package dev.architectury.event;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event of listeners of the functional interface {@code T}. {@link #invoker()} is a {@code T} that calls the same
 * method on every listener registered at the time, in order of registration.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    @SuppressWarnings("unchecked")
    public Event(Class<T> type) {
        this.invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> "Event.invoker(" + type.getSimpleName() + ")";
                };
            }
            // A listener added or removed while the event runs takes effect from the next call.
            for (T listener : listeners) {
                try {
                    method.invoke(listener, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        });
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public void unregister(T listener) {
        listeners.remove(listener);
    }

    public T invoker() {
        return invoker;
    }
}

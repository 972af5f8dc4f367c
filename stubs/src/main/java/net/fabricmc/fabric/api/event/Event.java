package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Stand-in for Fabric API's Event: its invoker calls the listeners in the order registered. */
public abstract class Event<T> {
    protected final List<T> listeners = new ArrayList<>();
    private final T invoker;

    protected Event(Function<List<T>, T> invokerOverListeners) {
        // The invoker wraps this live list, so later listeners still run; Fabric rebuilds its
        // invoker on each register.
        invoker = invokerOverListeners.apply(listeners);
    }

    public static <T> Event<T> create(Function<List<T>, T> invokerOverListeners) {
        return new Event<>(invokerOverListeners) {
            @Override
            public void register(T listener) {
                listeners.add(listener);
            }
        };
    }

    public abstract void register(T listener);

    public final T invoker() {
        return invoker;
    }

    /** How many listeners are registered (the example's own check of what a mod registered). */
    public int listenerCount() {
        return listeners.size();
    }
}

// Stand-in for Fabric API's Event: a list of listeners the host fires through invoker().
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /**
     * @param combine builds the invoker from the live listener list (listeners registered later are
     *                seen too); it decides how results of several listeners are combined.
     */
    public Event(Function<List<T>, T> combine) {
        // The invoker is built once over the live list, while Fabric's array-backed event rebuilds
        // its invoker on each register.
        this.invoker = combine.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    public T invoker() {
        return invoker;
    }
}

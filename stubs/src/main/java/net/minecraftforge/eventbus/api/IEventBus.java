// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus: register handlers and post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    void unregister(Object target);

    /** Event type unknown (method refs erase it): the consumer only gets the events it accepts. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Host internal: typed listener. */
    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    void post(Event event);
}

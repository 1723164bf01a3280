// Stand-in for Forge 47's net.minecraftforge.registries.RegisterEvent: mod-bus event fired once per registry.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) { this.registry = registry; }

    /** The registry listeners add their entries to now. */
    public IForgeRegistry<?> getRegistry() { return registry; }
}

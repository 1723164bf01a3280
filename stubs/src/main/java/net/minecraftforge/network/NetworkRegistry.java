// Stand-in for Forge 47's net.minecraftforge.network.NetworkRegistry: creates named channels.
package net.minecraftforge.network;

import host.Log;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) throw new IllegalArgumentException("Network channel " + name + " already registered.");
        // The version supplier is read once when the channel is made, while Forge keeps the
        // supplier and reads it during connection checks.
        SimpleChannel ch = new SimpleChannel(name, networkProtocolVersion.get(), clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name, ch);
        Log.log("network channel %s version %s", name, networkProtocolVersion.get());
        return ch;
    }

    /** Host internal: a channel by name, or null. */
    public static synchronized SimpleChannel channel(ResourceLocation name) { return CHANNELS.get(name); }
}

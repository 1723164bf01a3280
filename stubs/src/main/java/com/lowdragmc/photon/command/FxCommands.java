// Stand-in for Photon FX's com.lowdragmc.photon.command.FxCommands: "photon fx" binds/removes an effect on entities.
package com.lowdragmc.photon.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import host.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class FxCommands {
    /**
     * Bindings are only recorded in this weakly keyed map and logged, so no effect plays; Photon
     * itself spawns the effect on the entity.
     */
    private static final Map<Entity, List<String>> BINDINGS = Collections.synchronizedMap(new WeakHashMap<>());

    private FxCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) { dispatcher.register("photon", FxCommands::run); }

    /** The fx ids bound to the entity (a copy). */
    public static List<String> bindings(Entity entity) {
        synchronized (BINDINGS) { return new ArrayList<>(BINDINGS.getOrDefault(entity, List.of())); }
    }

    // photon fx <ns:name> entity <targets> [dx dy dz] [rx ry rz] [sx sy sz] [delay] [forcedDeath] [allowMulti] [autoRotate]
    // photon fx remove entity <targets> [force]
    private static int run(CommandSourceStack src, List<String> args) throws CommandSyntaxException {
        if (args.size() < 4 || !args.get(0).equals("fx") || !args.get(2).equals("entity"))
            throw new CommandSyntaxException("Unknown or incomplete command: photon " + String.join(" ", args));
        List<Entity> targets = Commands.entities(src, args.get(3));
        if (args.get(1).equals("remove")) {
            for (Entity e : targets) {
                BINDINGS.remove(e);
                Log.log("photon remove -> %s%s", Level.describe(e), args.size() > 4 && args.get(4).equals("true") ? " (force)" : "");
            }
            return targets.size();
        }
        ResourceLocation id;
        try { id = new ResourceLocation(args.get(1)); }
        catch (IllegalArgumentException e) { throw new CommandSyntaxException("Invalid fx location '" + args.get(1) + "'"); }
        if (FxCommands.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/fx/" + id.getPath() + ".fx") == null)
            throw new CommandSyntaxException("FX not found: " + id);
        for (int i = 4; i < Math.min(args.size(), 14); i++) Commands.number(args.get(i)); // offset, rotation, scale, delay
        boolean allowMulti = args.size() > 15 && args.get(15).equals("true");
        for (Entity e : targets) {
            synchronized (BINDINGS) {
                List<String> list = BINDINGS.computeIfAbsent(e, k -> new ArrayList<>());
                if (!allowMulti) list.remove(id.toString());
                list.add(id.toString());
            }
            Log.log("photon bind %s -> %s", id, Level.describe(e));
        }
        return targets.size();
    }
}

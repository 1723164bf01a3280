// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack: who runs a command, where, with what rights.
package net.minecraft.commands;

import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps only server, level, entity, position, permission and silence, with no permission check,
 * whereas vanilla's source also carries rotation, names, output and callbacks.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable private final Entity entity;
    private final Vec3 position;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable Entity entity, Vec3 position, int permission, boolean silent) {
        this.server = server; this.level = level; this.entity = entity;
        this.position = position; this.permission = permission; this.silent = silent;
    }

    /** withPermission */
    public CommandSourceStack m_81325_(int permission) { return new CommandSourceStack(server, level, entity, position, permission, silent); }
    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() { return new CommandSourceStack(server, level, entity, position, permission, true); }
    /** withLevel */
    public CommandSourceStack m_81327_(ServerLevel level) { return new CommandSourceStack(server, level, entity, position, permission, silent); }
    /** withEntity (execute as: the position stays) */
    public CommandSourceStack withEntity(@Nullable Entity entity) { return new CommandSourceStack(server, level, entity, position, permission, silent); }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    @Nullable public Entity getEntity() { return entity; }
    public Vec3 getPosition() { return position; }
}

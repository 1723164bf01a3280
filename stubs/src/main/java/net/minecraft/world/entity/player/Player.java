// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player: a named living entity without AI that stays after death.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;

    /** The UUID is the offline-mode one derived from the name, so server and client copies agree. */
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public String getScoreboardName() { return name; }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    /** Players are not removed when they die (they would respawn). */
    @Override
    protected void tickDeath() {}
}

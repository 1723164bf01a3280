// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSource: kind of damage plus who dealt it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    @Nullable private final Entity direct;
    @Nullable private final Entity causing;

    public DamageSource(String msgId, @Nullable Entity direct, @Nullable Entity causing) {
        this.msgId = msgId;
        this.direct = direct;
        this.causing = causing;
    }

    public String getMsgId() { return msgId; }
    /** The entity responsible (owner of a projectile, or the attacker). */
    @Nullable public Entity getEntity() { return causing; }
    /** The entity that actually hit (the projectile, or the attacker). */
    @Nullable public Entity getDirectEntity() { return direct; }

    @Override public String toString() { return "DamageSource(" + msgId + ")"; }
}

// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.Snowball: vanishes on whatever it hits, harmless.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class Snowball extends ThrowableItemProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) { super(type, level); }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        m_146870_();
    }
}

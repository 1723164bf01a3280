// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.Brain: memory AI; mobs here run on goals, so it holds no behaviours.
package net.minecraft.world.entity.ai;

import net.minecraft.world.entity.LivingEntity;

public class Brain<E extends LivingEntity> {
    private boolean behaviorsRemoved;
    private long lastScheduleUpdate = -1;

    public void m_276084_() { behaviorsRemoved = true; }
    public void m_21862_(long dayTime, long gameTime) { lastScheduleUpdate = gameTime; }
}

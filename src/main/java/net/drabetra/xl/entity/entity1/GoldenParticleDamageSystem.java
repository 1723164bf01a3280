/*
 * Keeps a static list of timed areas centred on CwgjEntity instances and deals distance-scaled
 * damage inside each. addDamageZone appends a zone, and an outside caller must invoke tick once
 * per game tick. Each tick drops zones that have run out or whose owner is null or fails m_6084_;
 * each remaining zone damages living entities in range and counts down by one. clearAllZones
 * empties the list at once.
 */
package net.drabetra.xl.entity.entity1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.drabetra.xl.entity.CwgjEntity;

/**
 * 金色粒子持续伤害区域系统
 */
public class GoldenParticleDamageSystem {
    /**
     * Shared by every caller and every level; entries leave only through tick or clearAllZones.
     */
    private static final List<DamageZone> damageZones = new ArrayList<>();
    private static final float DAMAGE_PER_TICK = 2.0f; // 每 tick 在区域中心造成的最大伤害

    /**
     * 注册新的伤害区域
     */
    public static void addDamageZone(CwgjEntity cwgj, float radius, int duration) {
        // A null owner is ignored. A zero or negative duration is accepted but removed on the next
        // tick without dealing damage.
        if (cwgj == null) return;

        damageZones.add(new DamageZone(cwgj, radius, duration));

        System.out.println("[GoldenParticleDamageSystem] 添加伤害区域，半径: " + radius + ", 持续时间: " + duration + " ticks");
    }

    /**
     * 每 tick 更新伤害区域
     */
    public static void tick() {
        // Entries are removed through the iterator so the list can shrink during the loop; a zone
        // added with duration N deals damage on N tick calls.
        Iterator<DamageZone> iterator = damageZones.iterator();

        while (iterator.hasNext()) {
            DamageZone zone = iterator.next();

            if (zone.isExpired() || zone.cwgj == null || !zone.cwgj.m_6084_()) {
                iterator.remove();
                continue;
            }

            zone.detectAndDamage();
            zone.duration--;
        }
    }

    /**
     * 清除所有伤害区域
     */
    public static void clearAllZones() {
        damageZones.clear();
        System.out.println("[GoldenParticleDamageSystem] 清除所有伤害区域");
    }

    /**
     * 单个伤害区域
     */
    private static class DamageZone {
        public final CwgjEntity cwgj;
        public final float radius;
        public int duration;

        public DamageZone(CwgjEntity cwgj, float radius, int duration) {
            this.cwgj = cwgj;
            this.radius = radius;
            this.duration = duration;
        }

        public boolean isExpired() {
            return duration <= 0;
        }

        public void detectAndDamage() {
            if (cwgj == null || !cwgj.m_6084_()) return;

            Level level = cwgj.m_9236_();
            // The query box is ±radius in x and z but reaches 10 below and 50 above the owner's y;
            // entities inside the box but outside radius are filtered out by the damage formula.
            Vec3 center = cwgj.m_20182_();

            // 创建 AABB 检测范围
            AABB damageBox = new AABB(
                    center.f_82479_ - radius, center.f_82480_ - 10, center.f_82481_ - radius,
                    center.f_82479_ + radius, center.f_82480_ + 50, center.f_82481_ + radius
            );

            // 检测范围内所有生物
            List<Entity> entities = level.m_6249_(cwgj, damageBox, entity ->
                    entity instanceof LivingEntity && entity.m_6084_()
            );

            for (Entity entity : entities) {
                if (entity instanceof LivingEntity living) {
                    // 计算距离，距离越近伤害越高
                    double distance = entity.m_20182_().m_82554_(center);
                    // Linear falloff from DAMAGE_PER_TICK at the centre to zero at radius, with d
                    // as returned by m_82554_. At radius 10, d 5 gives 1.0 and d 9.6 gives 0.08,
                    // which the 0.1 threshold drops; a radius of 0 yields a non-finite value that
                    // fails the check too.
                    float damage = (float) (DAMAGE_PER_TICK * (1.0 - distance / radius));

                    if (damage > 0.1f) {
                        living.m_6469_(level.m_269111_().m_269425_(), damage);

                        // 添加粒子效果来表示命中
                        if (level.m_5776_()) {
                            spawnDamageEffect(entity.m_20182_());
                        }
                    }
                }
            }
        }

        /**
         * Three particles scattered within ±0.25 around a point one unit above the hit entity,
         * with trailing arguments 0, 0.1, 0.
         */
        private void spawnDamageEffect(Vec3 position) {
            // 在客户端添加粒子效果
            for (int i = 0; i < 3; i++) {
                cwgj.m_9236_().m_7106_(ParticleTypes.f_123797_,
                        position.f_82479_ + (Math.random() - 0.5) * 0.5,
                        position.f_82480_ + 1.0 + (Math.random() - 0.5) * 0.5,
                        position.f_82481_ + (Math.random() - 0.5) * 0.5,
                        0, 0.1, 0);
            }
        }
    }
}

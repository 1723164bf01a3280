/*
 * Picks which attack to run by a weighted random draw over the AttackType constants, and maps
 * saved id strings back to constants. The static block adds every constant's weight into
 * TOTAL_WEIGHT and logs the table once when the class loads. selectAttackType then draws against
 * that sum. Each constant also carries how many ticks its attack lasts.
 */
package net.drabetra.xl.entity.entity1.entity2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AttackWeightSystem {
    // 随机数生成器
    private static final Random random = new Random();

    // 攻击类型枚举
    public enum AttackType {
        CI_ATTACK("ci_attack", 50, 150),     // 刺击：权重50，150tick(7.5秒)持续时间
        TCI_ATTACK("tci_attack", 0, 180);  // 终刺击：权重0，180tick(9秒)持续时间

        private final String id;
        private final int weight;
        private final int duration;

        AttackType(String id, int weight, int duration) {
            this.id = id;
            this.weight = weight;
            this.duration = duration;
        }

        public String getId() { return id; }
        public int getWeight() { return weight; }
        public int getDuration() { return duration; }
    }

    // 攻击权重映射
    private static final Map<AttackType, Integer> ATTACK_WEIGHTS = new HashMap<>();
    /**
     * Sum of all weights, set only in the static block. selectAttackType passes it to nextInt,
     * which needs it to be above zero.
     */
    private static int TOTAL_WEIGHT = 0;

    static {
        // 初始化攻击权重映射
        for (AttackType type : AttackType.values()) {
            ATTACK_WEIGHTS.put(type, type.getWeight());
            TOTAL_WEIGHT += type.getWeight();
        }

        System.out.println("[AttackWeightSystem] 攻击权重系统初始化");
        System.out.println("[AttackWeightSystem] 总权重: " + TOTAL_WEIGHT);
        for (AttackType type : AttackType.values()) {
            System.out.println("[AttackWeightSystem] 攻击类型: " + type.getId() +
                ", 权重: " + type.getWeight() + ", 持续时间: " + type.getDuration() + "tick");
        }
    }

    /**
     * 根据权重随机选择攻击类型
     */
    public static AttackType selectAttackType() {
        // Draws from 0 to TOTAL_WEIGHT-1 and returns the first constant, in declaration order,
        // whose running weight total is above the draw. With weights 50 and 0 the total is 50, and
        // every draw from 0 to 49 falls below CI_ATTACK's 50. So a weight-0 constant such as
        // TCI_ATTACK is never chosen.
        int randomValue = random.nextInt(TOTAL_WEIGHT);
        int cumulativeWeight = 0;

        for (AttackType type : AttackType.values()) {
            cumulativeWeight += type.getWeight();
            if (randomValue < cumulativeWeight) {
                System.out.println("[AttackWeightSystem] 随机选择攻击类型: " + type.getId());
                return type;
            }
        }

        // 默认返回CI攻击（安全回退）
        return AttackType.CI_ATTACK;
    }

    /**
     * 根据攻击类型ID获取攻击类型
     */
    public static AttackType getAttackType(String id) {
        // Unknown or null ids match nothing, because String.equals with a null argument is false,
        // and they fall through to CI_ATTACK.
        for (AttackType type : AttackType.values()) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return AttackType.CI_ATTACK; // 默认返回CI攻击
    }

    /**
     * 获取攻击持续时间
     */
    public static int getAttackDuration(AttackType type) {
        return type.getDuration();
    }

    /**
     * 获取所有攻击类型
     */
    public static AttackType[] getAllAttackTypes() {
        return AttackType.values();
    }

    /**
     * 获取总权重
     */
    public static int getTotalWeight() {
        return TOTAL_WEIGHT;
    }
}

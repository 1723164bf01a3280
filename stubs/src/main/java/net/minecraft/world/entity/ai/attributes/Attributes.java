// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.Attributes: the vanilla attributes used here.
package net.minecraft.world.entity.ai.attributes;

/**
 * Holds eight vanilla ids with their vanilla defaults. byId searches only these eight, so any
 * other id, such as generic.luck, gives null.
 */
public class Attributes {
    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20.0);
    public static final Attribute f_22277_ = new Attribute("generic.follow_range", 32.0);
    public static final Attribute f_22278_ = new Attribute("generic.knockback_resistance", 0.0);
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.7);
    public static final Attribute f_22280_ = new Attribute("generic.flying_speed", 0.4);
    public static final Attribute f_22281_ = new Attribute("generic.attack_damage", 2.0);
    public static final Attribute f_22282_ = new Attribute("generic.attack_knockback", 0.0);
    public static final Attribute f_22284_ = new Attribute("generic.armor", 0.0);

    static final Attribute[] ALL = {f_22276_, f_22277_, f_22278_, f_22279_, f_22280_, f_22281_, f_22282_, f_22284_};

    public static Attribute byId(String id) {
        for (Attribute a : ALL) if (a.getId().equals(id)) return a;
        return null;
    }
}

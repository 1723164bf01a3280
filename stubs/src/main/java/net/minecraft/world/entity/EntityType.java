// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType: entity factory with size, category and client factory.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> VANILLA = new LinkedHashMap<>();
    public static final EntityType<Husk> f_20458_ = vanilla("husk", Builder.<Husk>m_20704_(Husk::new, MobCategory.MONSTER).m_20699_(0.6f, 1.95f));
    public static final EntityType<Snowball> f_20477_ = vanilla("snowball", Builder.<Snowball>m_20704_(Snowball::new, MobCategory.MISC).m_20699_(0.25f, 0.25f));
    public static final EntityType<Arrow> f_20548_ = vanilla("arrow", Builder.<Arrow>m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5f, 0.5f));
    /**
     * No factory here, so create gives null for item, experience_orb and trident, which vanilla
     * can construct.
     */
    public static final EntityType<?> f_20461_ = vanilla("item", Builder.m_20704_(null, MobCategory.MISC).m_20699_(0.25f, 0.25f));
    public static final EntityType<?> f_20570_ = vanilla("experience_orb", Builder.m_20704_(null, MobCategory.MISC).m_20699_(0.5f, 0.5f));
    public static final EntityType<?> f_20487_ = vanilla("trident", Builder.m_20704_(null, MobCategory.MISC).m_20699_(0.5f, 0.5f));
    public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>m_20704_(null, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final EntityType<ArmorStand> ARMOR_STAND = vanilla("armor_stand", Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5f, 1.975f));

    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int trackingRange, updateInterval;
    private final BiFunction<PlayMessages.SpawnEntity, Level, T> customClientFactory;
    private final String buildId;

    /**
     * Takes fewer settings than vanilla's constructor: there are no serialize or summon switches,
     * immune blocks or feature flags.
     */
    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune,
                      int trackingRange, int updateInterval, BiFunction<PlayMessages.SpawnEntity, Level, T> customClientFactory,
                      String buildId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = EntityDimensions.scalable(width, height);
        this.fireImmune = fireImmune;
        this.trackingRange = trackingRange;
        this.updateInterval = updateInterval;
        this.customClientFactory = customClientFactory;
        this.buildId = buildId;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(id);
        VANILLA.put(id, type);
        return type;
    }

    /** Vanilla types by id path; ForgeRegistries prefills ENTITY_TYPES with them under "minecraft". */
    public static Map<String, EntityType<?>> vanillaTypes() { return VANILLA; }

    public static Optional<EntityType<?>> byString(String id) {
        return Optional.ofNullable(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)));
    }

    /** create(level); null when the type has no factory (item, orb, trident, player). */
    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }
    public T create(Level level) { return m_20615_(level); }

    public T createForClient(PlayMessages.SpawnEntity msg, Level level) {
        return customClientFactory != null ? customClientFactory.apply(msg, level) : m_20615_(level);
    }

    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width; }
    public float getHeight() { return dimensions.height; }

    /** Registry key, e.g. "xl:zid"; the build id while the type is not registered. */
    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key != null ? key.toString() : buildId;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;
        private boolean fireImmune;
        private int trackingRange = 5, updateInterval = 3;
        private BiFunction<PlayMessages.SpawnEntity, Level, T> clientFactory;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }
        public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> m_20702_(int range) { trackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        /**
         * Ignores the argument; Forge's builder keeps whether velocity updates are sent.
         */
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) { return this; }
        public Builder<T> setTrackingRange(int range) { trackingRange = range; return this; }
        public Builder<T> setUpdateInterval(int interval) { updateInterval = interval; return this; }
        public Builder<T> setCustomClientFactory(BiFunction<PlayMessages.SpawnEntity, Level, T> f) { clientFactory = f; return this; }
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, width, height, fireImmune, trackingRange, updateInterval, clientFactory, id);
        }
    }
}

/*
 * Declares the mod's entity types in a deferred "xl" registry and, on the mod event bus, supplies
 * attribute sets for some of them. Each field holds a RegistryObject whose supplier builds its
 * EntityType when Forge runs registration. Most entries go through register(), which finishes the
 * builder with the bare registry name. XXILIAN_2, XXILIAN_3 and GOLDEN_PARTICLE call
 * REGISTRY.register directly. Other code reads the built types through .get(), as
 * registerAttributes and the renderer registration do, and that only works once registration has
 * run.
 */
package net.drabetra.xl.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.drabetra.xl.entity.CwgjEntity;
import net.drabetra.xl.entity.Mf2Entity;
import net.drabetra.xl.entity.PickupModelEntity;
import net.drabetra.xl.entity.XxilianEntity;
import net.drabetra.xl.entity.ZidEntity;
import net.drabetra.xl.entity.ZidEntity2;
import net.drabetra.xl.entity.ZiseEntity;
import net.drabetra.xl.entity.entity1.GoldenParticleEntity;
import net.drabetra.xl.entity.entity1.XxilianEntity2;
import net.drabetra.xl.entity.entity1.entity2.XxilianEntity3;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class DrabeTraEntities {
	/**
	 * Every RegistryObject below belongs to this one instance, so it must be attached to the mod
	 * event bus before registration fires, or none of them resolve.
	 */
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES,
			"xl");
	/**
	 * The builder chain is evaluated once, during class initialisation; only the final m_20712_
	 * call is deferred into the supplier that register() wraps around it.
	 */
	public static final RegistryObject<EntityType<XxilianEntity>> XXILIAN = register("xxilian",
			EntityType.Builder.<XxilianEntity>m_20704_(XxilianEntity::new, MobCategory.MONSTER)
					.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3)
					.setCustomClientFactory(XxilianEntity::new).m_20699_(0.6f, 3.2f));
	/**
	 * ZID and ZID_2 use identical builder settings, including an update interval of 1 where the
	 * monster types use 3.
	 */
	public static final RegistryObject<EntityType<ZidEntity>> ZID = register("zid",
			EntityType.Builder.<ZidEntity>m_20704_(ZidEntity::new, MobCategory.MISC).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(1).setCustomClientFactory(ZidEntity::new).m_20699_(0.25f, 0.25f)
					.m_20702_(4).m_20717_(1));
	public static final RegistryObject<EntityType<ZiseEntity>> ZISE = register("zise",
			EntityType.Builder.<ZiseEntity>m_20704_(ZiseEntity::new, MobCategory.MONSTER)
					.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3)
					.setCustomClientFactory(ZiseEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<PickupModelEntity>> PICKUP_MODEL = register("pickup_model",
			EntityType.Builder.<PickupModelEntity>m_20704_(PickupModelEntity::new, MobCategory.MISC)
					.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3)
					.setCustomClientFactory(PickupModelEntity::new).m_20699_(0.5f, 0.5f).m_20702_(4).m_20717_(1));
	
	/**
	 * The whole chain runs lazily inside this supplier, unlike the register() entries, and it ends
	 * with the namespaced string "xl:xxilian_2" rather than the bare path.
	 */
	public static final RegistryObject<EntityType<XxilianEntity2>> XXILIAN_2 = REGISTRY.register("xxilian_2", () ->
	EntityType.Builder.<XxilianEntity2>m_20704_(XxilianEntity2::new, MobCategory.MONSTER)
			.m_20699_(0.6f, 3.2f)
			.m_20702_(8)
			.m_20712_(new ResourceLocation("xl", "xxilian_2").toString()));
	
	public static final RegistryObject<EntityType<Mf2Entity>> MF2 = register("mf2",
			EntityType.Builder.<Mf2Entity>m_20704_(Mf2Entity::new, MobCategory.MISC).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(Mf2Entity::new).m_20699_(0.6f, 1.8f));
	
	public static final RegistryObject<EntityType<ZidEntity2>> ZID_2 = register("zid_2",
			EntityType.Builder.<ZidEntity2>m_20704_(ZidEntity2::new, MobCategory.MISC).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(1).setCustomClientFactory(ZidEntity2::new)
					.m_20699_(0.25f, 0.25f).m_20702_(4).m_20717_(1));
	
	/**
	 * Same chain shape as ZID, but with (1f, 1f), m_20702_(64) and an extra m_20719_() call at the
	 * end.
	 */
	public static final RegistryObject<EntityType<CwgjEntity>> CWGJ = register("cwgj",
			EntityType.Builder.<CwgjEntity>m_20704_(CwgjEntity::new, MobCategory.MISC).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(1).setCustomClientFactory(CwgjEntity::new)
					.m_20699_(1f, 1f).m_20702_(64).m_20717_(1).m_20719_());
	
	/**
	 * Takes a builder that is already configured and defers only m_20712_(registryname), so one
	 * string serves as both the registry path and that argument; for example, "zid" gives the id
	 * xl:zid and the call m_20712_("zid").
	 */
	private static <T extends Entity> RegistryObject<EntityType<T>> register(String registryname,
			EntityType.Builder<T> entityTypeBuilder) {
		return REGISTRY.register(registryname, () -> entityTypeBuilder.m_20712_(registryname));
	}

	/**
	 * This entry passes the bare path like register() does, not the namespaced form used by
	 * XXILIAN_2 and XXILIAN_3. Building it also fills GoldenParticleEntity.TYPE for the packet and
	 * position constructors.
	 */
	public static final RegistryObject<EntityType<GoldenParticleEntity>> GOLDEN_PARTICLE = REGISTRY.register("golden_particle", () -> GoldenParticleEntity.TYPE = (EntityType.Builder.<GoldenParticleEntity>m_20704_(GoldenParticleEntity::new, MobCategory.MISC)
		.m_20699_(0.5f, 0.5f)
		.m_20702_(4)
		.m_20717_(10)
		.m_20712_("golden_particle")));
	
	/**
	 * Mirrors XXILIAN_2 and shares its m_20699_(0.6f, 3.2f) values, which XXILIAN uses as well.
	 */
	public static final RegistryObject<EntityType<XxilianEntity3>> XXILIAN_3 = REGISTRY.register("xxilian_3", () ->
	EntityType.Builder.<XxilianEntity3>m_20704_(XxilianEntity3::new, MobCategory.MONSTER)
			.m_20699_(0.6f, 3.2f)
			.m_20702_(8)
			.m_20712_(new ResourceLocation("xl", "xxilian_3").toString()));
	
	/**
	 * Runs on the mod bus after types are registered. Only ZISE, XXILIAN, XXILIAN_2, XXILIAN_3 and
	 * ZID_2 receive attribute sets here, and ZID_2 is the only MISC type among them; the other
	 * five types get none from this method.
	 */
	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// Each entity class builds its own attribute builder through createAttributes(), and
		// m_22265_() is applied to that result before it is stored against the type.
		event.put(ZISE.get(), ZiseEntity.createAttributes().m_22265_());
		event.put(XXILIAN.get(), XxilianEntity.createAttributes().m_22265_());
		event.put(XXILIAN_2.get(), XxilianEntity2.createAttributes().m_22265_());
		event.put(XXILIAN_3.get(), XxilianEntity3.createAttributes().m_22265_());
		event.put(ZID_2.get(), ZidEntity2.createAttributes().m_22265_());
	}

}

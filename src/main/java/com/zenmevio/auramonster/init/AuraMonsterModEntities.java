/*
 * Declares the mod's entity types and builds each one lazily through the private register helper,
 * which wraps a builder chain in a supplier so the type is built only during Forge's entity
 * registration. Once registration is done, the mod-bus listener hands attribute sets to Forge for
 * four of the seven types: BEATRICE, SHADOW_ORB, INVISIBLE_PROVIDENCE_HAND and AL_SHAMAK_RABBIT.
 * REGISTRY must be attached to the mod event bus, and the entity types must exist before the
 * attribute event reads them with get().
 */
package com.zenmevio.auramonster.init;

import com.zenmevio.auramonster.entity.AlShamakRabbitEntity;
import com.zenmevio.auramonster.entity.AuraVfxHolderEntity;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.entity.InvisibleProvidenceHandEntity;
import com.zenmevio.auramonster.entity.MinyaStakeEntity;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.zenmevio.auramonster.entity.WhipRopeEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity registry, plus the attribute sets for the living entities.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class AuraMonsterModEntities {

    /**
     * The namespace must match the other registers and the mod id, or the entity ids would fall
     * under a different namespace.
     */
    public static final DeferredRegister<EntityType<?>> REGISTRY =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "aura_monster_ct");

    /**
     * Each setCustomClientFactory constructor reference picks the entity's client-side constructor
     * overload, so every entity class here needs one besides the one taking the entity type and
     * level. BEATRICE and AL_SHAMAK_RABBIT use an update interval of 2, while the other five use
     * 1.
     */
    public static final RegistryObject<EntityType<BeatriceEntity>> BEATRICE =
            register("beatrice", EntityType.Builder.<BeatriceEntity>m_20704_(BeatriceEntity::new, MobCategory.MISC)
                    .setTrackingRange(80)
                    .setUpdateInterval(2)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(BeatriceEntity::new)
                    .m_20699_(0.6F, 1.4F));

    /**
     * Unlike the other entries, SHADOW_ORB never calls setShouldReceiveVelocityUpdates, so it
     * keeps the builder's default for that flag.
     */
    public static final RegistryObject<EntityType<ShadowOrbEntity>> SHADOW_ORB =
            register("shadow_orb", EntityType.Builder.<ShadowOrbEntity>m_20704_(ShadowOrbEntity::new, MobCategory.MISC)
                    .setTrackingRange(80)
                    .setUpdateInterval(1)
                    .setCustomClientFactory(ShadowOrbEntity::new)
                    .m_20698_()
                    .m_20719_()
                    .m_20699_(1.8F, 1.8F));

    /**
     * Velocity updates are off here, as they are for VFX_HOLDER and WHIP_ROPE. Those three are the
     * entries where the flag is explicitly false.
     */
    public static final RegistryObject<EntityType<InvisibleProvidenceHandEntity>> INVISIBLE_PROVIDENCE_HAND =
            register("invisible_providence_hand", EntityType.Builder.<InvisibleProvidenceHandEntity>m_20704_(InvisibleProvidenceHandEntity::new, MobCategory.MISC)
                    .setTrackingRange(80)
                    .setUpdateInterval(1)
                    .setShouldReceiveVelocityUpdates(false)
                    .setCustomClientFactory(InvisibleProvidenceHandEntity::new)
                    .m_20698_()
                    .m_20719_()
                    .m_20699_(1.2F, 1.2F));

    /**
     * MINYA_STAKE has no attribute set in registerAttributes, and neither do VFX_HOLDER or
     * WHIP_ROPE.
     */
    public static final RegistryObject<EntityType<MinyaStakeEntity>> MINYA_STAKE =
            register("minya_stake", EntityType.Builder.<MinyaStakeEntity>m_20704_(MinyaStakeEntity::new, MobCategory.MISC)
                    .setTrackingRange(80)
                    .setUpdateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(MinyaStakeEntity::new)
                    .m_20698_()
                    .m_20719_()
                    .m_20699_(0.35F, 0.35F));

    /** Rabbit-sized hitbox. */
    public static final RegistryObject<EntityType<AlShamakRabbitEntity>> AL_SHAMAK_RABBIT =
            register("al_shamak_rabbit", EntityType.Builder.<AlShamakRabbitEntity>m_20704_(AlShamakRabbitEntity::new, MobCategory.MISC)
                    .setTrackingRange(80)
                    .setUpdateInterval(2)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(AlShamakRabbitEntity::new)
                    .m_20699_(0.6F, 0.55F));

    /**
     * Tiny, unsaved, fire-immune holder for visual effects. Wide tracking range
     * so it reaches clients far away.
     */
    public static final RegistryObject<EntityType<AuraVfxHolderEntity>> VFX_HOLDER =
            register("vfx_holder", EntityType.Builder.<AuraVfxHolderEntity>m_20704_(AuraVfxHolderEntity::new, MobCategory.MISC)
                    .setTrackingRange(96)
                    .setUpdateInterval(1)
                    .setShouldReceiveVelocityUpdates(false)
                    .setCustomClientFactory(AuraVfxHolderEntity::new)
                    .m_20698_()
                    .m_20719_()
                    .m_20699_(0.05F, 0.05F));

    /**
     * Whip rope. Tiny, unsaved, fire-immune, with a wide tracking range.
     */
    public static final RegistryObject<EntityType<WhipRopeEntity>> WHIP_ROPE =
            register("whip_rope", EntityType.Builder.<WhipRopeEntity>m_20704_(WhipRopeEntity::new, MobCategory.MISC)
                    .setTrackingRange(96)
                    .setUpdateInterval(1)
                    .setShouldReceiveVelocityUpdates(false)
                    .setCustomClientFactory(WhipRopeEntity::new)
                    .m_20698_()
                    .m_20719_()
                    .m_20699_(0.05F, 0.05F));

    /**
     * The builder is configured at class initialisation, but the lambda delays the final build
     * call until Forge asks for the entry. The same name is passed both as the registry path and
     * to that build call, so for example "beatrice" becomes aura_monster_ct:beatrice.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> register(String name,
                                                                             EntityType.Builder<T> builder) {
        return REGISTRY.register(name, () -> builder.m_20712_(name));
    }

    /**
     * Fires on the mod bus after registration, so the get() calls below resolve to registered
     * types. A type listed here must match the class whose attribute builder is passed with it.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(BEATRICE.get(), BeatriceEntity.createAttributes().m_22265_());
        event.put(SHADOW_ORB.get(), ShadowOrbEntity.createAttributes().m_22265_());
        event.put(INVISIBLE_PROVIDENCE_HAND.get(), InvisibleProvidenceHandEntity.createAttributes().m_22265_());
        // The rabbit's attribute builder comes from m_29717_ rather than a createAttributes method
        // like the three entries above.
        event.put(AL_SHAMAK_RABBIT.get(), AlShamakRabbitEntity.m_29717_().m_22265_());
    }
}

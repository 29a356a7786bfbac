/*
 * Registers two block entity types under the aura_monster_ct namespace through a Forge deferred
 * register, each built lazily by a supplier that pairs a block entity constructor with its block.
 */
package com.zenmevio.auramonster.registry;

import com.zenmevio.auramonster.block.entity.AlShamakSnowBlockEntity;
import com.zenmevio.auramonster.block.entity.RoslonDomainBlockEntity;
import com.zenmevio.auramonster.init.AuraMonsterModBlocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 方块实体注册表，统一管理所有自定义 BlockEntity 的注册。
 */
public class AuraMonsterBlockEntities {

    /**
     * Entries are created only after REGISTRY is attached to an event bus, not when this class
     * loads.
     */
    public static final DeferredRegister<BlockEntityType<?>> REGISTRY =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "aura_monster_ct");

    /**
     * The block is looked up inside the supplier, so it must already be registered when this
     * supplier runs.
     */
    public static final RegistryObject<BlockEntityType<RoslonDomainBlockEntity>> ROSLON_DOMAIN =
            REGISTRY.register("roslon_domain",
                    () -> BlockEntityType.Builder.m_155273_(RoslonDomainBlockEntity::new, AuraMonsterModBlocks.ROSLON_DOMAIN.get()).m_58966_(null));

    /**
     * Built the same way as ROSLON_DOMAIN, with the same ordering rule for its block.
     */
    public static final RegistryObject<BlockEntityType<AlShamakSnowBlockEntity>> AL_SHAMAK_SNOW =
            REGISTRY.register("al_shamak_snow",
                    () -> BlockEntityType.Builder.m_155273_(AlShamakSnowBlockEntity::new, AuraMonsterModBlocks.AL_SHAMAK_SNOW.get()).m_58966_(null));
}

/*
 * Creates the mod's block entries under the aura_monster_ct namespace through one deferred
 * register. Each constructor reference runs only when Forge fires block registration, so REGISTRY
 * must be attached to the mod event bus before either entry exists.
 */
package com.zenmevio.auramonster.init;

import com.zenmevio.auramonster.block.AlShamakSnowBlock;
import com.zenmevio.auramonster.block.RoslonDomainBlock;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block registry.
 */
public class AuraMonsterModBlocks {

    public static final DeferredRegister<Block> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCKS, "aura_monster_ct");

    /**
     * Calling get() on either of these objects before block registration has run fails, because
     * until then the object only holds an id.
     */
    public static final RegistryObject<Block> ROSLON_DOMAIN =
            REGISTRY.register("roslon_domain", RoslonDomainBlock::new);

    public static final RegistryObject<Block> AL_SHAMAK_SNOW =
            REGISTRY.register("al_shamak_snow", AlShamakSnowBlock::new);
}

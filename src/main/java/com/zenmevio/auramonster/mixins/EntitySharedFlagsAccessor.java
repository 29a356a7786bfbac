/*
 * Exposes Entity's private static shared-flags data key through a static accessor.
 */
package com.zenmevio.auramonster.mixins;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntitySharedFlagsAccessor {
	@Accessor("DATA_SHARED_FLAGS_ID")
	static EntityDataAccessor<Byte> aura_monster_ct$sharedFlags() {
		// Mixin replaces this body, so the throw is reached only if the accessor was not applied.
		throw new AssertionError();
	}
}

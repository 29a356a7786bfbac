/*
 * Completes a reroll vow after an external instant binding-vow procedure has run its own effects.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraTechniqueRolls;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "zenmevio.procedures.InstantBindingVowProcedure", remap = false)
public abstract class InstantBindingVowProcedureMixin {
	/**
	 * TAIL injects before the final return only, so an early return inside execute skips
	 * finishRerollVow. With require = 0 loading does not fail if the method is missing.
	 */
	@Inject(method = "execute", at = @At("TAIL"), require = 0, remap = false)
	private static void aura_monster_ct$finishReroll(LevelAccessor world, double x, double y, double z, Entity entity,
			CallbackInfo ci) {
		AuraTechniqueRolls.finishRerollVow(entity);
	}
}

/*
 * Lets AuraAbilityMarkerHelper override the answer of the third chant query.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraAbilityMarkerHelper;

import zenmevio.procedures.ReturnAbilityChant3Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnAbilityChant3Procedure.class, remap = false)
public class ReturnAbilityChant3Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void aura_monster_ct$chant(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// The 3 selects the chant slot.
		Boolean value = AuraAbilityMarkerHelper.chant(entity, 3);
		// A null result falls through to the original. A non-null value is returned instead, and
		// setReturnValue cancels the original.
		if (value != null)
			cir.setReturnValue(value);
	}
}

/*
 * Lets AuraAbilityMarkerHelper override the answer of the fifth chant query.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraAbilityMarkerHelper;

import zenmevio.procedures.ReturnAbilityChant5Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnAbilityChant5Procedure.class, remap = false)
public class ReturnAbilityChant5Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void aura_monster_ct$chant(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// The 5 selects the chant slot.
		Boolean value = AuraAbilityMarkerHelper.chant(entity, 5);
		// A null result keeps the original answer. Otherwise the given value is returned, and
		// setReturnValue cancels the original procedure.
		if (value != null)
			cir.setReturnValue(value);
	}
}

/*
 * Lets AuraAbilityMarkerHelper override the answer of the second chant query.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraAbilityMarkerHelper;

import zenmevio.procedures.ReturnAbilityChant2Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnAbilityChant2Procedure.class, remap = false)
public class ReturnAbilityChant2Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void aura_monster_ct$chant(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// The 2 selects the chant slot.
		Boolean value = AuraAbilityMarkerHelper.chant(entity, 2);
		// A null result leaves the original procedure's answer in place. Any Boolean replaces it,
		// and setReturnValue cancels the original call.
		if (value != null)
			cir.setReturnValue(value);
	}
}

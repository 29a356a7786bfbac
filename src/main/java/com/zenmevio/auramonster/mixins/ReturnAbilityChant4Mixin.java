/*
 * Lets AuraAbilityMarkerHelper override the answer of the fourth chant query.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraAbilityMarkerHelper;

import zenmevio.procedures.ReturnAbilityChant4Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnAbilityChant4Procedure.class, remap = false)
public class ReturnAbilityChant4Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void aura_monster_ct$chant(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// The 4 selects the chant slot.
		Boolean value = AuraAbilityMarkerHelper.chant(entity, 4);
		// A null result means no override. A Boolean becomes the result, and setReturnValue
		// cancels the original execute.
		if (value != null)
			cir.setReturnValue(value);
	}
}

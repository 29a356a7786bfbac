/*
 * Lets AuraAbilityMarkerHelper override the answer of the first chant query.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraAbilityMarkerHelper;

import zenmevio.procedures.ReturnAbilityChant1Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnAbilityChant1Procedure.class, remap = false)
public class ReturnAbilityChant1Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void aura_monster_ct$chant(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// The 1 selects the chant slot.
		Boolean value = AuraAbilityMarkerHelper.chant(entity, 1);
		// A null result keeps the original procedure. A non-null one becomes the return value, and
		// setReturnValue also cancels the original.
		if (value != null)
			cir.setReturnValue(value);
	}
}

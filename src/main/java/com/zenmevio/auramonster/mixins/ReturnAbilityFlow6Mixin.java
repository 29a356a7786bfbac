/*
 * Overrides the result of the flow procedure's execute by passing 6 to
 * AuraAbilityMarkerHelper.flow at its head; a non-null answer is returned at once and the
 * procedure body is skipped.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraAbilityMarkerHelper;

import zenmevio.procedures.ReturnAbilityFlow6Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnAbilityFlow6Procedure.class, remap = false)
public class ReturnAbilityFlow6Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void aura_monster_ct$flow(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		Boolean allowed = AuraAbilityMarkerHelper.flow(entity, 6);
		// On null the hook returns without effect and execute runs normally.
		if (allowed != null) {
			cir.setReturnValue(allowed);
		}
	}
}

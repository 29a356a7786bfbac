/*
 * After SetAbilityToBind1Procedure.execute, calls
 * AuraMonsterDescriptionHelper.keepCooldownSelectionForDescription with the entity and slot 1. A
 * TAIL injection sits before the method's last return, so an earlier return inside execute skips
 * it.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraMonsterDescriptionHelper;

import zenmevio.procedures.SetAbilityToBind1Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SetAbilityToBind1Procedure.class, remap = false)
public class AbilityBindDescriptionMixin1 {

	@Inject(method = "execute", at = @At("TAIL"), remap = false)
	private static void aura_monster_ct$keepSelection(Entity entity, CallbackInfo ci) {
		AuraMonsterDescriptionHelper.keepCooldownSelectionForDescription(entity, 1);
	}
}

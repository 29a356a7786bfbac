/*
 * Injects at the head of TargetingConditions.test, the check mobs use when choosing targets, and
 * returns false early whenever Ability4Procedure.shamakHidesTarget says the owner should not see
 * the target.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.procedures.Ability4Procedure;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fails the targeting test for targets that Shamak hides from the testing mob.
 */
@Mixin(TargetingConditions.class)
public abstract class ShamakTargetingConditionsMixin {
	@Inject(method = "test", at = @At("HEAD"), cancellable = true)
	private void aura_monster_ct$hideShamakTarget(LivingEntity owner, LivingEntity target,
			CallbackInfoReturnable<Boolean> cir) {
		// When the helper says no, the original test runs unchanged with its own rules.
		if (Ability4Procedure.shamakHidesTarget(owner, target))
			cir.setReturnValue(false);
	}
}

/*
 * Short-circuits an external max-output check for entities the toggle-visual helper marks as Cor
 * Leonis.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraMonsterToggleVisualHelper;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes ReturnMaxiumOutput5Procedure report true while the Cor Leonis visual applies to the entity.
 */
@Pseudo
@Mixin(targets = "zenmevio.procedures.ReturnMaxiumOutput5Procedure", remap = false)
public class CorLeonisMaxOutputVisualMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void aura_monster_ct$corLeonisVisual(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// When the helper returns false the original procedure runs and its own result stands, so
		// this injection can only turn the answer to true, never to false.
		if (AuraMonsterToggleVisualHelper.corLeonis(entity)) {
			cir.setReturnValue(true);
			cir.cancel();
		}
	}
}

/*
 * Lets AuraMonsterDescriptionHelper supply a description line before
 * AbilityReturnDescrisionProcedure computes its own. The helper receives the entity and the
 * requested line number. Any non-null string it returns becomes the result, and the original body
 * is skipped; a null leaves the procedure to run unchanged.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraMonsterDescriptionHelper;

import zenmevio.procedures.AbilityReturnDescrisionProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbilityReturnDescrisionProcedure.class, remap = false)
public class AbilityDescriptionMixin {

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void aura_monster_ct$injectDescription(Entity entity, double returntextline,
			CallbackInfoReturnable<String> cir) {
		String text = AuraMonsterDescriptionHelper.execute(entity, returntextline);
		if (text != null) {
			cir.setReturnValue(text);
			cir.cancel();
		}
	}
}

/*
 * Runs at the start of execute in each of the eleven ButtonAbilityClick procedures. It cancels the
 * whole call when AuraMonsterDescriptionHelper.blockDescriptionOnlyBinding returns true for the
 * clicking entity, so none of the procedure's own body runs. All eleven buttons share this one
 * handler, so the rule applies to each of them alike.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraMonsterDescriptionHelper;

import zenmevio.procedures.ButtonAbilityClick10Procedure;
import zenmevio.procedures.ButtonAbilityClick11Procedure;
import zenmevio.procedures.ButtonAbilityClick1Procedure;
import zenmevio.procedures.ButtonAbilityClick2Procedure;
import zenmevio.procedures.ButtonAbilityClick3Procedure;
import zenmevio.procedures.ButtonAbilityClick4Procedure;
import zenmevio.procedures.ButtonAbilityClick5Procedure;
import zenmevio.procedures.ButtonAbilityClick6Procedure;
import zenmevio.procedures.ButtonAbilityClick7Procedure;
import zenmevio.procedures.ButtonAbilityClick8Procedure;
import zenmevio.procedures.ButtonAbilityClick9Procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = {
		ButtonAbilityClick1Procedure.class,
		ButtonAbilityClick2Procedure.class,
		ButtonAbilityClick3Procedure.class,
		ButtonAbilityClick4Procedure.class,
		ButtonAbilityClick5Procedure.class,
		ButtonAbilityClick6Procedure.class,
		ButtonAbilityClick7Procedure.class,
		ButtonAbilityClick8Procedure.class,
		ButtonAbilityClick9Procedure.class,
		ButtonAbilityClick10Procedure.class,
		ButtonAbilityClick11Procedure.class
}, remap = false)
public class AbilityBindButtonGuardMixin {

	// The handler is static, and its parameters must match execute's world, x, y, z and entity,
	// followed by the CallbackInfo. cancellable = true is what allows ci.cancel() here.
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void aura_monster_ct$stopDescriptionOnlyBind(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		if (AuraMonsterDescriptionHelper.blockDescriptionOnlyBinding(entity)) {
			ci.cancel();
		}
	}
}

/*
 * Hooks the end of AbilitysProcedure.setAbility, so ClientPlayerTickHandler hears about a
 * selection only after the original method has finished applying it.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.client.ClientPlayerTickHandler;

import zenmevio.procedures.AbilitysProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * После {@code setAbility} передаёт выбранную абилку в {@link ClientPlayerTickHandler}.
 */
@Mixin(value = AbilitysProcedure.class, remap = false)
public abstract class AuraAbilityCastClientMixin {
	@Inject(method = "setAbility", at = @At("TAIL"))
	private static void auraMonster$onAbilitySelected(Entity entity, double abilityId, double abilityNumHeld,
			CallbackInfo ci) {
		// Only the entity and the ability id go on; abilityNumHeld is not forwarded.
		ClientPlayerTickHandler.onLocalAbilitySelected(entity, abilityId);
	}
}

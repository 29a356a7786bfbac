/*
 * Replaces an external flow-aura tick procedure for entities that AuraStairFlowAuraHelper
 * classifies as Aura Monster.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraStairFlowAuraHelper;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "zenmevio.procedures.FlowAuraOnTickProcedure", remap = false)
public abstract class FlowAuraOnTickMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void aura_monster_ct$scaleStairFlowAura(Entity entity, CallbackInfo ci) {
		if (!AuraStairFlowAuraHelper.isAuraMonster(entity))
			return;
		// The helper's start takes over and the original is cancelled. For every other entity the
		// procedure runs unchanged. With require = 0 a missing target is tolerated.
		AuraStairFlowAuraHelper.start(entity);
		ci.cancel();
	}
}

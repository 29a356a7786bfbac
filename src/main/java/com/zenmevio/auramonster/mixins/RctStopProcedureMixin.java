/*
 * Runs AuraRctSupport.stop after the external RCT stop procedure has done its own work.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraRctSupport;

import zenmevio.procedures.RCTStopProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RCTStopProcedure.class, remap = false)
public class RctStopProcedureMixin {
	@Inject(method = "execute", at = @At("TAIL"))
	private static void auraMonster$rctStop(LevelAccessor world, Entity entity, CallbackInfo ci) {
		// This is at TAIL, so stop sees the state the original left, unless execute returned
		// early.
		AuraRctSupport.stop(entity);
	}
}

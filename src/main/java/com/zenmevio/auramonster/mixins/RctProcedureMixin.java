/*
 * Lets AuraRctSupport take over the external RCT procedure.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraRctSupport;

import zenmevio.procedures.RCTProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RCTProcedure.class, remap = false)
public class RctProcedureMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void auraMonster$rct(LevelAccessor world, double x, double y, double z, Entity entity,
			CallbackInfo ci) {
		// A true result from handle skips the original RCT entirely. A false result lets it run as
		// usual, so the support class decides per call.
		if (AuraRctSupport.handle(world, x, y, z, entity))
			ci.cancel();
	}
}

/*
 * Three head injections on Warden ask Ability4Procedure.shamakHidesTarget with the warden as the
 * watcher. canTargetEntity is forced to false, and both increaseAngerAt overloads return before
 * any anger is added.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.procedures.Ability4Procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the Warden from targeting or growing angry at entities that Shamak
 * hides from it.
 */
@Mixin(Warden.class)
public abstract class ShamakWardenMixin {
	@Inject(method = "canTargetEntity", at = @At("HEAD"), cancellable = true)
	private void aura_monster_ct$shamakStopsWardenTargeting(Entity target, CallbackInfoReturnable<Boolean> cir) {
		// Non-living targets skip the check because the helper takes a LivingEntity; they fall
		// through to the vanilla logic.
		if (target instanceof LivingEntity livingTarget && Ability4Procedure.shamakHidesTarget((LivingEntity) (Object) this, livingTarget))
			cir.setReturnValue(false);
	}

	/**
	 * The descriptor selects the single-argument overload. Hooking both overloads means a hidden
	 * entity gains no anger whichever one is called.
	 */
	@Inject(method = "increaseAngerAt(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private void aura_monster_ct$shamakStopsWardenAnger(Entity target, CallbackInfo ci) {
		if (target instanceof LivingEntity livingTarget && Ability4Procedure.shamakHidesTarget((LivingEntity) (Object) this, livingTarget))
			ci.cancel();
	}

	/**
	 * The same check applies to the overload with an explicit increment and flag; cancelling drops
	 * the whole increment rather than reducing it.
	 */
	@Inject(method = "increaseAngerAt(Lnet/minecraft/world/entity/Entity;IZ)V", at = @At("HEAD"), cancellable = true)
	private void aura_monster_ct$shamakStopsWardenAnger(Entity target, int increment, boolean updateVeil, CallbackInfo ci) {
		if (target instanceof LivingEntity livingTarget && Ability4Procedure.shamakHidesTarget((LivingEntity) (Object) this, livingTarget))
			ci.cancel();
	}
}

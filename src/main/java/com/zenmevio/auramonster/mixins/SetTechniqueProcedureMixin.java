/*
 * Hooks both ends of SetTechniqueProcedure.execute so that AuraTechniqueRolls.afterBaseRoll
 * receives the technique the entity had before the call. With @Pseudo and require = 0, neither
 * hook is required to apply.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.AuraTechniqueRolls;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Snapshots the technique before the original executes and considers Aura
 * Monster afterwards. A per-thread stack keeps nested calls paired with their
 * own previous technique.
 */
@Pseudo
@Mixin(targets = "zenmevio.procedures.SetTechniqueProcedure", remap = false)
public abstract class SetTechniqueProcedureMixin {
	@Unique
	private static final ThreadLocal<Deque<String>> aura_monster_ct$previousTechniques = ThreadLocal
			.withInitial(ArrayDeque::new);

	@Inject(method = "execute", at = @At("HEAD"), require = 0, remap = false)
	private static void aura_monster_ct$capturePrevious(Entity entity, CallbackInfo ci) {
		// Pushed at HEAD and popped at RETURN, so each call pairs with its own snapshot.
		aura_monster_ct$previousTechniques.get().push(AuraTechniqueRolls.currentTechnique(entity));
	}

	@Inject(method = "execute", at = @At("RETURN"), require = 0, remap = false)
	private static void aura_monster_ct$considerAuraMonster(Entity entity, CallbackInfo ci) {
		Deque<String> stack = aura_monster_ct$previousTechniques.get();
		// An empty stack, such as a RETURN without a matching HEAD, falls back to an empty
		// previous technique instead of failing on pop.
		String previous = stack.isEmpty() ? "" : stack.pop();
		// In nested calls, outer pushes A and inner pushes B; inner pops B and A remains, then
		// outer pops A and the thread's deque is released.
		if (stack.isEmpty()) {
			aura_monster_ct$previousTechniques.remove();
		}
		AuraTechniqueRolls.afterBaseRoll(entity, previous);
	}
}

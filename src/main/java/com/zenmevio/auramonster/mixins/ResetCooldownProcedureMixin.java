package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.procedures.AuraMoveCooldowns;
import com.zenmevio.auramonster.procedures.PlayerTicksProcedure;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * После штатного сброса кулдаунов ZenmeVio сбрасывает у цели с техникой Aura Monster
 * её собственные кулдауны и восстановление пассивного РБД.
 */
@Pseudo
@Mixin(targets = "zenmevio.procedures.ResetCooldownProcedure", remap = false)
public abstract class ResetCooldownProcedureMixin {
	@Inject(method = "execute", at = @At("TAIL"), require = 0, remap = false)
	private static void aura_monster_ct$resetPassiveRbd(CommandContext<CommandSourceStack> arguments, CallbackInfo ci) {
		Entity target;
		// If the name argument is missing or matches nothing, this stops quietly; the base reset
		// has already run.
		try {
			target = EntityArgument.m_91452_(arguments, "name");
		} catch (Exception ignored) {
			return;
		}
		if (!aura_monster_ct$isAuraMonster(target))
			return;
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(target);
		// The change is synced right away so the client sees the cleared cooldown.
		vars.beatriceDeathCooldownTicks = 0;
		vars.syncPlayerVariables(target);
		AuraMoveCooldowns.clearAll(target);
		PlayerTicksProcedure.resetPassiveReturnByDeathFromCooldownCommand(target);
	}

	private static boolean aura_monster_ct$isAuraMonster(Entity entity) {
		if (entity == null)
			return false;
		// A non-blank ZenmeVio Technique decides, even when it names another technique. Only a
		// null or blank one falls back to the mod variable, which is compared untrimmed.
		String technique = ZenmeVioBridge.readString(entity, "Technique");
		if (technique != null && !technique.trim().isEmpty())
			return "AuraMonster".equals(technique.trim());
		return "AuraMonster".equals(AuraMonsterModVariables.get(entity).ZenmevioTechnique);
	}
}

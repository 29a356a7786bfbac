/*
 * Drives the first ability slot: depending on the entity's state, it dismisses or summons the
 * Beatrice companion, toggles between her moveset and the base one, or casts the Subaru pose. The
 * summon, dismiss and toggle paths update the shared PlayerVariables, sync them and refresh the
 * aura menu for players. The summon and pose paths check and drain CE through ZenmeVioBridge.
 * dismissCooldown scales the next summon wait by how much health Beatrice has lost.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.helpers.AuraMonsterVfx;
import com.zenmevio.auramonster.helpers.AuraPhotonHooks;
import com.zenmevio.auramonster.helpers.AuraPlayerAnimations;
import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public class Ability1Procedure {

	public static void execute(Entity entity) {
		if (entity == null)
			return; 
		if (entity.m_9236_().m_5776_())
			return; 
		if (!(entity instanceof LivingEntity caster))
			return; 
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(entity);
		BeatriceEntity existing = AbilitySupport.beatrice(entity, vars);
		// Branch order matters: the m_6144_ state wins over Chant, and Chant wins over the toggle.
		// So a caster with Beatrice out and Chant set gets the pose, not a toggle.
		if (entity.m_6144_()) {
			if (existing != null) {
				dismissBeatrice(entity, vars, existing);
				return;
			} 
			PlayerTicksProcedure.showPassiveReturnByDeathStatus(entity);
			return;
		} 
		if (ZenmeVioBridge.readBool(entity, "Chant")) {
			castSubaruPose(entity, caster);
			return;
		} 
		if (existing != null) {
			// Passing the current beakoBaseMoveset flips it, because setBeakoMoveset stores the
			// inverse: true becomes false and false becomes true.
			setBeakoMoveset(entity, vars, vars.beakoBaseMoveset);
			return;
		} 
		double cost = AuraScaling.cost(entity, "beako", AuraBalance.get("beako.summon_cost"));
		if (ZenmeVioBridge.readCE(entity) < cost) {
			// The cost is rounded up for display, so 12.3 shows as Need 13 CE.
			AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
			return;
		} 
		BeatriceEntity beatrice = AbilitySupport.spawnBeatrice(entity, caster);
		if (beatrice == null) {
			AbilitySupport.actionbar(entity, "Beako failed to answer.");
			// A failed spawn drains no CE but still sets the beako_summon cooldown with the value
			// 1.
			AuraMoveCooldowns.set(entity, "beako_summon", 1, 1);
			return;
		} 
		// CE is drained only after the spawn succeeds, and the new companion starts with
		// beakoBaseMoveset false and the death cooldown cleared.
		ZenmeVioBridge.drainCE(entity, cost);
		vars.beatriceUUID = beatrice.m_20149_();
		vars.beakoBaseMoveset = false;
		vars.beatriceDeathCooldownTicks = 0;
		vars.syncPlayerVariables(entity);
		if (entity instanceof Player player)
			AbilityDispatchProcedure.refreshAuraMenuControls(player, vars); 
		beatrice.getPersistentData().m_128405_("AuraBeakoSummonFreezeTicks", 30);
		AuraPhotonHooks.summonBeako(entity, beatrice);
		entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), AuraMonsterModSounds.BEAKO_SUMMON.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
		AuraMoveCooldowns.set(entity, "beako_summon", 1, AuraBalance.getInt("beako.summon_cooldown"));
		AbilitySupport.actionbar(entity, "Beako summoned.");
	}

	/**
	 * Returns whether Beatrice moves are in use after the request. In the m_6144_ or Chant state,
	 * or when neither the bridge Technique nor vars.ZenmevioTechnique is AuraMonster, it reports
	 * the current state unchanged. With no Beatrice it returns false; otherwise it applies
	 * beakoMoves and reports the result.
	 */
	public static boolean handleMovesetSwapRequest(Player player, boolean beakoMoves) {
		if (player == null)
			return false; 
		if (player.m_9236_().m_5776_())
			return false; 
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		if (player.m_6144_() || ZenmeVioBridge.readBool(player, "Chant"))
			return AbilitySupport.usingBeatriceMoves(player, vars); 
		// The bridge value is trimmed before it is compared; the stored ZenmevioTechnique is not.
		if (!"AuraMonster".equals(ZenmeVioBridge.readString(player, "Technique").trim()) && !"AuraMonster".equals(vars.ZenmevioTechnique))
			return AbilitySupport.usingBeatriceMoves(player, vars); 
		if (AbilitySupport.beatrice(player, vars) == null)
			return false; 
		setBeakoMoveset(player, vars, beakoMoves);
		return AbilitySupport.usingBeatriceMoves(player, vars);
	}

	/**
	 * True only for a non-null player and vars, with Beatrice present and neither the m_6144_
	 * state nor the Chant flag set.
	 */
	static boolean shouldUseDedicatedMovesetSwap(Player player, AuraMonsterModVariables.PlayerVariables vars) {
		return (player != null && vars != null && AbilitySupport.hasBeatrice(player, vars) && !player.m_6144_() && !ZenmeVioBridge.readBool(player, "Chant"));
	}

	private static void setBeakoMoveset(Entity entity, AuraMonsterModVariables.PlayerVariables vars, boolean beakoMoves) {
		if (entity == null || vars == null || entity.m_9236_().m_5776_())
			return; 
		// The flag is stored inverted: beakoMoves true means the base moveset is off.
		vars.beakoBaseMoveset = !beakoMoves;
		vars.syncPlayerVariables(entity);
		if (entity instanceof Player player)
			AbilityDispatchProcedure.clearHandledAbility(player); 
		if (entity instanceof Player player)
			AbilityDispatchProcedure.refreshAuraMenuControls(player, vars); 
		AuraMoveCooldowns.syncVisible(entity, vars);
	}

	private static void dismissBeatrice(Entity entity, AuraMonsterModVariables.PlayerVariables vars, BeatriceEntity existing) {
		AuraPhotonHooks.dismissBeako(entity, existing);
		// The cooldown is read from Beatrice's health here, before rememberPersistentState and
		// m_146870_ run on her.
		int cooldown = dismissCooldown(existing);
		entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), AuraMonsterModSounds.BEAKO_SUBARU_2.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
		existing.rememberPersistentState(vars, entity);
		existing.m_146870_();
		vars.beatriceUUID = "";
		vars.beakoBaseMoveset = false;
		// The same cooldown is stored multiplied by 20 (48 becomes 960) and is also passed
		// unscaled to AuraMoveCooldowns.
		vars.beatriceDeathCooldownTicks = cooldown * 20;
		vars.syncPlayerVariables(entity);
		if (entity instanceof Player player)
			AbilityDispatchProcedure.refreshAuraMenuControls(player, vars); 
		AuraMoveCooldowns.set(entity, "beako_summon", 1, cooldown);
		AuraMonsterModSounds.play(entity, "block.portal.ambient", SoundSource.PLAYERS, 0.45F, 0.72F);
		AbilitySupport.actionbar(entity, "Beako dismissed.");
	}

	private static void castSubaruPose(Entity entity, LivingEntity caster) {
		// The cost check and drain come before any effect, so a caster short on CE gets only the
		// message.
		double cost = AuraScaling.cost(entity, "subaru_pose", AuraBalance.get("subaru_pose.cost"));
		if (ZenmeVioBridge.readCE(entity) < cost) {
			AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
			return;
		} 
		ZenmeVioBridge.drainCE(entity, cost);
		int duration = AuraBalance.getInt("subaru_pose.duration_ticks");
		applySubaruPoseEffects(caster, duration);
		AuraPlayerAnimations.playTimed(entity, "superaura", true, 50);
		AuraMonsterVfx.subaruPose(entity);
		AuraPhotonHooks.subaruPose(entity);
		entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), AuraMonsterModSounds.I_AM_NATSUKI_SUBARU.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
		ZenmeVioBridge.run(entity, "/effect give @s zenmevio:movement_stun 1 0 true");
		PlayerTicksProcedure.forceReturnByDeathCheckpoint(entity);
		AbilitySupport.actionbar(entity, "I am Subaru Natsuki.");
	}

	private static void applySubaruPoseEffects(LivingEntity caster, int duration) {
		boolean applied = false;
		String configured = AuraBalance.getText("subaru_pose.effects");
		// The configured list splits on commas, semicolons and newlines, with a run of them
		// treated as one separator. applied turns true once any token resolves to an effect.
		if (configured != null)
			for (String token : configured.split("[,;\\n]+"))
				applied |= applyConfiguredSubaruEffect(caster, duration, token);  
		// When no list is configured or no token resolves, the two built-in effects are applied
		// instead, with amplifiers 4 and 0.
		if (!applied) {
			applySubaruEffect(caster, MobEffects.f_19621_, duration, 4);
			applySubaruEffect(caster, MobEffects.f_19606_, duration, 0);
		} 
	}

	private static boolean applyConfiguredSubaruEffect(LivingEntity caster, int duration, String token) {
		if (token == null)
			return false; 
		String value = token.trim();
		if (value.isEmpty())
			return false; 
		int amplifier = -1;
		// A token like speed=2 gives amplifier 2 and the id minecraft:speed. Without '=' the
		// amplifier stays -1 and is later treated as 0. An '=' at index 0 is not split off.
		int split = value.lastIndexOf('=');
		if (split > 0)
			try {
				amplifier = Integer.parseInt(value.substring(split + 1).trim());
				value = value.substring(0, split).trim();
			} catch (NumberFormatException ignored) {
				// A non-numeric amplifier rejects the whole token rather than falling back to 0.
				return false;
			}  
		// A name without a namespace gets minecraft: in front. A null id, or an id with no
		// registered effect, returns false.
		ResourceLocation id = ResourceLocation.m_135820_(value.contains(":") ? value : ("minecraft:" + value));
		if (id == null)
			return false; 
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
		if (effect == null)
			return false; 
		applySubaruEffect(caster, effect, duration, (amplifier < 0) ? 0 : amplifier);
		return true;
	}

	private static void applySubaruEffect(LivingEntity caster, MobEffect effect, int duration, int amplifier) {
		// Particles show when subaru_pose.show_effect_particles is at least 0.5. The effect is not
		// ambient and shows its icon, and its amplifier is floored at 0.
		boolean visible = (AuraBalance.get("subaru_pose.show_effect_particles") >= 0.5D);
		caster.m_7292_(new MobEffectInstance(effect, duration, Math.max(0, amplifier), false, visible, true));
	}

	private static int dismissCooldown(LivingEntity beatrice) {
		// The cooldown rises linearly from beako.dismiss_base_cooldown toward the larger of that
		// base and beako.death_cooldown as the lost fraction grows. That fraction is (maxHealth -
		// m_21223_) / maxHealth, with maxHealth floored at 1 and the result clamped to 0..1.
		// Example: base 10, death 60, maxHealth 40 and m_21223_ 10 give a lost fraction of 0.75,
		// and ceil(10 + 50 * 0.75) = 48.
		double base = AuraBalance.get("beako.dismiss_base_cooldown");
		double max = Math.max(base, AuraBalance.get("beako.death_cooldown"));
		double maxHealth = Math.max(1.0D, beatrice.m_21233_());
		double lost = Math.max(0.0D, Math.min(1.0D, (maxHealth - beatrice.m_21223_()) / maxHealth));
		return (int)Math.ceil(base + (max - base) * lost);
	}
}

/*
 * Scales technique cost, drain and damage by the caster's innate damage boost, output and chant
 * multiplier, which are read through ZenmeVioBridge and combined with per-technique tuning from
 * AuraBalance. captureCastDamageBoost stores those three values with a tick stamp in the entity's
 * persistent data. While that stamp equals the current m_46467_() value and m_5776_() is false,
 * damageBoost, chantDamageMultiplier and output return the stored values instead of live reads, so
 * a capture freezes the numbers for the rest of that tick. BeatriceEntity casters get zero boost
 * and output and a chant multiplier of 1, and every public result is clamped to zero or above.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;

import net.minecraft.world.entity.Entity;

public final class AuraScaling {
	/**
	 * Upper bound for chantStacks; ChantNumber or ChantNum values above it are cut down to 3.
	 */
	public static final int MAX_CHANT_STACKS = 3;

	/**
	 * Keys written only by captureCastDamageBoost; CAST_BOOST_TICK_KEY decides whether the three
	 * stored values still count as current.
	 */
	private static final String CAST_BOOST_KEY = "AuraScalingCastBoost";
	private static final String CAST_BOOST_TICK_KEY = "AuraScalingCastBoostTick";
	private static final String CAST_CHANT_MULTIPLIER_KEY = "AuraScalingCastChantMultiplier";
	private static final String CAST_OUTPUT_KEY = "AuraScalingCastOutput";

	private AuraScaling() {
	}

	/**
	 * Live damage values are refreshed first, except while chanting with a chant boost of 1.0001
	 * or less, where the bridge values are read as they stand. Negative reads are stored as 0. The
	 * tick stamp is written last, alongside the values it validates.
	 */
	public static void captureCastDamageBoost(Entity caster) {
		if (caster == null || caster.m_9236_().m_5776_())
			return;
		boolean chanting = ZenmeVioBridge.readBool(caster, "Chant");
		double chantBoost = ZenmeVioBridge.readDouble(caster, "ChantDamageBoost");
		if (!chanting || chantBoost > 1.0001D)
			ZenmeVioBridge.refreshDamageValues(caster);
		caster.getPersistentData().m_128347_(CAST_BOOST_KEY, Math.max(0.0D, ZenmeVioBridge.readDouble(caster, "InnateDamageBoost")));
		caster.getPersistentData().m_128347_(CAST_CHANT_MULTIPLIER_KEY, Math.max(0.0D, ZenmeVioBridge.readDouble(caster, "ChantDamageBoost")));
		caster.getPersistentData().m_128347_(CAST_OUTPUT_KEY, Math.max(0.0D, ZenmeVioBridge.readOutput(caster)));
		caster.getPersistentData().m_128356_(CAST_BOOST_TICK_KEY, caster.m_9236_().m_46467_());
	}

	/**
	 * Takes the larger of rounded ChantNumber and ChantNum divided by 6 and rounded up, and forces
	 * at least 1 while chanting. Example: ChantNumber 1 and ChantNum 13 give max(1, ceil(2.17)) =
	 * 3, which is also the cap.
	 */
	public static int chantStacks(Entity caster) {
		if (caster == null || caster instanceof BeatriceEntity)
			return 0;
		int stacks = Math.max((int) Math.round(ZenmeVioBridge.readDouble(caster, "ChantNumber")),
				(int) Math.ceil(ZenmeVioBridge.readDouble(caster, "ChantNum") / 6.0D));
		if (ZenmeVioBridge.readBool(caster, "Chant"))
			stacks = Math.max(1, stacks);
		return Math.max(0, Math.min(MAX_CHANT_STACKS, stacks));
	}

	public static double cost(Entity caster, double base) {
		return cost(caster, null, base);
	}

	/**
	 * Without a technique key the base is only clamped at zero. With a key, each point of output
	 * above 10 adds cost_output_scaling, which defaults to 0. Example: output 26, scaling 0.5 and
	 * base 20 give 20 + 16 × 0.5 = 28.
	 */
	public static double cost(Entity caster, String techniqueKey, double base) {
		if (techniqueKey == null || techniqueKey.isEmpty())
			return Math.max(0.0D, base);
		double outputCost = Math.max(0.0D, output(caster) - 10.0D)
				* Math.max(0.0D, AuraBalance.getOrDefault(techniqueKey + ".cost_output_scaling", 0.0D));
		return Math.max(0.0D, base + outputCost);
	}

	public static double drain(Entity caster, double base) {
		return drain(caster, null, base);
	}

	/**
	 * Same rule as cost, using the drain_output_scaling key; output at or below 10 adds nothing.
	 */
	public static double drain(Entity caster, String techniqueKey, double base) {
		if (techniqueKey == null || techniqueKey.isEmpty())
			return Math.max(0.0D, base);
		double outputDrain = Math.max(0.0D, output(caster) - 10.0D)
				* Math.max(0.0D, AuraBalance.getOrDefault(techniqueKey + ".drain_output_scaling", 0.0D));
		return Math.max(0.0D, base + outputDrain);
	}

	/**
	 * Percentage scaling: a non-positive base always yields 0, otherwise base times
	 * damageMultiplier.
	 */
	public static double damage(Entity caster, double base) {
		if (base <= 0.0D)
			return 0.0D;
		return damageWithMultiplier(base, damageMultiplier(caster));
	}

	/**
	 * Missing tuning keys default to 1. When all three scales come out within 0.0001 of 1,
	 * splitDamageMultiplier falls back to the unsplit damageMultiplier.
	 */
	public static double damage(Entity caster, String techniqueKey, double base) {
		if (base <= 0.0D)
			return 0.0D;
		if (techniqueKey == null || techniqueKey.isEmpty())
			return damage(caster, base);
		return damageWithMultiplier(base, splitDamageMultiplier(caster,
				AuraBalance.getOrDefault(techniqueKey + ".innate_damage_scaling", 1.0D),
				AuraBalance.getOrDefault(techniqueKey + ".output_damage_scaling", 1.0D),
				AuraBalance.getOrDefault(techniqueKey + ".chant_damage_scaling", 1.0D)));
	}

	/**
	 * Adds the boost as flat damage instead of a percentage, with all three scales at 1 when no
	 * key is given.
	 */
	public static double additiveDamage(Entity caster, String techniqueKey, double base) {
		if (techniqueKey == null || techniqueKey.isEmpty())
			return additiveDamage(caster, base, 1.0D, 1.0D, 1.0D);
		return additiveDamage(caster, base,
				AuraBalance.getOrDefault(techniqueKey + ".innate_damage_scaling", 1.0D),
				AuraBalance.getOrDefault(techniqueKey + ".output_damage_scaling", 1.0D),
				AuraBalance.getOrDefault(techniqueKey + ".chant_damage_scaling", 1.0D), 1.0D);
	}

	public static double additiveDamage(Entity caster, double base, double outputDamageScale, double chantDamageScale, double scale) {
		return additiveDamage(caster, base, 1.0D, outputDamageScale, chantDamageScale, scale);
	}

	public static double additiveDamage(Entity caster, double base, double innateDamageScale, double outputDamageScale, double chantDamageScale, double scale) {
		// The early exit checks the unsplit boost, so a positive boost still produces damage from
		// a zero base.
		if (base <= 0.0D && damageBoost(caster) <= 0.0D)
			return 0.0D;
		double boost = splitDamageBoost(caster, innateDamageScale, outputDamageScale, chantDamageScale);
		// Example with scaling.innate_damage_boost at 0.5: a split boost of 40 adds 20, so base 10
		// becomes 30 before the final scale.
		double boostDamage = boost * AuraBalance.get("scaling.innate_damage_boost");
		return Math.max(0.0D, (base + boostDamage) * Math.max(0.0D, scale));
	}

	public static void dealInnate(Entity caster, Entity target, double base) {
		ZenmeVioBridge.dealInnate(caster, target, damage(caster, base));
	}

	public static void dealInnate(Entity caster, Entity target, String techniqueKey, double base) {
		ZenmeVioBridge.dealInnate(caster, target, damage(caster, techniqueKey, base));
	}

	/**
	 * The boost is read as a percent scaled by the tuning factor. Example: boost 40 with factor 1
	 * gives 1 + 0.4 = 1.4.
	 */
	public static double damageMultiplier(Entity caster) {
		double boost = damageBoost(caster);
		return Math.max(0.0D, 1.0D + (boost * 0.01D * AuraBalance.get("scaling.innate_damage_boost")));
	}

	/**
	 * Same as the four-argument form with the innate scale fixed at 1.
	 */
	public static double splitDamageMultiplier(Entity caster, double outputDamageScale, double chantDamageScale) {
		if (Math.abs(outputDamageScale - 1.0D) < 0.0001D && Math.abs(chantDamageScale - 1.0D) < 0.0001D)
			return damageMultiplier(caster);
		double boost = splitDamageBoost(caster, outputDamageScale, chantDamageScale);
		return Math.max(0.0D, 1.0D + (boost * 0.01D * AuraBalance.get("scaling.innate_damage_boost")));
	}

	public static double splitDamageMultiplier(Entity caster, double innateDamageScale, double outputDamageScale, double chantDamageScale) {
		if (Math.abs(innateDamageScale - 1.0D) < 0.0001D && Math.abs(outputDamageScale - 1.0D) < 0.0001D && Math.abs(chantDamageScale - 1.0D) < 0.0001D)
			return damageMultiplier(caster);
		double boost = splitDamageBoost(caster, innateDamageScale, outputDamageScale, chantDamageScale);
		return Math.max(0.0D, 1.0D + (boost * 0.01D * AuraBalance.get("scaling.innate_damage_boost")));
	}

	public static double splitDamageBoost(Entity caster, double outputDamageScale, double chantDamageScale) {
		return splitDamageBoost(caster, 1.0D, outputDamageScale, chantDamageScale);
	}

	// Splits the total boost into innate and output parts before chant, scales each, then reapplies the tuned chant multiplier.
	public static double splitDamageBoost(Entity caster, double innateDamageScale, double outputDamageScale, double chantDamageScale) {
		double boost = damageBoost(caster);
		double chantMultiplier = Math.max(0.0D, chantDamageMultiplier(caster));
		// Example: boost 30 and chant multiplier 1.5 give a pre-chant boost of 20. Output 80 gives
		// output/8 = 10, so 10 is output and 10 is innate. A chantDamageScale of 0.5 gives 1.25,
		// and unit scales then yield 20 × 1.25 = 25.
		double preChantBoost = chantMultiplier > 0.0001D ? boost / chantMultiplier : boost;
		// The output share is capped at the pre-chant boost, so the innate remainder never goes
		// negative.
		double outputBoost = Math.min(preChantBoost, Math.max(0.0D, output(caster) / 8.0D));
		double innateBoost = Math.max(0.0D, preChantBoost - outputBoost);
		// A chant multiplier at or near zero is treated as 1, matching the guard on the division
		// above.
		double chantBoost = chantMultiplier > 0.0001D ? 1.0D + ((chantMultiplier - 1.0D) * Math.max(0.0D, chantDamageScale)) : 1.0D;
		return Math.max(0.0D, ((innateBoost * Math.max(0.0D, innateDamageScale)) + (outputBoost * Math.max(0.0D, outputDamageScale)))
				* Math.max(0.0D, chantBoost));
	}

	public static double damageWithMultiplier(double base, double multiplier) {
		return Math.max(0.0D, base * Math.max(0.0D, multiplier));
	}

	// Uses the values captured at cast time when they were taken during the current game tick.
	private static double damageBoost(Entity caster) {
		if (caster == null)
			return 0.0D;
		if (caster instanceof BeatriceEntity)
			return 0.0D;
		if (!caster.m_9236_().m_5776_() && caster.getPersistentData().m_128454_(CAST_BOOST_TICK_KEY) == caster.m_9236_().m_46467_())
			return Math.max(0.0D, caster.getPersistentData().m_128459_(CAST_BOOST_KEY));
		// If no capture was made this tick, the bridge values are refreshed and read live.
		ZenmeVioBridge.refreshDamageValues(caster);
		return Math.max(0.0D, ZenmeVioBridge.readDouble(caster, "InnateDamageBoost"));
	}

	/**
	 * Falls back to the live ChantDamageBoost when no capture was made this tick; null and
	 * BeatriceEntity casters give a neutral 1.
	 */
	private static double chantDamageMultiplier(Entity caster) {
		if (caster == null || caster instanceof BeatriceEntity)
			return 1.0D;
		if (!caster.m_9236_().m_5776_() && caster.getPersistentData().m_128454_(CAST_BOOST_TICK_KEY) == caster.m_9236_().m_46467_())
			return Math.max(0.0D, caster.getPersistentData().m_128459_(CAST_CHANT_MULTIPLIER_KEY));
		return Math.max(0.0D, ZenmeVioBridge.readDouble(caster, "ChantDamageBoost"));
	}

	/**
	 * Uses the captured output when it is current, otherwise a live bridge read, clamped at zero.
	 */
	private static double output(Entity caster) {
		if (caster == null || caster instanceof BeatriceEntity)
			return 0.0D;
		if (!caster.m_9236_().m_5776_() && caster.getPersistentData().m_128454_(CAST_BOOST_TICK_KEY) == caster.m_9236_().m_46467_())
			return Math.max(0.0D, caster.getPersistentData().m_128459_(CAST_OUTPUT_KEY));
		return Math.max(0.0D, ZenmeVioBridge.readOutput(caster));
	}
}

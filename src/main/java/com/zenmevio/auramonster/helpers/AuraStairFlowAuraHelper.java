/*
 * Keeps a scaled Photon aura on an entity while its Flow flag is set. The aura grows toward 2.25
 * times its normal size while the entity stands on stairs and shrinks back to 1 once it leaves
 * them. tick eases the scale stored in persistent data, counts ticks spent on stairs to start or
 * stop a looping "aura" player animation, and re-attaches the effects. start attaches the effects
 * at once. clear, also reachable through clearExternal, detaches them, deletes every stored key,
 * resets FlowAuraActivated and stops the animation if this helper started it. Detaching depends on
 * APPLIED_COLOR_KEY recording which coloured effect was last attached.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class AuraStairFlowAuraHelper {
	/**
	 * Ceiling for the eased scale, reached while on stairs.
	 */
	private static final double STAIR_SCALE = 2.25D;
	/**
	 * Ticks spent on stairs before the looping animation starts.
	 */
	private static final int ANIMATION_START_TICKS = 40;
	private static final String SCALE_KEY = "AuraStairFlowAuraScale";
	private static final String APPLIED_KEY = "AuraStairFlowAuraAppliedScale";
	private static final String APPLIED_COLOR_KEY = "AuraStairFlowAuraAppliedColor";
	private static final String TICK_KEY = "AuraStairFlowAuraReapplyTick";
	private static final String ANIMATION_TICKS_KEY = "AuraStairPlayerAnimationTicks";
	private static final String ANIMATION_ACTIVE_KEY = "AuraStairPlayerAnimationActive";
	private static final String GREEN_AURA = "photon:cursedenergyauragreen";
	private static final String YELLOW_AURA = "photon:cursedenergyaurayellow";

	private AuraStairFlowAuraHelper() {
	}

	/**
	 * A non-blank Technique value from the bridge decides the result; only when it is null or
	 * blank does the ZenmevioTechnique capability value decide.
	 */
	public static boolean isAuraMonster(Entity entity) {
		if (entity == null)
			return false;
		String current = ZenmeVioBridge.readString(entity, "Technique");
		if (current != null && !current.trim().isEmpty())
			return "AuraMonster".equals(current.trim());
		return "AuraMonster".equals(AuraMonsterModVariables.get(entity).ZenmevioTechnique);
	}

	public static void start(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		// Resumes from any scale already stored, then attaches the effects at once instead of
		// waiting for tick's reapply cadence.
		double scale = currentScale(entity);
		setFlowAuraActivated(entity, true);
		applyAura(entity, scale, true);
	}

	public static void tick(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		// Once Flow is off, every tick clears all effects and state again.
		if (!ZenmeVioBridge.readBool(entity, "Flow")) {
			clear(entity);
			return;
		}

		double beforeScale = currentScale(entity);
		boolean onStairs = standingOnStairs(entity);
		double target = onStairs ? STAIR_SCALE : 1.0D;
		// Growth and shrink rates differ: 1 to 2.25 takes 1.25 / 0.03125 = 40 ticks, and shrinking
		// back takes about 61 ticks at 0.0208.
		double rate = target > beforeScale ? 0.03125D : 0.0208D;
		double scale = approach(beforeScale, target, rate);
		entity.getPersistentData().m_128347_(SCALE_KEY, scale);
		tickAnimation(entity, onStairs, scale);

		// Reapply periodically, or sooner when the scale has drifted noticeably from the applied one.
		int tick = entity.getPersistentData().m_128451_(TICK_KEY) + 1;
		entity.getPersistentData().m_128405_(TICK_KEY, tick);
		// A value of -1 means nothing was applied yet, which forces an immediate apply. At 0.045
		// the drift check fires every 2 ticks while growing and every 3 while shrinking. At a
		// steady scale the effects are reapplied every 5 ticks.
		double last = entity.getPersistentData().m_128441_(APPLIED_KEY) ? entity.getPersistentData().m_128459_(APPLIED_KEY) : -1.0D;
		if (tick >= 5 || Math.abs(scale - last) >= 0.045D) {
			entity.getPersistentData().m_128405_(TICK_KEY, 0);
			applyAura(entity, scale, true);
		}
	}

	public static void clearExternal(Entity entity) {
		clear(entity);
	}

	private static void clear(Entity entity) {
		// The animation flag is read before the keys below are removed, so the animation is
		// stopped only if it was started.
		boolean stopAnimation = entity.getPersistentData().m_128471_(ANIMATION_ACTIVE_KEY);
		removeAppliedAuras(entity);
		entity.getPersistentData().m_128473_(SCALE_KEY);
		entity.getPersistentData().m_128473_(APPLIED_KEY);
		entity.getPersistentData().m_128473_(APPLIED_COLOR_KEY);
		entity.getPersistentData().m_128473_(TICK_KEY);
		entity.getPersistentData().m_128473_(ANIMATION_TICKS_KEY);
		entity.getPersistentData().m_128473_(ANIMATION_ACTIVE_KEY);
		setFlowAuraActivated(entity, false);
		if (stopAnimation)
			AuraPlayerAnimations.stop(entity);
	}

	/**
	 * The counter climbs to 40 while on stairs and resets to 0 off them. Once started, the
	 * animation keeps playing off the stairs until the shrinking scale reaches 1.08 or less.
	 */
	private static void tickAnimation(Entity entity, boolean onStairs, double scale) {
		int ticks = onStairs ? Math.min(entity.getPersistentData().m_128451_(ANIMATION_TICKS_KEY) + 1, ANIMATION_START_TICKS) : 0;
		entity.getPersistentData().m_128405_(ANIMATION_TICKS_KEY, ticks);
		boolean playing = entity.getPersistentData().m_128471_(ANIMATION_ACTIVE_KEY);
		if (!playing && ticks >= ANIMATION_START_TICKS) {
			AuraPlayerAnimations.play(entity, "aura", true);
			entity.getPersistentData().m_128379_(ANIMATION_ACTIVE_KEY, true);
		} else if (playing && !onStairs && scale <= 1.08D) {
			AuraPlayerAnimations.stop(entity);
			entity.getPersistentData().m_128473_(ANIMATION_ACTIVE_KEY);
		}
	}

	/**
	 * The stored scale is clamped to 1 to 2.25; a missing value means 1.
	 */
	private static double currentScale(Entity entity) {
		if (entity == null)
			return 1.0D;
		if (entity.getPersistentData().m_128441_(SCALE_KEY))
			return Mth.m_14008_(entity.getPersistentData().m_128459_(SCALE_KEY), 1.0D, STAIR_SCALE);
		return 1.0D;
	}

	/**
	 * Moves at most max toward target without overshooting; equal values are returned unchanged.
	 */
	private static double approach(double current, double target, double max) {
		if (current < target)
			return Math.min(target, current + max);
		if (current > target)
			return Math.max(target, current - max);
		return current;
	}

	private static void setFlowAuraActivated(Entity entity, boolean active) {
		ZenmeVioBridge.writeBool(entity, "FlowAuraActivated", active);
	}

	/**
	 * The coloured effect id is built from CursedEnergyColour, and a null colour is treated as
	 * empty. When sync is true, earlier effects are removed first so the new ones replace them
	 * instead of stacking.
	 */
	private static void applyAura(Entity entity, double scale, boolean sync) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		String colour = ZenmeVioBridge.readString(entity, "CursedEnergyColour");
		if (colour == null)
			colour = "";
		colour = colour.trim();
		String resourceId = "photon:cursedenergyaura" + colour;

		if (sync)
			removeAppliedAuras(entity);

		// Base size comes from CursedEnegryMax / 6600, rounded and at least 1. Example: 20000
		// gives round(3.03) = 3, and a scale of 2.0 then gives 6.00.
		double normalScale = Math.max(1.0D, Math.round(ZenmeVioBridge.readDouble(entity, "CursedEnegryMax") / 6600.0D));
		double applied = Math.max(0.1D, normalScale * Mth.m_14008_(scale, 1.0D, STAIR_SCALE));
		// Locale.ROOT keeps a dot as the decimal separator, so Double.parseDouble can read the
		// two-decimal text back.
		String scaleText = String.format(Locale.ROOT, "%.2f", applied);
		double stableScale = Double.parseDouble(scaleText);

		ZenmeVioBridge.photonEntity(entity, entity, resourceId, 0.0D, -0.5D, 0.0D, 0.0D, 0.0D, 0.0D, stableScale, stableScale, stableScale, 0,
				true, true, "xrot");
		// Above 1.01 the green and yellow layers are added at 0.78 and 0.58 of the main size.
		if (scale > 1.01D) {
			double greenScale = Double.parseDouble(String.format(Locale.ROOT, "%.2f", stableScale * 0.78D));
			double yellowScale = Double.parseDouble(String.format(Locale.ROOT, "%.2f", stableScale * 0.58D));
			ZenmeVioBridge.photonEntity(entity, entity, GREEN_AURA, 0.0D, -0.5D, 0.0D, 0.0D, 0.0D, 0.0D, greenScale, greenScale, greenScale, 0,
					true, true, "xrot");
			ZenmeVioBridge.photonEntity(entity, entity, YELLOW_AURA, 0.0D, -0.5D, 0.0D, 0.0D, 0.0D, 0.0D, yellowScale, yellowScale, yellowScale, 0,
					true, true, "xrot");
		}
		// The unmultiplied eased scale is stored, because the drift check in tick compares against
		// it.
		entity.getPersistentData().m_128347_(APPLIED_KEY, scale);
		entity.getPersistentData().m_128359_(APPLIED_COLOR_KEY, resourceId);
	}

	private static void removeAppliedAuras(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		// The coloured effect is removed only when one was recorded; the green and yellow ids are
		// removed every time.
		String previous = entity.getPersistentData().m_128461_(APPLIED_COLOR_KEY);
		if (!previous.isEmpty())
			ZenmeVioBridge.photonRemoveEntity(entity, previous, true);
		ZenmeVioBridge.photonRemoveEntity(entity, GREEN_AURA, true);
		ZenmeVioBridge.photonRemoveEntity(entity, YELLOW_AURA, true);
	}

	/**
	 * Probes a 3×3×3 grid: the entity's x and z plus points 0.06 inside each side of its AABB, at
	 * three heights from just above the box bottom to 0.34 below it. It then also checks
	 * m_20183_() and the block below it.
	 */
	private static boolean standingOnStairs(Entity entity) {
		if (entity == null || entity.m_9236_() == null)
			return false;
		AABB box = entity.m_20191_();
		double[] xs = {entity.m_20185_(), box.f_82288_ + 0.06D, box.f_82291_ - 0.06D};
		double[] zs = {entity.m_20189_(), box.f_82290_ + 0.06D, box.f_82293_ - 0.06D};
		double[] yProbe = {box.f_82289_ + 0.03D, box.f_82289_ - 0.08D, box.f_82289_ - 0.34D};
		for (double probeY : yProbe)
			for (double probeX : xs)
				for (double probeZ : zs)
					if (isStair(entity.m_9236_().m_8055_(BlockPos.m_274561_(probeX, probeY, probeZ))))
						return true;
		BlockPos pos = entity.m_20183_();
		return isStair(entity.m_9236_().m_8055_(pos)) || isStair(entity.m_9236_().m_8055_(pos.m_7495_()));
	}

	/**
	 * Only a block whose m_60734_() is a StairBlock counts.
	 */
	private static boolean isStair(BlockState state) {
		return state != null && state.m_60734_() instanceof StairBlock;
	}
}

/*
 * Chooses which moveset the hotbar shows and which cooldown bucket is pushed to ZenmeVioBridge.
 * receiveCooldowns fills both buckets from server data. beakoMovesForRender runs with the server's
 * flag: it ends a prediction once the server agrees, and otherwise snapshots live cooldowns into
 * the bucket being shown. beginMovesetSwap starts a prediction and numbers it.
 * acknowledgeMovesetSwap accepts only the newest number. All state is static and shared by these
 * methods.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import zenmevio.network.ZenmevioModVariables;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps separate cooldown buckets for the base and Beako movesets.
 * The client predicts moveset swaps immediately until the server's
 * reported moveset matches the prediction.
 */
public final class AuraHotbarPrediction {
	private static final int SLOT_COUNT = 6;
	/**
	 * Index i holds the cooldown for bridge slot i + 1.
	 */
	private static final int[] BASE_COOLDOWNS = new int[SLOT_COUNT];
	private static final int[] BEAKO_COOLDOWNS = new int[SLOT_COUNT];
	private static boolean cachedBeakoOut;
	/**
	 * Set once a bucket has been filled, whether from a packet or a local read. Until then,
	 * nothing is pushed to the bridge.
	 */
	private static boolean hasCache;
	/**
	 * While this is true, predictedBeakoMoves overrides the server's flag for display.
	 */
	private static boolean predicted;
	private static boolean predictedBeakoMoves;
	/**
	 * Not reset by clear, so ids keep rising across clears.
	 */
	private static int latestRequestId;

	private AuraHotbarPrediction() {
	}

	/**
	 * While a prediction is active, the predicted bucket is applied at once. Otherwise the render
	 * path pushes on its next call.
	 */
	public static void receiveCooldowns(int[] base, int[] beako,
			boolean beakoOut) {
		copy(base, BASE_COOLDOWNS);
		copy(beako, BEAKO_COOLDOWNS);
		cachedBeakoOut = beakoOut;
		hasCache = true;
		Minecraft minecraft = Minecraft.m_91087_();
		Player player = minecraft.f_91074_;
		if (player != null && predicted)
			ZenmeVioBridge.setCooldownsRawLocal(player, predictedBeakoMoves ? BEAKO_COOLDOWNS : BASE_COOLDOWNS);
	}

	public static boolean beakoMovesForRender(Player player, AuraMonsterModVariables.PlayerVariables auraVars,
			ZenmevioModVariables.PlayerVariables cfVars, boolean auraTechnique, boolean authoritativeBeakoMoves) {
		// Any missing input, or a non-aura technique, wipes all cached state and returns false.
		if (!auraTechnique || auraVars == null || cfVars == null || player == null) {
			clear();
			return false;
		}
		// A null or empty beatriceUUID counts as Beako not being out, which also clears state.
		boolean beakoOut = auraVars.beatriceUUID != null && !auraVars.beatriceUUID.isEmpty();
		if (!beakoOut) {
			clear();
			return false;
		}
		// Example: predicted true with authoritative false keeps showing the Beako moveset. Once
		// authoritative turns true, the prediction ends and the render stays true.
		if (predicted && authoritativeBeakoMoves == predictedBeakoMoves)
			predicted = false;
		boolean render = predicted ? predictedBeakoMoves : authoritativeBeakoMoves;
		// Only when not predicting are live cooldowns read into the shown bucket, so a pending
		// swap does not fill the wrong bucket.
		if (!predicted)
			cacheObserved(player, render);
		if (hasCache)
			ZenmeVioBridge.setCooldownsRawLocal(player, render ? BEAKO_COOLDOWNS : BASE_COOLDOWNS);
		return render;
	}

	public static boolean currentMoveset(boolean authoritativeBeakoMoves) {
		return predicted ? predictedBeakoMoves : authoritativeBeakoMoves;
	}

	public static int beginMovesetSwap(boolean nextMovesetIsBeako) {
		// The id wraps from Integer.MAX_VALUE to 1, so it is always positive.
		latestRequestId = latestRequestId == Integer.MAX_VALUE ? 1 : latestRequestId + 1;
		predicted = true;
		predictedBeakoMoves = nextMovesetIsBeako;
		return latestRequestId;
	}

	public static void acknowledgeMovesetSwap(int requestId, boolean nextMovesetIsBeako) {
		// A stale id is ignored. An accepted id re-arms the prediction with the server's choice,
		// which beakoMovesForRender clears once the authoritative flag matches.
		if (requestId != latestRequestId)
			return;
		predicted = true;
		predictedBeakoMoves = nextMovesetIsBeako;
	}

	public static void clear() {
		predicted = false;
		cachedBeakoOut = false;
		hasCache = false;
		Arrays.fill(BASE_COOLDOWNS, 0);
		Arrays.fill(BEAKO_COOLDOWNS, 0);
	}

	/**
	 * Bridge slots 1–6 are rounded up and clamped at 0, so 2.3 becomes 3 and -0.5 becomes 0.
	 */
	private static void cacheObserved(Player player, boolean beakoMoves) {
		if (!cachedBeakoOut) {
			cachedBeakoOut = true;
		}
		hasCache = true;
		int[] target = beakoMoves ? BEAKO_COOLDOWNS : BASE_COOLDOWNS;
		for (int slot = 1; slot <= SLOT_COUNT; slot++)
			target[slot - 1] = Math.max(0,
					(int) Math.ceil(ZenmeVioBridge.readCooldownLocal(player, slot)));
	}

	/**
	 * The target is zeroed first, so a null or short source leaves the remaining slots at 0. Extra
	 * values are ignored and negatives are clamped: {5, -2} becomes {5, 0, 0, 0, 0, 0}.
	 */
	private static void copy(int[] values, int[] target) {
		Arrays.fill(target, 0);
		if (values == null)
			return;
		for (int i = 0; i < Math.min(values.length, target.length); i++)
			target[i] = Math.max(0, values[i]);
	}
}

/*
 * Tracks per-move cooldowns for entities whose technique is AuraMonster, keeping every entry in
 * the entity's persistent data under prefixed keys. A remaining amount in units is stored
 * alongside the counter value from m_46467_() at which it was last updated. Units are only decayed
 * when read, with elapsed counter steps multiplied by a rate. Each of six move slots maps to a
 * cooldown key that depends on form and flags. syncVisible turns the units into per-slot seconds,
 * pushes them through ZenmeVioBridge, and sends a visual message to the player only when the
 * result changed; the end-of-tick handler calls it every player tick.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.network.AuraCooldownVisualMessage;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "aura_monster_ct")
public final class AuraMoveCooldowns {
	/**
	 * Older entry format holding an absolute end value of the m_46467_() counter; it is converted
	 * to units by migrateOldUnits whenever it is read.
	 */
	private static final String PREFIX = "AuraMoveCooldownUntil_";
	/**
	 * Holds the remaining cooldown as a double; setUnits never stores less than 1.0.
	 */
	private static final String UNITS_PREFIX = "AuraMoveCooldownUnits_";
	/**
	 * Counter value at which the matching units entry was last decayed or set, so each read
	 * subtracts only the steps since then.
	 */
	private static final String LAST_TICK_PREFIX = "AuraMoveCooldownLastTick_";
	/**
	 * Suffixed with the slot number 1 to 6 and holds the key last shown in that slot.
	 */
	private static final String VISIBLE_KEY_PREFIX = "AuraMoveCooldownVisibleKey_";
	/**
	 * Comma-joined visible values from the last message sent, so unchanged state sends nothing.
	 */
	private static final String LAST_VISUAL_SIGNATURE_KEY = "AuraMoveCooldownVisualSignature";

	private AuraMoveCooldowns() {
	}

	/**
	 * Returns false without touching data for non-AuraMonster entities; otherwise starts the
	 * cooldown for whatever key the slot resolves to right now.
	 */
	public static boolean setCurrent(Entity entity, int slot, int seconds) {
		if (!isAuraMonster(entity))
			return false;
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(entity);
		String key = moveKey(entity, vars, slot);
		set(entity, key, slot, seconds);
		return true;
	}

	/**
	 * Seconds become units at 20 per second, so 3 seconds store 60 units. A zero, negative or
	 * bridge-suppressed value clears the key instead. Any old-format entry is dropped first so it
	 * cannot be migrated back over the new value.
	 */
	public static void set(Entity entity, String key, int slot, int seconds) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		int clean = Math.max(0, seconds);
		if (ZenmeVioBridge.baseNoCooldown(entity))
			clean = 0;
		CompoundTag data = entity.getPersistentData();
		if (key != null && !key.isEmpty()) {
			data.m_128473_(PREFIX + key);
			if (clean <= 0)
				clearKey(data, key);
			else
				setUnits(entity, data, key, cooldownUnits(clean));
		}
		// Only a key that is currently bound to the slot is resynced at once; other keys wait for
		// the next tick sync. A null key and a null active key both compare as empty and do
		// trigger a sync.
		String activeKey = moveKey(entity, AuraMonsterModVariables.get(entity), slot);
		String cleanKey = key == null ? "" : key;
		String activeCleanKey = activeKey == null ? "" : activeKey;
		if (cleanKey.equals(activeCleanKey))
			syncVisible(entity, AuraMonsterModVariables.get(entity));
	}

	/**
	 * Same as set, except the value is stored as units directly with no ×20 step.
	 */
	public static void setTicks(Entity entity, String key, int slot, int ticks) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		int clean = Math.max(0, ticks);
		if (ZenmeVioBridge.baseNoCooldown(entity))
			clean = 0;
		CompoundTag data = entity.getPersistentData();
		if (key != null && !key.isEmpty()) {
			data.m_128473_(PREFIX + key);
			if (clean <= 0)
				clearKey(data, key);
			else
				setUnits(entity, data, key, clean);
		}
		String activeKey = moveKey(entity, AuraMonsterModVariables.get(entity), slot);
		String cleanKey = key == null ? "" : key;
		String activeCleanKey = activeKey == null ? "" : activeKey;
		if (cleanKey.equals(activeCleanKey))
			syncVisible(entity, AuraMonsterModVariables.get(entity));
	}

	public static boolean blocked(Entity entity, AuraMonsterModVariables.PlayerVariables vars, int abilityId) {
		if (entity == null || entity.m_9236_().m_5776_())
			return false;
		// Ability ids map onto slots by offset, so 113 is slot 1 and 118 is slot 6; any other id
		// gives a slot outside 1 to 6, a null key and therefore false.
		int slot = abilityId - 112;
		String key = moveKey(entity, vars, slot);
		return key != null && !key.isEmpty() && remainingUnits(entity, key) > 0;
	}

	public static void syncVisible(Entity entity, AuraMonsterModVariables.PlayerVariables vars) {
		if (entity == null || entity.m_9236_().m_5776_() || !isAuraMonster(entity))
			return;
		// Expired entries are cleared first so the per-slot values and stored visible keys match
		// what is left.
		pruneExpired(entity);
		int[] visible = new int[6];
		String[] keys = new String[6];
		for (int slot = 1; slot <= 6; slot++) {
			String key = moveKey(entity, vars, slot);
			keys[slot - 1] = key;
			visible[slot - 1] = visibleSeconds(entity, key);
		}
		ZenmeVioBridge.setCooldownsRaw(entity, visible);
		for (int slot = 1; slot <= 6; slot++)
			markVisibleKey(entity, slot, keys[slot - 1]);
		syncClientVisuals(entity, vars, visible);
	}

	/**
	 * The key set is copied before removal so that entries can be removed while looping. The
	 * signature entry is kept.
	 */
	public static void clearAll(Entity entity) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		List<String> keys = new ArrayList<>(data.m_128431_());
		for (String key : keys) {
			if (key.startsWith(PREFIX) || key.startsWith(UNITS_PREFIX) || key.startsWith(LAST_TICK_PREFIX)
					|| key.startsWith(VISIBLE_KEY_PREFIX))
				data.m_128473_(key);
		}
		ZenmeVioBridge.setCooldownsRaw(entity, new int[6]);
	}

	/**
	 * Values are the remaining units after decay. Old-format entries are converted on the way,
	 * which also rewrites them into the units format in the entity's data.
	 */
	public static CompoundTag snapshot(Entity entity) {
		CompoundTag snapshot = new CompoundTag();
		if (entity == null)
			return snapshot;
		CompoundTag data = entity.getPersistentData();
		for (String key : new ArrayList<>(data.m_128431_())) {
			if (key.startsWith(PREFIX)) {
				String cooldownKey = key.substring(PREFIX.length());
				double left = migrateOldUnits(entity, cooldownKey);
				if (left > 0)
					snapshot.m_128347_(cooldownKey, left);
			} else if (key.startsWith(UNITS_PREFIX)) {
				String cooldownKey = key.substring(UNITS_PREFIX.length());
				double left = remainingUnits(entity, cooldownKey);
				if (left > 0)
					snapshot.m_128347_(cooldownKey, left);
			}
		}
		return snapshot;
	}

	/**
	 * All existing cooldown entries are wiped before the snapshot is applied, so keys missing from
	 * the snapshot end up with no cooldown.
	 */
	public static void restore(Entity entity, CompoundTag snapshot) {
		if (entity == null || snapshot == null)
			return;
		CompoundTag data = entity.getPersistentData();
		List<String> keys = new ArrayList<>(data.m_128431_());
		for (String key : keys) {
			if (key.startsWith(PREFIX) || key.startsWith(UNITS_PREFIX) || key.startsWith(LAST_TICK_PREFIX)
					|| key.startsWith(VISIBLE_KEY_PREFIX))
				data.m_128473_(key);
		}
		for (String key : snapshot.m_128431_()) {
			double left = snapshot.m_128459_(key);
			if (left > 0)
				setUnits(entity, data, key, left);
		}
		syncVisible(entity, AuraMonsterModVariables.get(entity));
	}

	/**
	 * Subtracting 10 before dividing by 20 rounds slightly in the player's favour. 36 units show
	 * ceil(26/20)=2, 100 units show ceil(90/20)=5, and 60 units show 3.
	 */
	private static int visibleSeconds(Entity entity, String key) {
		double left = remainingUnits(entity, key);
		if (left <= 0)
			return 0;
		// Anything up to 35 units left is shown as one second.
		if (left <= 35)
			return 1;
		return Math.max(1, (int) Math.ceil((left - 10) / 20.0));
	}

	/**
	 * Both forms' slot values are computed so the client can show either set. The second array
	 * stays all zero unless Beatrice is out. Only ServerPlayer targets get a message.
	 */
	private static void syncClientVisuals(Entity entity, AuraMonsterModVariables.PlayerVariables vars, int[] current) {
		if (!(entity instanceof ServerPlayer player) || vars == null)
			return;
		boolean beakoOut = AbilitySupport.hasBeatrice(entity, vars);
		int[] base = visibleForForm(entity, vars, false);
		int[] beako = beakoOut ? visibleForForm(entity, vars, true) : new int[6];
		// Example: "false:0,0,3,0,0,0,:0,0,0,0,0,0,:0,0,3,0,0,0,". The current values are included
		// so a change in the active form also triggers a send.
		String signature = beakoOut + ":" + signature(base) + ":" + signature(beako) + ":" + signature(current);
		CompoundTag data = entity.getPersistentData();
		if (signature.equals(data.m_128461_(LAST_VISUAL_SIGNATURE_KEY)))
			return;
		data.m_128359_(LAST_VISUAL_SIGNATURE_KEY, signature);
		AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
				new AuraCooldownVisualMessage(base, beako, beakoOut));
	}

	/**
	 * A forced form flag is passed so that the keys do not depend on which move set is currently
	 * in use.
	 */
	private static int[] visibleForForm(Entity entity, AuraMonsterModVariables.PlayerVariables vars, boolean beakoMoves) {
		int[] visible = new int[6];
		for (int slot = 1; slot <= 6; slot++)
			visible[slot - 1] = visibleSeconds(entity, moveKey(entity, vars, slot, beakoMoves));
		return visible;
	}

	private static String signature(int[] values) {
		StringBuilder sb = new StringBuilder();
		if (values == null)
			return "";
		for (int value : values)
			sb.append(value).append(',');
		return sb.toString();
	}

	/**
	 * Decay is lazy: a read subtracts elapsed steps times cooldownRate and writes the result back
	 * with a new last-tick stamp. Example: 100 units last stamped at 40 and read at 50 with rate
	 * 1.0 leaves 90. With SixEyes the same 10 steps remove 13.33. A missing stamp counts as zero
	 * elapsed. Reaching zero clears all three entries for the key.
	 */
	private static double remainingUnits(Entity entity, String key) {
		if (entity == null || key == null || key.isEmpty())
			return 0;
		CompoundTag data = entity.getPersistentData();
		double units = data.m_128441_(UNITS_PREFIX + key) ? data.m_128459_(UNITS_PREFIX + key)
				: migrateOldUnits(entity, key);
		if (units <= 0) {
			clearKey(data, key);
			return 0;
		}
		long now = entity.m_9236_().m_46467_();
		long last = data.m_128441_(LAST_TICK_PREFIX + key) ? data.m_128454_(LAST_TICK_PREFIX + key) : now;
		long elapsed = Math.max(0, now - last);
		if (elapsed > 0) {
			units -= elapsed * cooldownRate(entity);
			if (units <= 0) {
				clearKey(data, key);
				return 0;
			}
			data.m_128347_(UNITS_PREFIX + key, units);
			data.m_128356_(LAST_TICK_PREFIX + key, now);
		}
		return units;
	}

	private static double migrateOldUnits(Entity entity, String key) {
		if (entity == null || key == null || key.isEmpty())
			return 0;
		CompoundTag data = entity.getPersistentData();
		if (!data.m_128441_(PREFIX + key))
			return 0;
		// Steps left until the stored end value. An end of 1200 read at 1000 leaves 200, which
		// becomes 200 units, or about 266.7 with SixEyes.
		long left = data.m_128454_(PREFIX + key) - entity.m_9236_().m_46467_();
		data.m_128473_(PREFIX + key);
		if (left <= 0) {
			clearKey(data, key);
			return 0;
		}
		double units = left * cooldownRate(entity);
		setUnits(entity, data, key, units);
		return units;
	}

	private static double cooldownUnits(int seconds) {
		if (seconds <= 0)
			return 0;
		return Math.max(1.0, seconds * 20.0);
	}

	/**
	 * SixEyes speeds the countdown by a third, so 60 units last 45 counter steps instead of 60.
	 */
	private static double cooldownRate(Entity entity) {
		return ZenmeVioBridge.readBool(entity, "SixEyes") ? 1.3333333333333333 : 1.0;
	}

	private static void setUnits(Entity entity, CompoundTag data, String key, double units) {
		data.m_128347_(UNITS_PREFIX + key, Math.max(1.0, units));
		data.m_128356_(LAST_TICK_PREFIX + key, entity.m_9236_().m_46467_());
	}

	private static void clearKey(CompoundTag data, String key) {
		data.m_128473_(PREFIX + key);
		data.m_128473_(UNITS_PREFIX + key);
		data.m_128473_(LAST_TICK_PREFIX + key);
	}

	private static void markVisibleKey(Entity entity, int slot, String key) {
		if (entity == null || slot < 1 || slot > 6)
			return;
		CompoundTag data = entity.getPersistentData();
		if (key == null || key.isEmpty())
			data.m_128473_(VISIBLE_KEY_PREFIX + slot);
		else
			data.m_128359_(VISIBLE_KEY_PREFIX + slot, key);
	}

	/**
	 * The key set is copied because remainingUnits may rewrite or remove entries during the loop.
	 */
	private static void pruneExpired(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		long now = entity.m_9236_().m_46467_();
		for (String key : new ArrayList<>(data.m_128431_())) {
			// An old-format entry that has already run out is dropped here without being migrated.
			if (key.startsWith(PREFIX) && data.m_128454_(key) <= now)
				data.m_128473_(key);
			if (key.startsWith(UNITS_PREFIX)) {
				String cooldownKey = key.substring(UNITS_PREFIX.length());
				if (remainingUnits(entity, cooldownKey) <= 0)
					clearKey(data, cooldownKey);
			}
		}
	}

	private static String moveKey(Entity entity, AuraMonsterModVariables.PlayerVariables vars, int slot) {
		return moveKey(entity, vars, slot, null);
	}

	/**
	 * With a null flag the form follows usingBeatriceMoves. A non-null flag picks the form but
	 * still needs Beatrice out, so forcing true without her gives the base keys. Slots outside 1
	 * to 6, or a null vars, give null, and a null key means no cooldown is tracked.
	 */
	private static String moveKey(Entity entity, AuraMonsterModVariables.PlayerVariables vars, int slot,
			Boolean forcedBeakoMoves) {
		if (entity == null || vars == null || slot < 1 || slot > 6)
			return null;
		boolean beakoOut = AbilitySupport.hasBeatrice(entity, vars);
		boolean beako = forcedBeakoMoves == null ? AbilitySupport.usingBeatriceMoves(entity, vars)
				: beakoOut && forcedBeakoMoves;
		boolean flow = ZenmeVioBridge.readBool(entity, "Flow");
		boolean chant = ZenmeVioBridge.readBool(entity, "Chant");
		return switch (slot) {
			case 1 -> ability1Key(entity, beakoOut, chant);
			case 2 -> beako ? "elminya" : "ip";
			case 3 -> beako ? (flow ? "vita" : "murak") : "whip";
			case 4 -> beako ? "ulshamak" : "shamak";
			case 5 -> beako ? "emm" : "cor";
			case 6 -> beako ? "alshamak" : "taboo";
			default -> null;
		};
	}

	/**
	 * Chant overrides everything. Otherwise "beako_summon" is returned only when entity.m_6144_()
	 * equals beakoOut, and null in the other case, so that slot then shows no cooldown.
	 */
	private static String ability1Key(Entity entity, boolean beakoOut, boolean chant) {
		if (chant)
			return "subaru_pose";
		if (beakoOut)
			return entity.m_6144_() ? "beako_summon" : null;
		return entity.m_6144_() ? null : "beako_summon";
	}

	/**
	 * A non-blank Technique string decides on its own after trimming. The ZenmevioTechnique
	 * variable is consulted only when that string is null or blank.
	 */
	private static boolean isAuraMonster(Entity entity) {
		if (entity == null)
			return false;
		String technique = ZenmeVioBridge.readString(entity, "Technique");
		if (technique != null && !technique.trim().isEmpty())
			return "AuraMonster".equals(technique.trim());
		return "AuraMonster".equals(AuraMonsterModVariables.get(entity).ZenmevioTechnique);
	}

	/**
	 * LOWEST priority with the END phase puts this after other subscribers for the event, so
	 * cooldowns set earlier in the same tick appear in the sync.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onPlayerTickLast(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_())
			return;
		syncVisible(event.player, AuraMonsterModVariables.get(event.player));
	}

	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		// A fresh client holds no visuals yet, so the next sync must send them.
		event.getEntity().getPersistentData().m_128473_(LAST_VISUAL_SIGNATURE_KEY);
	}
}

/*
 * Makes a marked ally glow, in a color chosen from a ratio of two of its values, for chosen
 * viewers only, by sending each viewer its own team and entity-data packets. tickCorLeonis feeds
 * show, which stamps each viewer's target entry with the current tick. onServerTick, in the END
 * phase, clears every entry not stamped during that tick and then advances the counter. The glow
 * therefore lasts only while tickCorLeonis is called every tick before that phase.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.mixins.EntitySharedFlagsAccessor;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.procedures.Ability5Procedure;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct")
public final class AuraPrivateGlow {
	private static final int GLOW_FLAG = 1 << 6;
	/**
	 * An unchanged entry is still resent once tick minus lastSent reaches five.
	 */
	private static final int REFRESH_TICKS = 5;

	/**
	 * Keyed by viewer UUID; each value holds that viewer's glowing targets and the team colors
	 * already created on its client.
	 */
	private static final Map<UUID, ViewerState> VIEWERS = new HashMap<>();
	/**
	 * Counts ended server ticks; show stamps entries with it and onServerTick compares against it
	 * before incrementing.
	 */
	private static long tick = 0;

	private AuraPrivateGlow() {
	}

	public static void tickCorLeonis(ServerPlayer caster, AuraMonsterModVariables.PlayerVariables vars) {
		LivingEntity target = Ability5Procedure.getMarkedAllyAny(caster, vars);
		// A missing mark or a self-mark sends nothing, so earlier entries expire at this tick's
		// end.
		if (target == null || target == caster) {
			return;
		}
		show(caster, target, colorFor(target));
		// The glow is mutual only when the marked ally is itself a ServerPlayer that can receive
		// packets.
		if (target instanceof ServerPlayer targetPlayer) {
			show(targetPlayer, caster, colorFor(caster));
		}
	}

	private static void show(ServerPlayer viewer, LivingEntity target, ChatFormatting color) {
		if (viewer == null || target == null || !target.m_6084_()) {
			return;
		}
		// After a dimension change, matchDimension drops the old entries and teams before the
		// target entry is fetched or created.
		ViewerState state = VIEWERS.computeIfAbsent(viewer.m_20148_(), key -> new ViewerState());
		state.matchDimension(viewer.m_9236_().m_46472_());

		GlowEntry entry = state.entries.computeIfAbsent(target.m_20148_(), key -> new GlowEntry());
		entry.lastSeen = tick;
		String scoreName = target.m_6302_();
		// A new entity id, color or score name forces a resend; e.g. the ratio falling from 0.6 to
		// 0.45 turns WHITE into YELLOW.
		boolean needsRefresh = entry.entityId != target.m_19879_()
				|| entry.color != color
				|| !scoreName.equals(entry.scoreName);
		// The old name leaves its old color team before the new name is added; a fresh entry's
		// empty name skips this.
		if (needsRefresh && entry.scoreName != null && !entry.scoreName.isEmpty()) {
			removeFromTeam(viewer, state, entry.scoreName, entry.color);
		}
		entry.entityId = target.m_19879_();
		entry.scoreName = scoreName;
		entry.color = color;
		// Without a change this resends every REFRESH_TICKS; lastSent starts at -5, so tick 0
		// already qualifies.
		if (needsRefresh || tick - entry.lastSent >= REFRESH_TICKS) {
			ensureTeam(viewer, state, color);
			viewer.f_8906_.m_9829_(ClientboundSetPlayerTeamPacket.m_179328_(fakeTeam(viewer, color), scoreName,
					ClientboundSetPlayerTeamPacket.Action.ADD));
			sendGlowFlags(viewer, target, true);
			entry.lastSent = tick;
		}
	}

	private static void clear(ServerPlayer viewer, UUID targetUuid, GlowEntry entry) {
		// If the target cannot be found, no flag packet is sent, but the team removal below still
		// goes out.
		Entity target = viewer.m_284548_().m_8791_(targetUuid);
		if (target != null) {
			sendGlowFlags(viewer, target, false);
		}
		if (entry.scoreName == null || entry.scoreName.isEmpty()) {
			return;
		}
		// From onServerTick the viewer is already a key, so this only fetches its state and leaves
		// VIEWERS unchanged during that iteration.
		ViewerState state = VIEWERS.computeIfAbsent(viewer.m_20148_(), key -> new ViewerState());
		removeFromTeam(viewer, state, entry.scoreName, entry.color);
	}

	// Sends the target's shared flags to this viewer only, with the glowing bit set when requested.
	private static void sendGlowFlags(ServerPlayer viewer, Entity target, boolean glow) {
		// Starting from the server's current flags keeps the other bits; with glow false the
		// unchanged flags are resent, replacing the earlier glow bit.
		byte flags = (byte) target.m_20088_().m_135370_(EntitySharedFlagsAccessor.aura_monster_ct$sharedFlags());
		byte outgoing = glow ? (byte) (flags | GLOW_FLAG) : flags;
		viewer.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(target.m_19879_(), List.of(
				SynchedEntityData.DataValue.m_252847_(EntitySharedFlagsAccessor.aura_monster_ct$sharedFlags(), outgoing))));
	}

	private static void ensureTeam(ServerPlayer viewer, ViewerState state, ChatFormatting color) {
		// Set.add returns false for a color already created, so each viewer gets one create packet
		// per color until its state is cleared.
		if (!state.teams.add(color)) {
			return;
		}
		viewer.f_8906_.m_9829_(ClientboundSetPlayerTeamPacket.m_179332_(fakeTeam(viewer, color), true));
	}

	private static void removeFromTeam(ServerPlayer viewer, ViewerState state, String scoreName, ChatFormatting color) {
		// Only colors this viewer state created get a REMOVE; after matchDimension clears teams,
		// none is sent.
		if (state == null || !state.teams.contains(color)) {
			return;
		}
		viewer.f_8906_.m_9829_(ClientboundSetPlayerTeamPacket.m_179328_(fakeTeam(viewer, color), scoreName,
				ClientboundSetPlayerTeamPacket.Action.REMOVE));
	}

	/**
	 * Builds a new team object on each call, used here only to encode packets; its name and color
	 * both follow the color argument.
	 */
	private static PlayerTeam fakeTeam(ServerPlayer viewer, ChatFormatting color) {
		PlayerTeam team = new PlayerTeam(viewer.m_36329_(), teamName(color));
		team.m_83351_(color);
		return team;
	}

	private static String teamName(ChatFormatting color) {
		if (color == ChatFormatting.RED) {
			return "amc_cor_r";
		}
		if (color == ChatFormatting.YELLOW) {
			return "amc_cor_y";
		}
		return "amc_cor_w";
	}

	private static ChatFormatting colorFor(LivingEntity target) {
		// The divisor is floored at 1 to avoid dividing by zero; e.g. 3 over 20 gives 0.15, RED,
		// and 10 over 20 gives 0.5, YELLOW.
		float max = Math.max(1f, target.m_21233_());
		float ratio = target.m_21223_() / max;
		if (ratio <= 0.15f) {
			return ChatFormatting.RED;
		}
		if (ratio <= 0.50f) {
			return ChatFormatting.YELLOW;
		}
		return ChatFormatting.WHITE;
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		Iterator<Map.Entry<UUID, ViewerState>> viewerIt = VIEWERS.entrySet().iterator();
		while (viewerIt.hasNext()) {
			Map.Entry<UUID, ViewerState> viewerEntry = viewerIt.next();
			ServerPlayer viewer = event.getServer().m_6846_().m_11259_(viewerEntry.getKey());
			// A viewer missing from the player list is dropped without packets.
			if (viewer == null) {
				viewerIt.remove();
				continue;
			}
			ViewerState state = viewerEntry.getValue();
			Iterator<Map.Entry<UUID, GlowEntry>> glowIt = state.entries.entrySet().iterator();
			while (glowIt.hasNext()) {
				Map.Entry<UUID, GlowEntry> glowEntry = glowIt.next();
				// An entry not stamped this tick has lastSeen below tick.
				if (glowEntry.getValue().lastSeen < tick) {
					clear(viewer, glowEntry.getKey(), glowEntry.getValue());
					glowIt.remove();
				}
			}
		}
		// Incrementing last makes the next tick's stamps exceed every current lastSeen.
		tick++;
	}

	/**
	 * These four handlers drop the player's whole viewer state without removal packets, so the
	 * next show builds new teams and entries.
	 */
	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		VIEWERS.remove(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		VIEWERS.remove(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		VIEWERS.remove(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		VIEWERS.remove(event.getEntity().m_20148_());
	}

	private static final class ViewerState {
		private final Map<UUID, GlowEntry> entries = new HashMap<>();
		private final Set<ChatFormatting> teams = new HashSet<>();
		private ResourceKey<Level> dimension;

		/**
		 * Keys are compared by reference; a change empties entries and teams without telling the
		 * client.
		 */
		private void matchDimension(ResourceKey<Level> current) {
			if (dimension == current) {
				return;
			}
			dimension = current;
			entries.clear();
			teams.clear();
		}
	}

	private static final class GlowEntry {
		private int entityId = -1;
		private String scoreName = "";
		private ChatFormatting color = ChatFormatting.WHITE;
		private long lastSeen = -1;
		private long lastSent = -REFRESH_TICKS;
	}
}

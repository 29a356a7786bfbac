/*
 * Builds a temporary room far from the player in the same level and links a clicked door to a door
 * inside it through a pair of marker entities; a player walking through a marker is carried to the
 * other end. Open links and visits live as flags and coordinates in players' persistent data.
 * PocketDoorStorage keeps each room's terrain snapshot under the owner and under its center, plus
 * saved contents and per-door forbidden results, so a room can be put back after logout or
 * restart. The player tick refreshes links, confines visitors and detects crossings, while block,
 * explosion, spawn and teleport handlers protect live rooms.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.AuraVfxHolderEntity;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.helpers.PocketDoorPortalEngine;
import com.zenmevio.auramonster.helpers.PocketDoorStorage;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.init.AuraMonsterModItems;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.PocketDoorTransitionMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "aura_monster_ct")
public class BeakoPocketDoorProcedure {
	/**
	 * Keys in a visitor's persistent data while inside a pocket: the INSIDE flag, the return point
	 * and facing, both door positions, the ambience countdown and the owner's UUID text.
	 * enterThroughHolder and applyPocketEntry write them together, and clearPocketTraversalState
	 * and exit remove them together. linkedToPocket compares the six door coordinates plus the
	 * owner to decide that a visitor belongs to a given link.
	 */
	private static final String INSIDE_KEY = "AuraBeakoPocketInside";
	private static final String RETURN_X_KEY = "AuraBeakoPocketReturnX";
	private static final String RETURN_Y_KEY = "AuraBeakoPocketReturnY";
	private static final String RETURN_Z_KEY = "AuraBeakoPocketReturnZ";
	private static final String RETURN_YAW_KEY = "AuraBeakoPocketReturnYaw";
	private static final String RETURN_PITCH_KEY = "AuraBeakoPocketReturnPitch";
	private static final String DOOR_X_KEY = "AuraBeakoPocketDoorX";
	private static final String DOOR_Y_KEY = "AuraBeakoPocketDoorY";
	private static final String DOOR_Z_KEY = "AuraBeakoPocketDoorZ";
	private static final String INSIDE_DOOR_X_KEY = "AuraBeakoPocketInsideDoorX";
	private static final String INSIDE_DOOR_Y_KEY = "AuraBeakoPocketInsideDoorY";
	private static final String INSIDE_DOOR_Z_KEY = "AuraBeakoPocketInsideDoorZ";
	/**
	 * Per-player portal bookkeeping. The countdown blocks crossings while it is positive. The
	 * position is stored at the end of each tick and passed on the next tick to
	 * PocketDoorPortalEngine.crossed as the previous position.
	 */
	private static final String PORTAL_CD_KEY = "AuraBeakoPocketPortalCooldown";
	private static final String PORTAL_LAST_SET_KEY = "AuraBeakoPocketPortalLastSet";
	private static final String PORTAL_LAST_X_KEY = "AuraBeakoPocketPortalLastX";
	private static final String PORTAL_LAST_Y_KEY = "AuraBeakoPocketPortalLastY";
	private static final String PORTAL_LAST_Z_KEY = "AuraBeakoPocketPortalLastZ";
	private static final String AMBIENCE_CD_KEY = "AuraBeakoPocketAmbienceCooldown";
	private static final String OWNER_KEY = "AuraBeakoPocketOwner";
	/**
	 * Keys on the owner while a link is open: the ACTIVE flag, the outside and inside lower-door
	 * positions, and the outside facing as a direction index. activePocketCenterContaining,
	 * isPocketProtectedArea and activePocketOwner derive the live room from the inside door
	 * through centerFromPocketDoor, so these coordinates alone decide which blocks are protected.
	 */
	private static final String ACTIVE_KEY = "AuraBeakoPocketActive";
	private static final String ACTIVE_OUT_X_KEY = "AuraBeakoPocketActiveOutX";
	private static final String ACTIVE_OUT_Y_KEY = "AuraBeakoPocketActiveOutY";
	private static final String ACTIVE_OUT_Z_KEY = "AuraBeakoPocketActiveOutZ";
	private static final String ACTIVE_IN_X_KEY = "AuraBeakoPocketActiveInX";
	private static final String ACTIVE_IN_Y_KEY = "AuraBeakoPocketActiveInY";
	private static final String ACTIVE_IN_Z_KEY = "AuraBeakoPocketActiveInZ";
	private static final String ACTIVE_FACING_KEY = "AuraBeakoPocketActiveFacing";
	/**
	 * The owner's chosen room center. pocketCenter reuses it while it still passes
	 * pocketRejectReason. recoverStoredPocket and the login and tick checks use it to find a room
	 * left behind. It is removed only after the room's blocks have been restored or cleared.
	 */
	private static final String CENTER_X_KEY = "AuraBeakoPocketCenterX";
	private static final String CENTER_Y_KEY = "AuraBeakoPocketCenterY";
	private static final String CENTER_Z_KEY = "AuraBeakoPocketCenterZ";
	private static final String DISCOVERY_KEY = "AuraForbiddenLibraryActive";
	private static final String DISCOVERY_DOOR_KEY = "AuraForbiddenLibraryDoor";
	private static final String MARKER_MODE = "pocket_marker";
	/**
	 * Keys inside a room record in PocketDoorStorage, stored under the owner and under the
	 * emergency key. Together they hold enough to put the original terrain back without the owner
	 * online: dimension id, center, outside door, block snapshot, owner and discovery flag.
	 */
	private static final String ACTIVE_DIM_KEY = "dimension";
	private static final String ACTIVE_CENTER_X_KEY = "centerX";
	private static final String ACTIVE_CENTER_Y_KEY = "centerY";
	private static final String ACTIVE_CENTER_Z_KEY = "centerZ";
	private static final String ACTIVE_OUT_X_STORAGE_KEY = "outsideX";
	private static final String ACTIVE_OUT_Y_STORAGE_KEY = "outsideY";
	private static final String ACTIVE_OUT_Z_STORAGE_KEY = "outsideZ";
	private static final String ACTIVE_SNAPSHOT_KEY = "snapshot";
	private static final String ACTIVE_OWNER_KEY = "owner";
	private static final String ACTIVE_DISCOVERY_KEY = "discovery";
	private static final String CONTENT_BLOCKS_KEY = "blocks";
	private static final String CONTENT_ENTITIES_KEY = "entities";
	/**
	 * Room geometry relative to the center. The shell spans x and z from -10 to 10 and y from -1
	 * to 8, so a room touches 21 × 21 × 10 = 4410 block positions. Of these, the 19 × 19 × 8 =
	 * 2888 interior positions (y 0 to 7) are the ones that saved contents and templates may fill.
	 */
	private static final int HALF_X = 8;
	private static final int HALF_Z = 8;
	private static final int HEIGHT = 6;
	private static final int SHELL_X = 10;
	private static final int SHELL_Z = 10;
	private static final int SHELL_MIN_Y = -1;
	private static final int SHELL_MAX_Y = 8;
	/**
	 * Tick values. LINK_TICKS is handed to each marker as its lifetime. The three cooldowns are
	 * written to PORTAL_CD_KEY after opening, walking through and being ejected, so the same
	 * marker cannot fire again on the following ticks.
	 */
	private static final int LINK_TICKS = 24000;
	private static final int OPEN_COOLDOWN_TICKS = 10;
	private static final int TRAVERSE_COOLDOWN_TICKS = 30;
	private static final int EJECT_COOLDOWN_TICKS = 20;
	/**
	 * Update flags passed with every block write made through setPocketBlock.
	 */
	private static final int POCKET_UPDATE = 50;
	/**
	 * Search limits: at most 72 random candidates per search, loaded chunks scanned in rings up to
	 * 9 chunks out, and random candidates drawn up to 4096 blocks from the player. Candidates stay
	 * at least 64 blocks plus the shell half-width inside the world border.
	 */
	private static final int MAX_POCKET_CANDIDATES = 72;
	private static final int LOCAL_CHUNK_RADIUS_LIMIT = 9;
	private static final int MIN_POCKET_DISTANCE_BLOCKS = 2048;
	private static final int MAX_POCKET_DISTANCE_BLOCKS = 4096;
	private static final int EDGE_POCKET_PADDING_BLOCKS = 64;
	private static final ResourceLocation DEFAULT_POCKET_LIBRARY = new ResourceLocation("aura_monster_ct",
			"pocket_library/default.nbt");
	/**
	 * Per-door results cached in PocketDoorStorage under forbiddenDoorKey. A stored 0 means the
	 * door was never rolled, so forbiddenDoorState rolls it once and keeps the outcome.
	 */
	private static final int FORBIDDEN_AVAILABLE = 1;
	private static final int FORBIDDEN_FAILED = 2;
	private static final int FORBIDDEN_CONSUMED = 3;
	/**
	 * Block offsets within a 16 × 16 chunk that findLoadedPocketCenter tries as room centers. All
	 * lie between 3 and 12, so the 21-block room around each one reaches into neighbouring chunks,
	 * and pocketChunksLoaded must then find those loaded as well.
	 */
	private static final int[][] CHUNK_CENTER_OFFSETS = { { 5, 5 }, { 10, 5 }, { 5, 10 }, { 10, 10 }, { 8, 8 }, { 3, 8 },
			{ 12, 8 }, { 8, 3 }, { 8, 12 } };

	private BeakoPocketDoorProcedure() {
	}

	/**
	 * Closes the link of the player stored as this entity's AuraOwnerUUID. Nothing happens for a
	 * client-side entity, a blank owner or an owner who is offline. Text that UUID.fromString
	 * rejects throws IllegalArgumentException, which is swallowed.
	 */
	public static void closePocketForBeatrice(BeatriceEntity beatrice) {
		if (beatrice == null || !(beatrice.m_9236_() instanceof ServerLevel server))
			return;
		String owner = beatrice.getPersistentData().m_128461_("AuraOwnerUUID");
		if (owner == null || owner.isEmpty())
			return;
		try {
			ServerPlayer player = server.m_7654_().m_6846_().m_11259_(UUID.fromString(owner));
			if (player != null) {
				closeActiveLink(player);
			}
		} catch (IllegalArgumentException ignored) {
		}
	}

	/**
	 * Tears down every pocket. Each online owner with a link has it closed and is counted. An
	 * online visitor with only the INSIDE flag is sent back to their return point without being
	 * counted. Each player's marker windows in their level are removed, and finally every stored
	 * record is restored with its contents saved.
	 */
	public static int forceClearAllPockets(MinecraftServer server) {
		if (server == null)
			return 0;
		PocketDoorStorage storage = PocketDoorStorage.get(server);
		int count = 0;
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			if (player.getPersistentData().m_128471_(ACTIVE_KEY)) {
				count++;
				closeActiveLink(player);
			} else if (player.getPersistentData().m_128471_(INSIDE_KEY)) {
				exit(player, findBeatrice(player), false);
			}
			clearOwnedDoorWindows(player.m_284548_(), player.m_20149_());
		}
		// Closing an online owner's link clears its records, so what is left is counted once. The
		// larger count is taken rather than the sum: markActiveRoom writes an owner record and an
		// emergency record for the same pocket, so the two sets normally overlap.
		count += Math.max(storage.activeOwners().size(), storage.emergencyKeys().size());
		cleanupStoredActivePockets(server, true);
		return count;
	}

	/**
	 * Clears one owner's pocket. normalizePocketOwner first turns the owner text into a UUID
	 * string, so a player name works only while that player is online. The owner's open link
	 * counts one, and each restored stored record for that owner adds one. Visitors whose
	 * OWNER_KEY matches are exited but not counted.
	 */
	public static int forceClearPocket(MinecraftServer server, String owner) {
		String ownerId = normalizePocketOwner(server, owner);
		if (server == null || ownerId == null || ownerId.isEmpty())
			return 0;
		int count = 0;
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			if (ownerId.equals(player.m_20149_())) {
				if (player.getPersistentData().m_128471_(ACTIVE_KEY)) {
					closeActiveLink(player);
					count++;
				} else if (player.getPersistentData().m_128471_(INSIDE_KEY)
						&& ownerId.equals(player.getPersistentData().m_128461_(OWNER_KEY))) {
					exit(player, findBeatrice(player), false);
				}
			} else if (player.getPersistentData().m_128471_(INSIDE_KEY)
					&& ownerId.equals(player.getPersistentData().m_128461_(OWNER_KEY))) {
				exit(player, findBeatrice(player), false);
			}
		}
		clearOwnedDoorWindows(server, ownerId);
		count += cleanupStoredPocketOwner(server, ownerId, true);
		return count;
	}

	/**
	 * Closes a forbidden-library link in one of two ways. An owner of an open discovery link has
	 * it closed directly. A visitor inside a pocket has it closed through the online owner when
	 * that owner holds the discovery flag. Ordinary pockets and players outside any pocket are
	 * left alone.
	 */
	public static void closeForbiddenDiscoveryFor(ServerPlayer player) {
		if (player == null)
			return;
		if (player.getPersistentData().m_128471_(ACTIVE_KEY)
				&& player.getPersistentData().m_128471_(DISCOVERY_KEY)) {
			closeActiveLink(player);
			return;
		}
		if (!player.getPersistentData().m_128471_(INSIDE_KEY))
			return;
		String owner = player.getPersistentData().m_128461_(OWNER_KEY);
		ServerPlayer ownerPlayer = ownerPlayer(player.m_284548_(), owner);
		if (ownerPlayer != null && ownerPlayer.getPersistentData().m_128471_(DISCOVERY_KEY)) {
			closeActiveLink(ownerPlayer);
		}
	}

	/**
	 * Answers whether a block position lies in any pocket volume of the given dimension. Links
	 * held by online players in that level are checked first. The stored owner and emergency
	 * records then cover rooms whose owner is offline or whose link state is gone. A dimension the
	 * server lacks yields false.
	 */
	public static boolean isRbdPocketPosition(MinecraftServer server, ResourceKey<Level> dimension, double x, double y,
			double z) {
		if (server == null || dimension == null)
			return false;
		ServerLevel level = server.m_129880_(dimension);
		if (level == null)
			return false;
		BlockPos pos = BlockPos.m_274561_(x, y, z);
		if (activePocketCenterContaining(level, pos) != null) {
			return true;
		}
		PocketDoorStorage storage = PocketDoorStorage.get(server);
		String dim = dimension.m_135782_().toString();
		for (String owner : storage.activeOwners()) {
			if (storedPocketContains(storage.activeRoom(owner), dim, pos))
				return true;
		}
		for (String key : storage.emergencyKeys()) {
			if (storedPocketContains(storage.emergencyRoom(key), dim, pos))
				return true;
		}
		return false;
	}

	/**
	 * A set INSIDE flag answers true on its own, even if the entity has since left the room.
	 * Otherwise the entity's position is tested with isRbdPocketPosition. A client-side entity
	 * without the flag always gets false.
	 */
	public static boolean isInsidePocket(Entity entity) {
		if (entity == null)
			return false;
		if (entity.getPersistentData().m_128471_(INSIDE_KEY))
			return true;
		if (entity.m_9236_() instanceof ServerLevel server) {
			return isRbdPocketPosition(server.m_7654_(), server.m_46472_(), entity.m_20185_(), entity.m_20186_(),
					entity.m_20189_());
		}
		return false;
	}

	/**
	 * Every stored room record is restored with its contents saved, both at start and at stop. A
	 * record left by an abrupt end of the previous session is therefore put back on the next
	 * start.
	 */
	@SubscribeEvent
	public static void onServerStarted(ServerStartedEvent event) {
		cleanupStoredActivePockets(event.getServer(), true);
	}

	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		cleanupStoredActivePockets(event.getServer(), true);
	}

	/**
	 * Runs at lowest priority, so other handlers have already decided and any earlier cancellation
	 * wins. Only main-hand clicks by server players are handled. Blocked items are refused first,
	 * then the forbidden library is tried. A click on an already linked door only watches for that
	 * door closing. Only a qualifying click on an unlinked door opens a new pocket.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (event.isCanceled())
			return;
		Player player = event.getEntity();
		if (event.getHand() != InteractionHand.MAIN_HAND)
			return;
		if (!(player instanceof ServerPlayer serverPlayer) || !(player.m_9236_() instanceof ServerLevel server))
			return;
		// Boats, minecarts and the listed item are refused near a live pocket before any door
		// logic. The click is failed outright, so neither the block nor the item acts.
		if (blockPocketItemUse(serverPlayer, event.getItemStack(), event.getPos())) {
			event.setUseBlock(Event.Result.DENY);
			event.setUseItem(Event.Result.DENY);
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.FAIL);
			return;
		}
		// A click on either half of a door is treated as a click on the lower half; any other
		// block ends the handler here.
		BlockPos clicked = lowerDoorPos(server, event.getPos());
		if (clicked == null)
			return;

		// A marker near the door means the door is already one end of a link.
		AuraVfxHolderEntity existing = doorWindow(server, clicked);
		// The forbidden library is tried only on an unlinked door, by a player who is not inside a
		// pocket. tryOpenForbiddenLibrary itself turns away AuraMonster players, so the two kinds
		// of opening never compete for one click.
		if (existing == null && !player.getPersistentData().m_128471_(INSIDE_KEY)
				&& tryOpenForbiddenLibrary(serverPlayer, server, clicked)) {
			event.setUseBlock(Event.Result.DENY);
			event.setUseItem(Event.Result.DENY);
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
			return;
		}

		// Without m_6144_ the click is an ordinary door use. If the door is linked, the link is
		// closed one tick later should that use have shut it.
		if (!player.m_6144_()) {
			if (existing != null) {
				scheduleCloseIfDoorCloses(server, clicked, existing);
			}
			return;
		}

		if (player.getPersistentData().m_128471_(INSIDE_KEY)) {
			if (existing != null) {
				scheduleCloseIfDoorCloses(server, clicked, existing);
			}
			return;
		}

		// A door that is already open but carries no marker is not turned into a new entrance.
		if (existing == null && linkedDoorOpen(server, clicked))
			return;

		if (!pocketEnabled())
			return;

		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		if (!isAuraMonster(player, vars))
			return;

		// The pocket requires the player's BeatriceEntity, as AbilitySupport.beatrice returns it;
		// without one nothing opens.
		BeatriceEntity beatrice = AbilitySupport.beatrice(player, vars);
		if (beatrice == null)
			return;

		if (existing != null) {
			scheduleCloseIfDoorCloses(server, clicked, existing);
			return;
		}
		// Protection is asked about both door halves before anything changes; a refusal returns
		// without cancelling the event.
		if (!claimsAllowDoorUse(server, serverPlayer, clicked))
			return;
		// After openLink the vanilla use is denied and the event cancelled. Otherwise the door's
		// own toggle would shut the door openLink has just opened, and refreshActiveDoors closes
		// any link whose door is shut.
		openLink(serverPlayer, beatrice, clicked);
		event.setUseBlock(Event.Result.DENY);
		event.setUseItem(Event.Result.DENY);
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	/**
	 * Runs at highest priority so the item use is stopped before other handlers react. The clicked
	 * position is null here, so only the player's own box being near a live pocket counts.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (event.getEntity() instanceof ServerPlayer player
				&& blockPocketItemUse(player, event.getItemStack(), null)) {
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.FAIL);
		}
	}

	/**
	 * Per-player server tick in the END phase. The previous position is read before anything in
	 * this tick can teleport the player, because crossing detection compares it with the current
	 * position. Link checks come before traversal so a link closed this tick is not crossed. Every
	 * path that returns stores the current position for the next tick.
	 */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
				|| !(player.m_9236_() instanceof ServerLevel server))
			return;
		Vec3 previousPortalPosition = previousPortalPosition(player);
		// The cooldown is counted down here. The decremented value is also kept in a local, which
		// the crossing check below consults.
		int cooldown = player.getPersistentData().m_128451_(PORTAL_CD_KEY);
		if (cooldown > 0) {
			cooldown--;
			player.getPersistentData().m_128405_(PORTAL_CD_KEY, cooldown);
		}
		// An ordinary link needs its BeatriceEntity, and once none is found the link is closed.
		// Discovery links never had one and are exempt.
		if (player.getPersistentData().m_128471_(ACTIVE_KEY) && !player.getPersistentData().m_128471_(DISCOVERY_KEY)
				&& findBeatrice(player) == null) {
			closeActiveLink(player);
		}

		// While pockets are disabled in AuraBalance, any open link is closed or any visit ended,
		// and nothing else in the tick runs.
		if (!pocketEnabled()) {
			if (player.getPersistentData().m_128471_(ACTIVE_KEY)) {
				closeActiveLink(player);
			} else if (player.getPersistentData().m_128471_(INSIDE_KEY)) {
				exit(player, findBeatrice(player), false);
			}
			storePortalPosition(player);
			return;
		}

		if (player.getPersistentData().m_128471_(ACTIVE_KEY)) {
			refreshActiveDoors(server, player);
		}

		// A visitor whose INSIDE flag remains but who is outside the room's bounds loses only the
		// visit keys. The return teleport is skipped because the player is already elsewhere.
		if (player.getPersistentData().m_128471_(INSIDE_KEY)) {
			if (!insideLinkedPocket(player)) {
				clearPocketTraversalState(player);
				storePortalPosition(player);
				return;
			}
			// Inside a live room, the inside marker is respawned if it is missing. A player who
			// strays beyond the shell is pulled back to the center, and ambient sounds play on a
			// countdown.
			refreshInsideDoor(server, player);
			containInsidePlayer(player);
			tickAmbience(server, player);
		} else {
			// A player who is inside a room without having crossed a marker gets visit state from
			// a nearby marker whose room contains them.
			detectPocketEntry(server, player);
			// A player with no link and no visit who stands inside the volume of their own
			// remembered room is sent to the level's spawn point, and the room's snapshot is
			// written back. The center is forgotten only when restoreSnapshot found a record.
			if (!player.getPersistentData().m_128471_(INSIDE_KEY)
					&& !player.getPersistentData().m_128471_(ACTIVE_KEY) && isOwnedPocketBlock(player, player.m_20183_())) {
				BlockPos center = storedPocketCenter(player);
				Vec3 spawn = Vec3.m_82539_(server.m_220360_());
				teleport(player, safeExitPoint(server, spawn, server.m_220360_()), player.m_146908_(),
						player.m_146909_());
				if (center != null && restoreSnapshot(server, player.m_20149_(), center)) {
					clearPocketLocation(player);
				}
				clearPocketState(player);
			}
		}

		// cooldown holds this tick's decremented value. The stored value is checked too, because
		// the handlers above may have set a fresh cooldown during this tick.
		if (cooldown > 0 || player.getPersistentData().m_128451_(PORTAL_CD_KEY) > 0) {
			storePortalPosition(player);
			return;
		}
		// Only markers within about 1.45 blocks horizontally and 0.8 vertically of the player's
		// box are tested for a crossing, and the first crossed one wins. A marker flagged as the
		// inside door sends the player out; any other brings them in.
		AABB area = player.m_20191_().m_82377_(1.45D, 0.8D, 1.45D);
		for (AuraVfxHolderEntity holder : server.m_6443_(AuraVfxHolderEntity.class, area,
				BeakoPocketDoorProcedure::isPocketMarker)) {
			if (!PocketDoorPortalEngine.crossed(player, holder, previousPortalPosition))
				continue;
			if (holder.getPersistentData().m_128471_("AuraPocketInsideDoor")) {
				exitThroughHolder(player, holder);
			} else {
				enterThroughHolder(player, holder);
			}
			break;
		}
		storePortalPosition(player);
	}

	/**
	 * Opens an ordinary pocket. Any earlier room of this player is torn down first, and the new
	 * site is snapshotted before any block changes. The room record holding that snapshot is saved
	 * only after both doors and both markers exist. The outside marker carries the room point as
	 * its destination, and the inside marker carries the outside return point for both its
	 * destination and its return.
	 */
	private static void openLink(ServerPlayer player, BeatriceEntity beatrice, BlockPos door) {
		ServerLevel server = player.m_284548_();
		recoverPocketBeforeOpen(player);
		BlockPos center = pocketCenter(server, player);
		if (center == null) {
			player.m_5661_(Component.m_237113_("no safe pocket space found"), true);
			return;
		}
		// snapshotRoom refuses a site that holds a block entity. The remembered center is then
		// dropped, so the next attempt searches afresh instead of retrying the same site.
		ListTag snapshot = snapshotRoom(server, center);
		if (snapshot == null) {
			clearPocketLocation(player);
			player.m_5661_(Component.m_237113_("no safe pocket space found"), true);
			return;
		}
		buildLibrary(server, center);
		// With the mobile-base option on, the owner's saved contents are laid over the template at
		// the same offsets relative to the new center.
		loadPocketContents(server, player.m_20149_(), center);
		// The outside facing is the side of the door the player stands on, so the return point
		// lands back on that side.
		Direction outsideFacing = approachFacing(door, player);
		Vec3 returnPoint = returnPoint(door, outsideFacing);
		// Entering players are aimed at a point one block up and four blocks south of the center,
		// between the center and the inside door.
		Vec3 insidePoint = Vec3.m_82539_(center).m_82520_(0.0D, 1.0D, 4.0D);
		BlockPos insideDoor = pocketDoor(center);
		placeDoor(server, insideDoor, Direction.SOUTH);
		setDoorOpen(server, door, true);
		setDoorOpen(server, insideDoor, true);
		spawnDoorWindow(server, player.m_20149_(), door, outsideFacing, insidePoint, returnPoint, door, insideDoor,
				false, LINK_TICKS);
		spawnDoorWindow(server, player.m_20149_(), insideDoor, Direction.NORTH, returnPoint, returnPoint, door,
				insideDoor, true, LINK_TICKS);
		setActiveLink(player, door, insideDoor, outsideFacing);
		markActiveRoom(server, player.m_20149_(), center, door, snapshot);
		moveBeatrice(beatrice, player);
		portalBurst(server, Vec3.m_82539_(door).m_82520_(0.0D, 1.0D, 0.0D), outsideFacing);
		portalBurst(server, Vec3.m_82539_(insideDoor).m_82520_(0.0D, 1.0D, 0.0D), Direction.NORTH);
		server.m_5594_(null, door, SoundEvents.f_12288_, SoundSource.PLAYERS, 0.28F, 0.62F);
		server.m_5594_(null, door, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.22F, 0.48F);
		// The cooldown keeps the player, who is standing at the door, from crossing the new marker
		// during the next 10 ticks.
		player.getPersistentData().m_128405_(PORTAL_CD_KEY, OPEN_COOLDOWN_TICKS);
	}

	/**
	 * Tries to open the forbidden library on an unlinked door for a player who is not an
	 * AuraMonster. The door's availability is decided once and cached. After a successful opening
	 * the door can be marked consumed, so it never opens again. The config and cached-state checks
	 * run before the protection events are posted.
	 */
	private static boolean tryOpenForbiddenLibrary(ServerPlayer player, ServerLevel server, BlockPos door) {
		if (player == null || server == null || door == null)
			return false;
		if (AuraBalance.get("forbidden.enabled") < 0.5D || AuraBalance.get("forbidden.door_enabled") < 0.5D)
			return false;
		if (linkedDoorOpen(server, door))
			return false;

		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		if (isAuraMonster(player, vars))
			return false;

		// The key combines the dimension and the door position, so each door keeps its own state
		// across restarts.
		PocketDoorStorage storage = PocketDoorStorage.get(server.m_7654_());
		String key = forbiddenDoorKey(server, door);
		int state = forbiddenDoorState(server, storage, key, door);
		if (state != FORBIDDEN_AVAILABLE)
			return false;
		if (!claimsAllowDoorUse(server, player, door))
			return false;
		if (!openForbiddenLink(player, door))
			return false;
		// The consumed state is flushed at once, so a restart cannot make the door available
		// again.
		if (AuraBalance.get("forbidden.consume_on_open") >= 0.5D) {
			storage.setForbiddenDoorState(key, FORBIDDEN_CONSUMED);
			flushPocketStorage(server);
		}
		return true;
	}

	/**
	 * Builds the same room as openLink, with three differences. The owner's saved contents are not
	 * loaded, a gospel item is dropped inside, and the link and the stored record are flagged as
	 * discovery. That flag stops content saving, blocks all editing in onBreakBlock and
	 * onPlaceBlock, and exempts the link from needing a BeatriceEntity.
	 */
	private static boolean openForbiddenLink(ServerPlayer player, BlockPos door) {
		ServerLevel server = player.m_284548_();
		recoverPocketBeforeOpen(player);
		BlockPos center = pocketCenter(server, player);
		if (center == null) {
			player.m_5661_(Component.m_237113_("no safe pocket space found"), true);
			return false;
		}
		ListTag snapshot = snapshotRoom(server, center);
		if (snapshot == null) {
			clearPocketLocation(player);
			player.m_5661_(Component.m_237113_("no safe pocket space found"), true);
			return false;
		}
		buildLibrary(server, center);
		spawnDiscoveryGospel(server, center);
		Direction outsideFacing = approachFacing(door, player);
		Vec3 returnPoint = returnPoint(door, outsideFacing);
		Vec3 insidePoint = Vec3.m_82539_(center).m_82520_(0.0D, 1.0D, 4.0D);
		BlockPos insideDoor = pocketDoor(center);
		placeDoor(server, insideDoor, Direction.SOUTH);
		setDoorOpen(server, door, true);
		setDoorOpen(server, insideDoor, true);
		spawnDoorWindow(server, player.m_20149_(), door, outsideFacing, insidePoint, returnPoint, door, insideDoor,
				false, LINK_TICKS);
		spawnDoorWindow(server, player.m_20149_(), insideDoor, Direction.NORTH, returnPoint, returnPoint, door,
				insideDoor, true, LINK_TICKS);
		setActiveLink(player, door, insideDoor, outsideFacing);
		player.getPersistentData().m_128379_(DISCOVERY_KEY, true);
		player.getPersistentData().m_128359_(DISCOVERY_DOOR_KEY, forbiddenDoorKey(server, door));
		markActiveRoom(server, player.m_20149_(), center, door, snapshot, true);
		portalBurst(server, Vec3.m_82539_(door).m_82520_(0.0D, 1.0D, 0.0D), outsideFacing);
		portalBurst(server, Vec3.m_82539_(insideDoor).m_82520_(0.0D, 1.0D, 0.0D), Direction.NORTH);
		server.m_5594_(null, door, SoundEvents.f_12288_, SoundSource.PLAYERS, 0.28F, 0.62F);
		server.m_5594_(null, door, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.22F, 0.48F);
		player.getPersistentData().m_128405_(PORTAL_CD_KEY, OPEN_COOLDOWN_TICKS);
		return true;
	}

	/**
	 * Drops one INCOMPLETE_GOSPEL item two blocks up and four blocks north of the center, tagged
	 * AuraForbiddenGospel in its persistent data.
	 */
	private static void spawnDiscoveryGospel(ServerLevel server, BlockPos center) {
		Vec3 point = Vec3.m_82512_(center.m_7918_(0, 2, -4));
		ItemEntity item = new ItemEntity(server, point.f_82479_, point.f_82480_, point.f_82481_,
				new ItemStack(AuraMonsterModItems.INCOMPLETE_GOSPEL.get()));
		item.m_32010_(20);
		item.m_149678_();
		item.getPersistentData().m_128379_("AuraForbiddenGospel", true);
		server.m_7967_(item);
	}

	/**
	 * Ends a visit. It reads the stored return point, facing and both doors, drops every visit
	 * key, sends the leaving transition, and teleports the player to the point safeExitPoint picks
	 * near the outside door. With clearLink set it also removes both markers, exits everyone still
	 * linked, clears the room and drops the link keys. With false it leaves the link standing.
	 */
	private static void exit(ServerPlayer player, BeatriceEntity beatrice, boolean clearLink) {
		Vec3 returnPoint = new Vec3(player.getPersistentData().m_128459_(RETURN_X_KEY),
				player.getPersistentData().m_128459_(RETURN_Y_KEY), player.getPersistentData().m_128459_(RETURN_Z_KEY));
		float yaw = player.getPersistentData().m_128457_(RETURN_YAW_KEY);
		float pitch = player.getPersistentData().m_128457_(RETURN_PITCH_KEY);
		BlockPos outsideDoor = new BlockPos(player.getPersistentData().m_128451_(DOOR_X_KEY),
				player.getPersistentData().m_128451_(DOOR_Y_KEY), player.getPersistentData().m_128451_(DOOR_Z_KEY));
		BlockPos insideDoor = new BlockPos(player.getPersistentData().m_128451_(INSIDE_DOOR_X_KEY),
				player.getPersistentData().m_128451_(INSIDE_DOOR_Y_KEY), player.getPersistentData().m_128451_(INSIDE_DOOR_Z_KEY));
		if (clearLink) {
			clearDoorWindow(player.m_284548_(), insideDoor);
		}
		// The return point may have become blocked, so safeExitPoint searches around the outside
		// door and can fall back to the spawn point.
		returnPoint = safeExitPoint(player.m_284548_(), returnPoint, outsideDoor);
		player.getPersistentData().m_128473_(INSIDE_KEY);
		player.getPersistentData().m_128473_(RETURN_X_KEY);
		player.getPersistentData().m_128473_(RETURN_Y_KEY);
		player.getPersistentData().m_128473_(RETURN_Z_KEY);
		player.getPersistentData().m_128473_(RETURN_YAW_KEY);
		player.getPersistentData().m_128473_(RETURN_PITCH_KEY);
		player.getPersistentData().m_128473_(DOOR_X_KEY);
		player.getPersistentData().m_128473_(DOOR_Y_KEY);
		player.getPersistentData().m_128473_(DOOR_Z_KEY);
		player.getPersistentData().m_128473_(INSIDE_DOOR_X_KEY);
		player.getPersistentData().m_128473_(INSIDE_DOOR_Y_KEY);
		player.getPersistentData().m_128473_(INSIDE_DOOR_Z_KEY);
		player.getPersistentData().m_128473_(AMBIENCE_CD_KEY);
		player.getPersistentData().m_128473_(OWNER_KEY);
		sendTransition(player, 16, false);
		teleport(player, returnPoint, yaw, pitch);
		// Set after the teleport so the player, who lands beside the outside door, cannot cross
		// its marker again at once.
		player.getPersistentData().m_128405_(PORTAL_CD_KEY, EJECT_COOLDOWN_TICKS);
		if (clearLink)
			clearDoorWindow(player.m_284548_(), outsideDoor);
		if (clearLink) {
			evacuateLinkedPlayers(player.m_284548_(), player.m_20149_(), outsideDoor, insideDoor);
			if (clearLibrary(player.m_284548_(), player, centerFromPocketDoor(insideDoor))) {
				clearPocketLocation(player);
			}
			clearActiveLink(player);
		}
		if (beatrice != null)
			moveBeatrice(beatrice, player);
		portalBurst(player.m_284548_(), returnPoint.m_82520_(0.0D, 0.85D, 0.0D), Direction.m_122364_(yaw));
		player.m_284548_().m_5594_(null, BlockPos.m_274446_(returnPoint), SoundEvents.f_12287_,
				SoundSource.PLAYERS, 0.22F, 0.78F);
	}

	/**
	 * On logout the visit is ended and the player's own link closed; closeActiveLink does nothing
	 * when no link is open. Any stored room is then put back and the player's markers removed, so
	 * nothing of theirs stays open while they are offline.
	 */
	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			if (player.getPersistentData().m_128471_(INSIDE_KEY)) {
				exit(player, findBeatrice(player), false);
			}
			closeActiveLink(player);
			recoverStoredPocket(player);
			clearOwnedDoorWindows(player.m_284548_(), player.m_20149_());
		}
	}

	/**
	 * On login, leftovers are cleaned up first. A player who logs in standing inside their own
	 * remembered room volume is then moved to the spawn point and the snapshot is restored.
	 */
	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			recoverPocketOnLogin(player);
			if (!player.getPersistentData().m_128471_(INSIDE_KEY) && isOwnedPocketBlock(player, player.m_20183_())) {
				BlockPos center = storedPocketCenter(player);
				Vec3 spawn = Vec3.m_82539_(player.m_284548_().m_220360_());
				teleport(player, safeExitPoint(player.m_284548_(), spawn, player.m_284548_().m_220360_()),
						player.m_146908_(), player.m_146909_());
				if (center != null && restoreSnapshot(player.m_284548_(), player.m_20149_(), center)) {
					clearPocketLocation(player);
				}
				clearPocketState(player);
			}
		}
	}

	/**
	 * Only a death counts. The original body's link is closed, and the new body has every visit
	 * and discovery key removed, so it starts outside any pocket.
	 */
	@SubscribeEvent
	public static void onPlayerClone(PlayerEvent.Clone event) {
		if (!event.isWasDeath())
			return;
		if (event.getOriginal() instanceof ServerPlayer player) {
			closeActiveLink(player);
		}
		clearPocketState(event.getEntity());
	}

	/**
	 * The protection verdict is taken before any link closes, because breaking a linked door
	 * closes its owner's link and clears the flags activePocketCenterContaining reads. Shell,
	 * pocket doors, landing blocks and every block of a discovery room are always protected. Other
	 * room blocks are protected only when editing is disabled. An allowed break inside a room
	 * schedules a content save.
	 */
	@SubscribeEvent
	public static void onBreakBlock(BlockEvent.BreakEvent event) {
		if (!(event.getLevel() instanceof ServerLevel server))
			return;
		BlockPos pocketCenter = activePocketCenterContaining(server, event.getPos());
		boolean discoveryPocket = activePocketDiscovery(server, pocketCenter);
		boolean protectedBeforeClose = isPocketShellBlock(server, event.getPos())
				|| isPocketControlledDoor(server, event.getPos())
				|| isPocketLandingReserve(server, event.getPos())
				|| discoveryPocket
				|| (AuraBalance.get("pocket.allow_block_editing") < 0.5D
						&& isPocketBlock(server, event.getPos()));
		// Breaking either half of a linked door closes the link even when the break itself is then
		// cancelled.
		BlockPos door = lowerDoorPos(server, event.getPos());
		if (door != null) {
			AuraVfxHolderEntity holder = doorWindow(server, door);
			if (holder != null) {
				closeHolderOwnerLink(server, holder.getPersistentData().m_128461_(OWNER_KEY), holder);
			}
		}
		if (protectedBeforeClose) {
			event.setCanceled(true);
		} else {
			schedulePocketContentSave(server, pocketCenter);
		}
	}

	/**
	 * Protects the room like onBreakBlock. It also records every door a player places where there
	 * was no door before, so forbidden.block_player_placed_doors can rule that door out later.
	 */
	@SubscribeEvent
	public static void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getLevel() instanceof ServerLevel server))
			return;
		BlockPos pocketCenter = activePocketCenterContaining(server, event.getPos());
		boolean discoveryPocket = activePocketDiscovery(server, pocketCenter);
		BlockPos placedDoor = lowerDoorPos(server, event.getPos());
		if (placedDoor != null && event.getEntity() instanceof Player && !event.getBlockSnapshot().getReplacedBlock()
				.m_204336_(BlockTags.f_13103_)) {
			// The key is built from the placed door's lower half.
			PocketDoorStorage.get(server.m_7654_()).markPlayerPlacedDoor(forbiddenDoorKey(server, placedDoor));
		}
		if (isPocketShellBlock(server, event.getPos())
				|| isPocketControlledDoor(server, event.getPos())
				|| isPocketLandingReserve(server, event.getPos())
				|| discoveryPocket
				|| (AuraBalance.get("pocket.allow_block_editing") < 0.5D
						&& isPocketBlock(server, event.getPos()))) {
			event.setCanceled(true);
		} else {
			schedulePocketContentSave(server, pocketCenter);
		}
	}

	/**
	 * Fluids are always stopped at the shell and the landing blocks, and anywhere in a room when
	 * pocket.allow_fluids is off. Door blocks and discovery rooms get no extra rule here.
	 */
	@SubscribeEvent
	public static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
		if (!(event.getLevel() instanceof ServerLevel server))
			return;
		BlockPos pocketCenter = activePocketCenterContaining(server, event.getPos());
		if (isPocketShellBlock(server, event.getPos())
				|| isPocketLandingReserve(server, event.getPos())
				|| (AuraBalance.get("pocket.allow_fluids") < 0.5D
						&& isPocketBlock(server, event.getPos()))) {
			event.setCanceled(true);
		} else {
			schedulePocketContentSave(server, pocketCenter);
		}
	}

	/**
	 * Removes room blocks from the explosion's block list and leaves outside blocks untouched.
	 * Shell, doors and landing blocks are always kept. Other room blocks fall only to an explosion
	 * that starts inside the same room and only with pocket.allow_explosions on, so a blast from
	 * outside or from another room breaks nothing inside.
	 */
	@SubscribeEvent
	public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
		if (!(event.getLevel() instanceof ServerLevel server))
			return;
		BlockPos origin = BlockPos.m_274446_(event.getExplosion().getPosition());
		BlockPos originPocket = activePocketCenterContaining(server, origin);
		event.getAffectedBlocks().removeIf(pos -> {
			BlockPos blockPocket = activePocketCenterContaining(server, pos);
			if (blockPocket == null)
				return false;
			if (isPocketShellBlock(server, pos)
					|| isPocketControlledDoor(server, pos)
					|| isPocketLandingReserve(server, pos))
				return true;
			if (originPocket != null && originPocket.equals(blockPocket))
				return AuraBalance.get("pocket.allow_explosions") < 0.5D;
			return true;
		});
	}

	/**
	 * Only server levels are handled. Pearls, boats and minecarts whose box, inflated by 4, meets
	 * a live room's bounds, themselves inflated by 4, are discarded and their joining cancelled.
	 * Mobs other than BeatriceEntity are refused inside a room volume when pocket.block_mob_spawns
	 * is on.
	 */
	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel server))
			return;
		Entity entity = event.getEntity();
		if (blockedPocketEntity(entity) && isPocketProtectedArea(server, entity.m_20191_().m_82400_(4.0D))) {
			entity.m_146870_();
			event.setCanceled(true);
			return;
		}
		if (entity instanceof Mob && !(entity instanceof BeatriceEntity)
				&& AuraBalance.get("pocket.block_mob_spawns") >= 0.5D
				&& isPocketBlock(server, entity.m_20183_())) {
			event.setCanceled(true);
		}
	}

	/**
	 * Cancels a pearl teleport that starts near a live pocket or whose target lies within a room's
	 * bounds inflated by 4 blocks.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onEnderPearlTeleport(EntityTeleportEvent.EnderPearl event) {
		if (!(event.getEntity().m_9236_() instanceof ServerLevel server))
			return;
		if (isPocketProtectedArea(server, event.getEntity().m_20191_().m_82400_(4.0D))
				|| isPocketProtectedPos(server, BlockPos.m_274561_(event.getTargetX(), event.getTargetY(), event.getTargetZ()))) {
			event.setCanceled(true);
		}
	}

	/**
	 * Applies the same rule as onEnderPearlTeleport to chorus fruit teleports.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onChorusFruitTeleport(EntityTeleportEvent.ChorusFruit event) {
		if (!(event.getEntity().m_9236_() instanceof ServerLevel server))
			return;
		if (isPocketProtectedArea(server, event.getEntity().m_20191_().m_82400_(4.0D))
				|| isPocketProtectedPos(server, BlockPos.m_274561_(event.getTargetX(), event.getTargetY(), event.getTargetZ()))) {
			event.setCanceled(true);
		}
	}

	/**
	 * Stops a portal from forming when its block, inflated by 4, meets a live room's bounds
	 * inflated by 4.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
		if (!(event.getLevel() instanceof ServerLevel server))
			return;
		if (isPocketProtectedArea(server, new AABB(event.getPos()).m_82400_(4.0D))) {
			event.setCanceled(true);
		}
	}

	/**
	 * Denies mob griefing for any entity whose box, inflated by 8, meets a live room's bounds
	 * inflated by 4.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onMobGriefing(EntityMobGriefingEvent event) {
		if (!(event.getEntity().m_9236_() instanceof ServerLevel server))
			return;
		if (isPocketProtectedArea(server, event.getEntity().m_20191_().m_82400_(8.0D))) {
			event.setResult(Event.Result.DENY);
		}
	}

	/**
	 * Login cleanup: ends any visit, closes any link, restores a room left at the remembered
	 * center and removes stale markers. The final clearActiveLink also drops link and discovery
	 * keys left behind with ACTIVE unset.
	 */
	private static void recoverPocketOnLogin(ServerPlayer player) {
		if (player == null)
			return;
		if (player.getPersistentData().m_128471_(INSIDE_KEY)) {
			exit(player, findBeatrice(player), false);
		}
		if (player.getPersistentData().m_128471_(ACTIVE_KEY)) {
			closeActiveLink(player);
		}
		recoverStoredPocket(player);
		clearOwnedDoorWindows(player.m_284548_(), player.m_20149_());
		clearActiveLink(player);
	}

	/**
	 * Does the same as recoverPocketOnLogin and also wipes visit state, so openLink and
	 * openForbiddenLink start from a player with no pocket of any kind.
	 */
	private static void recoverPocketBeforeOpen(ServerPlayer player) {
		if (player == null)
			return;
		if (player.getPersistentData().m_128471_(INSIDE_KEY)) {
			exit(player, findBeatrice(player), false);
		}
		if (player.getPersistentData().m_128471_(ACTIVE_KEY)) {
			closeActiveLink(player);
		}
		recoverStoredPocket(player);
		clearOwnedDoorWindows(player.m_284548_(), player.m_20149_());
		clearPocketState(player);
		clearActiveLink(player);
	}

	/**
	 * Handles a room left at the player's remembered center and returns true once the center is
	 * forgotten. Without a snapshot or a built room there is nothing to undo. A built room without
	 * a snapshot has its players sent to spawn and its whole shell volume emptied. With a
	 * snapshot, clearLibrary restores it unless a player still stands in the room; false then
	 * keeps the center for a later try.
	 */
	private static boolean recoverStoredPocket(ServerPlayer owner) {
		if (owner == null)
			return false;
		ServerLevel server = owner.m_284548_();
		BlockPos center = storedPocketCenter(owner);
		if (center == null)
			return false;
		// The room's chunks are loaded before its blocks are probed and changed.
		if (!pocketChunksLoaded(server, center)) {
			loadPocketChunks(server, center);
		}
		String ownerId = owner.m_20149_();
		boolean hasSnapshot = activeSnapshot(server, ownerId) != null || emergencySnapshot(server, center) != null;
		boolean generatedRoom = hasPocketFootprint(server, center);
		if (!hasSnapshot && !generatedRoom) {
			clearPocketLocation(owner);
			return true;
		}
		if (!hasSnapshot) {
			evacuatePlayersFromStoredPocket(server, owner, center);
			clearPocketEntities(server, center);
			clearPocketVolume(server, center);
			clearPocketLocation(owner);
			return true;
		}
		evacuatePlayersFromStoredPocket(server, owner, center);
		if (clearLibrary(server, owner, center)) {
			clearPocketLocation(owner);
			return true;
		}
		return false;
	}

	/**
	 * Every player in the level whose box meets the room bounds is sent to the spawn point, linked
	 * or not, with visit keys cleared and an ejection cooldown.
	 */
	private static void evacuatePlayersFromStoredPocket(ServerLevel server, ServerPlayer owner, BlockPos center) {
		if (server == null || owner == null || center == null)
			return;
		Vec3 spawn = Vec3.m_82539_(server.m_220360_());
		Vec3 exit = safeExitPoint(server, spawn, server.m_220360_());
		for (ServerPlayer other : server.m_6907_()) {
			if (!playerInPocketBounds(other, center))
				continue;
			clearPocketState(other);
			teleport(other, exit, other.m_146908_(), other.m_146909_());
			other.getPersistentData().m_128405_(PORTAL_CD_KEY, EJECT_COOLDOWN_TICKS);
		}
	}

	/**
	 * Scans every entity in the level, so markers are found anywhere and not only near a door.
	 */
	private static void clearOwnedDoorWindows(ServerLevel server, String owner) {
		if (server == null || owner == null || owner.isEmpty())
			return;
		for (Entity entity : server.m_8583_()) {
			if (entity instanceof AuraVfxHolderEntity holder && isPocketMarker(holder)
					&& owner.equals(holder.getPersistentData().m_128461_(OWNER_KEY))) {
				holder.m_146870_();
			}
		}
	}

	/**
	 * Applies the per-level removal to every level of the server.
	 */
	private static void clearOwnedDoorWindows(MinecraftServer server, String owner) {
		if (server == null || owner == null || owner.isEmpty())
			return;
		for (ServerLevel level : server.m_129785_()) {
			clearOwnedDoorWindows(level, owner);
		}
	}

	/**
	 * Probes five spots a built room has: two opposite shell corners for the shell block, the
	 * generated floor block at the center, the generated ceiling block above it, and a door at the
	 * pocket door position. Any one match is enough, so a partly broken room still counts as
	 * built.
	 */
	private static boolean hasPocketFootprint(ServerLevel server, BlockPos center) {
		if (server == null || center == null)
			return false;
		return server.m_8055_(center.m_7918_(-SHELL_X, SHELL_MIN_Y, -SHELL_Z)).m_60713_(Blocks.f_50752_)
				|| server.m_8055_(center.m_7918_(SHELL_X, SHELL_MIN_Y, SHELL_Z)).m_60713_(Blocks.f_50752_)
				|| server.m_8055_(center).m_60713_(Blocks.f_50745_)
				|| server.m_8055_(center.m_7918_(0, HEIGHT + 1, 0)).m_60713_(Blocks.f_50741_)
				|| server.m_8055_(pocketDoor(center)).m_204336_(BlockTags.f_13103_);
	}

	/**
	 * Builds a room in order. The 1522 shell positions (4410 minus the 2888 interior ones) come
	 * first. The template interior follows, or the generated one when the template cannot be used.
	 * A closed door is then placed if either half is missing, the door is opened, and the landing
	 * blocks are emptied so arriving players do not land inside a block.
	 */
	private static void buildLibrary(ServerLevel server, BlockPos center) {
		for (int x = -SHELL_X; x <= SHELL_X; x++) {
			for (int z = -SHELL_Z; z <= SHELL_Z; z++) {
				for (int y = SHELL_MIN_Y; y <= SHELL_MAX_Y; y++) {
					boolean shell = Math.abs(x) == SHELL_X || Math.abs(z) == SHELL_Z || y == SHELL_MIN_Y
							|| y == SHELL_MAX_Y;
					if (shell) {
						setPocketBlock(server, center.m_7918_(x, y, z), Blocks.f_50752_.m_49966_());
					}
				}
			}
		}

		if (!loadDefaultLibraryTemplate(server, center)) {
			buildGeneratedLibrary(server, center);
		}
		BlockPos door = pocketDoor(center);
		if (!server.m_8055_(door).m_204336_(BlockTags.f_13103_)
				|| !server.m_8055_(door.m_7494_()).m_204336_(BlockTags.f_13103_)) {
			placeDoor(server, door, Direction.SOUTH);
		}
		setDoorOpen(server, door, true);
		clearLandingReserve(server, center);
	}

	/**
	 * Lays the bundled template's blocks into the interior. It returns false when the resource is
	 * missing, has no non-empty block list, or any read or placement throws; buildLibrary then
	 * builds the generated room over whatever was already placed. Entries outside the interior, on
	 * the pocket door or on the landing blocks are skipped.
	 */
	private static boolean loadDefaultLibraryTemplate(ServerLevel server, BlockPos center) {
		try {
			Resource resource = server.m_7654_().m_177941_().m_213713_(DEFAULT_POCKET_LIBRARY).orElse(null);
			if (resource == null)
				return false;
			try (InputStream stream = resource.m_215507_()) {
				CompoundTag template = NbtIo.m_128939_(stream);
				if (!template.m_128425_(CONTENT_BLOCKS_KEY, 9))
					return false;
				ListTag blocks = template.m_128437_(CONTENT_BLOCKS_KEY, 10);
				if (blocks.isEmpty())
					return false;
				for (Tag tag : blocks) {
					if (!(tag instanceof CompoundTag entry))
						continue;
					short x = entry.m_128448_("x");
					short y = entry.m_128448_("y");
					short z = entry.m_128448_("z");
					if (!isPocketEditableOffset(x, y, z))
						continue;
					BlockPos pos = center.m_7918_(x, y, z);
					if (isControlledPocketDoor(pos, center) || isPocketLandingReserve(pos, center))
						continue;
					BlockState state = NbtUtils.m_247651_(server.m_9598_().m_255025_(Registries.f_256747_),
							entry.m_128469_("state"));
					setPocketBlock(server, pos, state);
					if (entry.m_128425_("be", 10)) {
						BlockEntity blockEntity = server.m_7702_(pos);
						if (blockEntity != null) {
							// Stored block entity data carries the template's own coordinates, so
							// x, y and z are replaced with the real position before loading.
							CompoundTag be = entry.m_128469_("be").m_6426_();
							be.m_128405_("x", pos.m_123341_());
							be.m_128405_("y", pos.m_123342_());
							be.m_128405_("z", pos.m_123343_());
							blockEntity.m_142466_(be);
							blockEntity.m_6596_();
						}
					}
				}
				return true;
			}
		} catch (IOException | RuntimeException ignored) {
			return false;
		}
	}

	/**
	 * Builds the generated room over x and z from -9 to 9 and y from 0 to 7. The floor is at y 0
	 * and the ceiling at y 7. Shelf walls stand at |x| or |z| equal to 9, with a three-wide,
	 * three-high opening at z 9 for the door, and air fills the rest. Shelf columns, a block group
	 * with stairs and a lectern, lights and a clear approach follow.
	 */
	private static void buildGeneratedLibrary(ServerLevel server, BlockPos center) {
		for (int x = -9; x <= 9; x++) {
			for (int z = -9; z <= 9; z++) {
				for (int y = 0; y <= HEIGHT + 1; y++) {
					BlockPos pos = center.m_7918_(x, y, z);
					boolean outerX = Math.abs(x) == 9;
					boolean outerZ = Math.abs(z) == 9;
					boolean floor = y == 0;
					boolean ceiling = y == HEIGHT + 1;
					if (floor) {
						setPocketBlock(server, pos, Blocks.f_50745_.m_49966_());
					} else if (ceiling) {
						setPocketBlock(server, pos, Blocks.f_50741_.m_49966_());
					} else if (libraryDoorOpening(x, y, z)) {
						setPocketBlock(server, pos, Blocks.f_50016_.m_49966_());
					} else if (!outerX && !outerZ) {
						setPocketBlock(server, pos, Blocks.f_50016_.m_49966_());
					} else {
						setPocketBlock(server, pos, wallState(x, y, z));
					}
				}
			}
		}

		// Shelf columns stand one block in from the east and west walls at z -6, -2, 2 and 6, and
		// in from the north wall at x -5, 0 and 5. On the south side x 0 is skipped, which keeps
		// the line from the door to the center open.
		for (int z = -6; z <= 6; z += 4) {
			shelfColumn(server, center.m_7918_(-8, 1, z), Direction.EAST);
			shelfColumn(server, center.m_7918_(8, 1, z), Direction.WEST);
		}
		for (int x = -5; x <= 5; x += 5) {
			shelfColumn(server, center.m_7918_(x, 1, -8), Direction.SOUTH);
			if (Math.abs(x) > 1) {
				shelfColumn(server, center.m_7918_(x, 1, 8), Direction.NORTH);
			}
		}
		// A 5 × 3 patch of one block at y 1 spanning x -2 to 2 and z -5 to -3. Stairs sit just
		// beyond both ends of its middle row, and a lectern replaces its middle block.
		for (int x = -2; x <= 2; x++) {
			for (int z = -5; z <= -3; z++) {
				setPocketBlock(server, center.m_7918_(x, 1, z), Blocks.f_50403_.m_49966_());
			}
		}
		setPocketBlock(server, center.m_7918_(-3, 1, -4),
				Blocks.f_50373_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.EAST));
		setPocketBlock(server, center.m_7918_(3, 1, -4),
				Blocks.f_50373_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.WEST));
		setPocketBlock(server, center.m_7918_(0, 1, -4),
				Blocks.f_50624_.m_49966_().m_61124_(LecternBlock.f_54465_, Direction.SOUTH));
		placeLibraryLights(server, center);
		clearDoorApproach(server, center);
	}

	/**
	 * Closes a room. It returns false, touching nothing, while any player is within the room
	 * bounds. Otherwise contents are saved for ordinary rooms, non-player entities are removed,
	 * and the snapshot is written back if one exists.
	 */
	private static boolean clearLibrary(ServerLevel server, ServerPlayer owner, BlockPos center) {
		if (center == null)
			return true;
		AABB room = new AABB(center.m_7918_(-SHELL_X, SHELL_MIN_Y, -SHELL_Z),
				center.m_7918_(SHELL_X + 1, SHELL_MAX_Y + 1, SHELL_Z + 1));
		if (!server.m_45976_(ServerPlayer.class, room).isEmpty())
			return false;
		String ownerId = owner == null ? null : owner.m_20149_();
		boolean discovery = owner != null && owner.getPersistentData().m_128471_(DISCOVERY_KEY);
		// A built room has its pocket door. Ground already restored (for example when the server
		// stopped) has none, and is neither saved as the room's contents nor cleared.
		boolean built = server.m_8055_(pocketDoor(center)).m_204336_(BlockTags.f_13103_);
		if (ownerId != null && !discovery && built) {
			savePocketContents(server, ownerId, center);
		}
		// Entities are removed after the save, so the saved contents still include them, and
		// before the blocks are restored.
		clearPocketEntities(server, center);
		if (restoreSnapshot(server, ownerId, center)) {
			return true;
		}
		// Without a snapshot, a room still built has its whole shell volume cleared block by block
		// and the owner's record removed.
		if (!built)
			return true;
		for (int x = -SHELL_X; x <= SHELL_X; x++) {
			for (int z = -SHELL_Z; z <= SHELL_Z; z++) {
				for (int y = SHELL_MIN_Y; y <= SHELL_MAX_Y; y++) {
					setPocketBlock(server, center.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
				}
			}
		}
		if (ownerId != null) {
			PocketDoorStorage.get(server.m_7654_()).clearActiveRoom(ownerId);
			flushPocketStorage(server);
		}
		return true;
	}

	private static void clearPocketVolume(ServerLevel server, BlockPos center) {
		for (int x = -SHELL_X; x <= SHELL_X; x++) {
			for (int z = -SHELL_Z; z <= SHELL_Z; z++) {
				for (int y = SHELL_MIN_Y; y <= SHELL_MAX_Y; y++) {
					setPocketBlock(server, center.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
				}
			}
		}
		clearPocketItemDrops(server, center);
	}

	/**
	 * Removes every non-player entity in the room bounds, markers and BeatriceEntity included.
	 */
	private static void clearPocketEntities(ServerLevel server, BlockPos center) {
		AABB room = pocketBounds(center);
		for (Entity entity : server.m_6443_(Entity.class, room,
				candidate -> !(candidate instanceof ServerPlayer))) {
			entity.m_146870_();
		}
	}

	/**
	 * Removes dropped items within the room bounds, such as those left by blocks that were
	 * replaced.
	 */
	private static void clearPocketItemDrops(ServerLevel server, BlockPos center) {
		for (ItemEntity item : server.m_45976_(ItemEntity.class, pocketBounds(center))) {
			item.m_146870_();
		}
	}

	/**
	 * Empties the two landing blocks. Any block entity there is removed before the block is
	 * emptied.
	 */
	private static void clearLandingReserve(ServerLevel server, BlockPos center) {
		if (server == null || center == null)
			return;
		for (BlockPos pos : landingReserve(center)) {
			BlockEntity blockEntity = server.m_7702_(pos);
			if (blockEntity != null) {
				server.m_46747_(pos);
			}
			if (!server.m_8055_(pos).m_60795_()) {
				setPocketBlock(server, pos, Blocks.f_50016_.m_49966_());
			}
		}
	}

	/**
	 * Sends everyone in the room bounds to the point safeExitPoint picks around the outside door
	 * and clears their visit state. Used when a stored record is restored and no link may exist.
	 */
	private static void evacuatePlayersFromActiveRoom(ServerLevel server, BlockPos center, BlockPos outsideDoor) {
		if (server == null || center == null || outsideDoor == null)
			return;
		Vec3 exit = safeExitPoint(server, Vec3.m_82539_(outsideDoor), outsideDoor);
		for (ServerPlayer other : server.m_6907_()) {
			if (!playerInPocketBounds(other, center))
				continue;
			clearPocketState(other);
			teleport(other, exit, other.m_146908_(), other.m_146909_());
			other.getPersistentData().m_128405_(PORTAL_CD_KEY, EJECT_COOLDOWN_TICKS);
		}
	}

	/**
	 * Records every block state in the shell volume as an offset plus state: 4410 entries in x, z,
	 * y order. Any block entity aborts with null, because the snapshot keeps no block entity data
	 * and such a block could not be put back whole.
	 */
	private static ListTag snapshotRoom(ServerLevel server, BlockPos center) {
		ListTag list = new ListTag();
		for (int x = -SHELL_X; x <= SHELL_X; x++) {
			for (int z = -SHELL_Z; z <= SHELL_Z; z++) {
				for (int y = SHELL_MIN_Y; y <= SHELL_MAX_Y; y++) {
					BlockPos pos = center.m_7918_(x, y, z);
					if (server.m_7702_(pos) != null) {
						return null;
					}
					CompoundTag entry = new CompoundTag();
					entry.m_128376_("x", (short) x);
					entry.m_128376_("y", (short) y);
					entry.m_128376_("z", (short) z);
					BlockState state = server.m_8055_(pos);
					entry.m_128365_("state", NbtUtils.m_129202_(state));
					list.add(entry);
				}
			}
		}
		return list;
	}

	/**
	 * Writes the owner's snapshot back, or the emergency snapshot keyed by this center when the
	 * owner has none; returns false when neither exists. On success both records are removed,
	 * loose items in the room are deleted and storage is flushed.
	 */
	private static boolean restoreSnapshot(ServerLevel server, String owner, BlockPos center) {
		ListTag list = activeSnapshot(server, owner);
		if (list == null) {
			list = emergencySnapshot(server, center);
		}
		if (list == null)
			return false;
		for (Tag tag : list) {
			if (!(tag instanceof CompoundTag entry))
				continue;
			BlockPos pos = center.m_7918_(entry.m_128448_("x"), entry.m_128448_("y"), entry.m_128448_("z"));
			BlockState state = NbtUtils.m_247651_(server.m_9598_().m_255025_(Registries.f_256747_),
					entry.m_128469_("state"));
			setPocketBlock(server, pos, state);
		}
		clearPocketItemDrops(server, center);
		PocketDoorStorage storage = PocketDoorStorage.get(server.m_7654_());
		if (owner != null && !owner.isEmpty()) {
			storage.clearActiveRoom(owner);
		}
		clearEmergencyRestore(server, center);
		flushPocketStorage(server);
		return true;
	}

	/**
	 * Restores every stored room. Owner records go first, and each also drops the emergency copy
	 * for its center. Leftover emergency records follow. Storage is flushed once at the end
	 * through the same call flushPocketStorage uses.
	 */
	private static void cleanupStoredActivePockets(MinecraftServer minecraftServer, boolean saveContents) {
		if (minecraftServer == null)
			return;
		PocketDoorStorage storage = PocketDoorStorage.get(minecraftServer);
		for (String owner : storage.activeOwners()) {
			restoreStoredPocketRecord(minecraftServer, storage, owner, null, storage.activeRoom(owner), saveContents);
		}
		cleanupStoredEmergencyPockets(minecraftServer, saveContents);
		minecraftServer.m_129783_().m_8895_().m_78151_();
	}

	/**
	 * Leftover emergency records are restored under the owner they name, so their contents can
	 * still be saved.
	 */
	private static void cleanupStoredEmergencyPockets(MinecraftServer minecraftServer, boolean saveContents) {
		if (minecraftServer == null)
			return;
		PocketDoorStorage storage = PocketDoorStorage.get(minecraftServer);
		for (String key : storage.emergencyKeys()) {
			CompoundTag active = storage.emergencyRoom(key);
			String owner = active.m_128461_(ACTIVE_OWNER_KEY);
			restoreStoredPocketRecord(minecraftServer, storage, owner, key, active, saveContents);
		}
	}

	/**
	 * Restores only this owner's records: the owner record, then any emergency records naming this
	 * owner. Each restored record adds one to the count.
	 */
	private static int cleanupStoredPocketOwner(MinecraftServer minecraftServer, String owner, boolean saveContents) {
		if (minecraftServer == null || owner == null || owner.isEmpty())
			return 0;
		PocketDoorStorage storage = PocketDoorStorage.get(minecraftServer);
		int count = 0;
		CompoundTag active = storage.activeRoom(owner);
		if (!active.m_128456_()
				&& restoreStoredPocketRecord(minecraftServer, storage, owner, null, active, saveContents)) {
			count++;
		}
		for (String key : storage.emergencyKeys()) {
			CompoundTag emergency = storage.emergencyRoom(key);
			if (!owner.equals(emergency.m_128461_(ACTIVE_OWNER_KEY)))
				continue;
			if (restoreStoredPocketRecord(minecraftServer, storage, owner, key, emergency, saveContents)) {
				count++;
			}
		}
		minecraftServer.m_129783_().m_8895_().m_78151_();
		return count;
	}

	/**
	 * Puts one stored room back. A record whose dimension no longer resolves is dropped without
	 * any block change and counts as not restored. Otherwise the room's chunks and the outside
	 * door's chunk are loaded, the outside door is shut and players are evacuated. Contents are
	 * saved for ordinary rooms, entities removed and the snapshot written back, and then both
	 * records are cleared.
	 */
	private static boolean restoreStoredPocketRecord(MinecraftServer minecraftServer, PocketDoorStorage storage,
			String owner, String emergencyKey, CompoundTag active, boolean saveContents) {
		if (minecraftServer == null || storage == null || active == null || active.m_128456_()) {
			return false;
		}
		ServerLevel server = levelFor(minecraftServer, active.m_128461_(ACTIVE_DIM_KEY));
		if (server == null) {
			if (owner != null && !owner.isEmpty()) {
				storage.clearActiveRoom(owner);
			}
			if (emergencyKey != null && !emergencyKey.isEmpty()) {
				storage.clearEmergencyRoom(emergencyKey);
			}
			return false;
		}
		BlockPos center = new BlockPos(active.m_128451_(ACTIVE_CENTER_X_KEY), active.m_128451_(ACTIVE_CENTER_Y_KEY),
				active.m_128451_(ACTIVE_CENTER_Z_KEY));
		loadPocketChunks(server, center);
		BlockPos outsideDoor = new BlockPos(active.m_128451_(ACTIVE_OUT_X_STORAGE_KEY),
				active.m_128451_(ACTIVE_OUT_Y_STORAGE_KEY), active.m_128451_(ACTIVE_OUT_Z_STORAGE_KEY));
		// Shifting by 4 turns a block coordinate into a chunk coordinate; x -37 becomes chunk -3.
		server.m_6325_(outsideDoor.m_123341_() >> 4, outsideDoor.m_123343_() >> 4);
		// The outside door is shut because onRightClickBlock never turns an open, unlinked door
		// into an entrance.
		setDoorOpen(server, outsideDoor, false);
		evacuatePlayersFromActiveRoom(server, center, outsideDoor);
		// Discovery rooms are never saved, so a forbidden library cannot replace the owner's
		// stored contents.
		if (saveContents && owner != null && !owner.isEmpty() && !active.m_128471_(ACTIVE_DISCOVERY_KEY)) {
			savePocketContents(server, owner, center);
		}
		clearPocketEntities(server, center);
		restoreSnapshotFromTag(server, active.m_128437_(ACTIVE_SNAPSHOT_KEY, 10), center);
		if (emergencyKey != null && !emergencyKey.isEmpty()) {
			storage.clearEmergencyRoom(emergencyKey);
		} else {
			clearEmergencyRestore(server, center);
		}
		if (owner != null && !owner.isEmpty()) {
			storage.clearActiveRoom(owner);
		}
		return true;
	}

	/**
	 * Turns a dimension id string into a loaded level. Text that does not parse, or a dimension
	 * the server lacks, yields null.
	 */
	private static ServerLevel levelFor(MinecraftServer minecraftServer, String dimension) {
		ResourceLocation id = ResourceLocation.m_135820_(dimension);
		if (id == null)
			return null;
		return minecraftServer.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
	}

	private static void markActiveRoom(ServerLevel server, String owner, BlockPos center, BlockPos outsideDoor,
			ListTag snapshot) {
		markActiveRoom(server, owner, center, outsideDoor, snapshot, false);
	}

	/**
	 * Saves the room record twice, under the owner and under emergencyKey, and flushes at once.
	 * The copy under the center lets restoreSnapshot and recoverStoredPocket find and restore the
	 * room even when the owner record is gone.
	 */
	private static void markActiveRoom(ServerLevel server, String owner, BlockPos center, BlockPos outsideDoor,
			ListTag snapshot, boolean discovery) {
		if (owner == null || owner.isEmpty() || server == null || center == null || snapshot == null)
			return;
		CompoundTag active = new CompoundTag();
		active.m_128359_(ACTIVE_OWNER_KEY, owner);
		active.m_128359_(ACTIVE_DIM_KEY, server.m_46472_().m_135782_().toString());
		active.m_128405_(ACTIVE_CENTER_X_KEY, center.m_123341_());
		active.m_128405_(ACTIVE_CENTER_Y_KEY, center.m_123342_());
		active.m_128405_(ACTIVE_CENTER_Z_KEY, center.m_123343_());
		active.m_128405_(ACTIVE_OUT_X_STORAGE_KEY, outsideDoor.m_123341_());
		active.m_128405_(ACTIVE_OUT_Y_STORAGE_KEY, outsideDoor.m_123342_());
		active.m_128405_(ACTIVE_OUT_Z_STORAGE_KEY, outsideDoor.m_123343_());
		active.m_128365_(ACTIVE_SNAPSHOT_KEY, snapshot.m_6426_());
		active.m_128379_(ACTIVE_DISCOVERY_KEY, discovery);
		PocketDoorStorage storage = PocketDoorStorage.get(server.m_7654_());
		storage.setActiveRoom(owner, active);
		storage.setEmergencyRoom(emergencyKey(server, center), active);
		flushPocketStorage(server);
	}

	/**
	 * Returns the owner's stored snapshot, or null when the record holds no snapshot list.
	 */
	private static ListTag activeSnapshot(ServerLevel server, String owner) {
		if (server == null || owner == null || owner.isEmpty())
			return null;
		CompoundTag active = PocketDoorStorage.get(server.m_7654_()).activeRoom(owner);
		return active.m_128425_(ACTIVE_SNAPSHOT_KEY, 9)
				? active.m_128437_(ACTIVE_SNAPSHOT_KEY, 10)
				: null;
	}

	/**
	 * Returns the snapshot stored under this center's emergency key, or null when there is none.
	 */
	private static ListTag emergencySnapshot(ServerLevel server, BlockPos center) {
		if (server == null || center == null)
			return null;
		CompoundTag active = PocketDoorStorage.get(server.m_7654_()).emergencyRoom(emergencyKey(server, center));
		return active.m_128425_(ACTIVE_SNAPSHOT_KEY, 9)
				? active.m_128437_(ACTIVE_SNAPSHOT_KEY, 10)
				: null;
	}

	private static void clearEmergencyRestore(ServerLevel server, BlockPos center) {
		if (server == null || center == null)
			return;
		PocketDoorStorage.get(server.m_7654_()).clearEmergencyRoom(emergencyKey(server, center));
	}

	/**
	 * Key of the form dimension|x|y|z of the center, for example
	 * minecraft:overworld|4104|-63|-2040.
	 */
	private static String emergencyKey(ServerLevel server, BlockPos center) {
		return server.m_46472_().m_135782_() + "|" + center.m_123341_() + "|" + center.m_123342_() + "|"
				+ center.m_123343_();
	}

	/**
	 * Writes a stored snapshot's block states back at the given center, then removes the item
	 * drops the swap left in the room.
	 */
	private static void restoreSnapshotFromTag(ServerLevel server, ListTag list, BlockPos center) {
		if (server == null || list == null || center == null)
			return;
		for (Tag tag : list) {
			if (!(tag instanceof CompoundTag entry))
				continue;
			BlockPos pos = center.m_7918_(entry.m_128448_("x"), entry.m_128448_("y"), entry.m_128448_("z"));
			BlockState state = NbtUtils.m_247651_(server.m_9598_().m_255025_(Registries.f_256747_),
					entry.m_128469_("state"));
			setPocketBlock(server, pos, state);
		}
		clearPocketItemDrops(server, center);
	}

	/**
	 * Refills a new room with the owner's saved contents when pocket.mobile_base is on. Offsets
	 * are relative to the center, so a room built elsewhere gets the same layout. The template's
	 * filters apply here too. The landing blocks are emptied again afterwards, and saved entities
	 * are spawned last.
	 */
	private static void loadPocketContents(ServerLevel server, String owner, BlockPos center) {
		if (AuraBalance.get("pocket.mobile_base") < 0.5D)
			return;
		if (server == null || owner == null || center == null)
			return;
		CompoundTag content = PocketDoorStorage.get(server.m_7654_()).content(owner);
		if (!content.m_128425_(CONTENT_BLOCKS_KEY, 9))
			return;
		ListTag blocks = content.m_128437_(CONTENT_BLOCKS_KEY, 10);
		for (Tag tag : blocks) {
			if (!(tag instanceof CompoundTag entry))
				continue;
			BlockPos pos = center.m_7918_(entry.m_128448_("x"), entry.m_128448_("y"), entry.m_128448_("z"));
			if (!isPocketEditableOffset(entry.m_128448_("x"), entry.m_128448_("y"), entry.m_128448_("z")))
				continue;
			if (isControlledPocketDoor(pos, center) || isPocketLandingReserve(pos, center))
				continue;
			BlockState state = NbtUtils.m_247651_(server.m_9598_().m_255025_(Registries.f_256747_),
					entry.m_128469_("state"));
			setPocketBlock(server, pos, state);
			if (entry.m_128425_("be", 10)) {
				BlockEntity blockEntity = server.m_7702_(pos);
				if (blockEntity != null) {
					CompoundTag be = entry.m_128469_("be").m_6426_();
					be.m_128405_("x", pos.m_123341_());
					be.m_128405_("y", pos.m_123342_());
					be.m_128405_("z", pos.m_123343_());
					blockEntity.m_142466_(be);
					blockEntity.m_6596_();
				}
			}
		}
		clearLandingReserve(server, center);
		loadPocketEntities(server, content, center);
	}

	/**
	 * Records the interior as offsets and states: 2888 positions minus the two door blocks and the
	 * two landing blocks, capped at pocket.max_saved_blocks entries. Block entity data is kept
	 * only when it fits both the per-entry limit and the running total, measured with
	 * estimatedNbtSize. An entry over a limit keeps its state without its data. The result
	 * replaces the owner's stored contents without a flush.
	 */
	private static void savePocketContents(ServerLevel server, String owner, BlockPos center) {
		if (AuraBalance.get("pocket.mobile_base") < 0.5D)
			return;
		if (server == null || owner == null || owner.isEmpty() || center == null)
			return;
		ListTag blocks = new ListTag();
		int maxBlocks = Math.max(1, AuraBalance.getInt("pocket.max_saved_blocks"));
		int maxBlockEntityNbt = Math.max(0, AuraBalance.getInt("pocket.max_block_entity_nbt"));
		int maxTotalNbt = Math.max(0, AuraBalance.getInt("pocket.max_total_nbt"));
		int totalNbt = 0;
		for (int x = -SHELL_X + 1; x <= SHELL_X - 1; x++) {
			for (int z = -SHELL_Z + 1; z <= SHELL_Z - 1; z++) {
				// The block cap sits in the inner loop's condition, so once it is reached every
				// remaining column is skipped at once while the outer loops still run.
				for (int y = SHELL_MIN_Y + 1; y <= SHELL_MAX_Y - 1 && blocks.size() < maxBlocks; y++) {
					BlockPos pos = center.m_7918_(x, y, z);
					if (isControlledPocketDoor(pos, center) || isPocketLandingReserve(pos, center))
						continue;
					CompoundTag entry = new CompoundTag();
					entry.m_128376_("x", (short) x);
					entry.m_128376_("y", (short) y);
					entry.m_128376_("z", (short) z);
					entry.m_128365_("state", NbtUtils.m_129202_(server.m_8055_(pos)));
					BlockEntity blockEntity = server.m_7702_(pos);
					if (blockEntity != null && maxBlockEntityNbt > 0 && maxTotalNbt > 0) {
						CompoundTag be = blockEntity.m_187480_();
						int size = estimatedNbtSize(be);
						if (size <= maxBlockEntityNbt && totalNbt + size <= maxTotalNbt) {
							entry.m_128365_("be", be);
							totalNbt += size;
						}
					}
					blocks.add(entry);
				}
			}
		}
		CompoundTag content = new CompoundTag();
		content.m_128365_(CONTENT_BLOCKS_KEY, blocks);
		content.m_128405_("blockEntityNbtSize", totalNbt);
		savePocketEntities(server, center, content);
		PocketDoorStorage.get(server.m_7654_()).setContent(owner, content);
	}

	/**
	 * Two ticks later the owner is looked up again, so a room whose link has closed by then is not
	 * saved, and the change that fired the event is part of what is read. Discovery rooms are
	 * skipped.
	 */
	private static void schedulePocketContentSave(ServerLevel server, BlockPos center) {
		if (server == null || center == null || AuraBalance.get("pocket.mobile_base") < 0.5D)
			return;
		if (activePocketDiscovery(server, center))
			return;
		AuraMonsterMod.queueServerWork(2, () -> {
			String owner = activePocketOwner(server, center);
			if (owner == null || owner.isEmpty())
				return;
			savePocketContents(server, owner, center);
			if (AuraBalance.get("pocket.flush_autosaves") >= 0.5D) {
				flushPocketStorage(server);
			}
		});
	}

	/**
	 * Finds the owner of the room at this center. Online players in this level are checked first:
	 * an owner whose inside door maps here, or a visitor, whose OWNER_KEY is returned. Stored
	 * owner records matching dimension and center follow. Null when nothing matches.
	 */
	private static String activePocketOwner(ServerLevel server, BlockPos center) {
		if (server == null || center == null)
			return null;
		for (ServerPlayer player : server.m_6907_()) {
			if (player.getPersistentData().m_128471_(ACTIVE_KEY)) {
				BlockPos insideDoor = new BlockPos(player.getPersistentData().m_128451_(ACTIVE_IN_X_KEY),
						player.getPersistentData().m_128451_(ACTIVE_IN_Y_KEY),
						player.getPersistentData().m_128451_(ACTIVE_IN_Z_KEY));
				if (center.equals(centerFromPocketDoor(insideDoor)))
					return player.m_20149_();
			}
			if (player.getPersistentData().m_128471_(INSIDE_KEY)) {
				BlockPos insideDoor = new BlockPos(player.getPersistentData().m_128451_(INSIDE_DOOR_X_KEY),
						player.getPersistentData().m_128451_(INSIDE_DOOR_Y_KEY),
						player.getPersistentData().m_128451_(INSIDE_DOOR_Z_KEY));
				if (center.equals(centerFromPocketDoor(insideDoor)))
					return player.getPersistentData().m_128461_(OWNER_KEY);
			}
		}
		PocketDoorStorage storage = PocketDoorStorage.get(server.m_7654_());
		String dimension = server.m_46472_().m_135782_().toString();
		for (String owner : storage.activeOwners()) {
			CompoundTag active = storage.activeRoom(owner);
			if (!dimension.equals(active.m_128461_(ACTIVE_DIM_KEY))
					|| center.m_123341_() != active.m_128451_(ACTIVE_CENTER_X_KEY)
					|| center.m_123342_() != active.m_128451_(ACTIVE_CENTER_Y_KEY)
					|| center.m_123343_() != active.m_128451_(ACTIVE_CENTER_Z_KEY)) {
				continue;
			}
			return owner;
		}
		return null;
	}

	/**
	 * True when the owner is online with the discovery flag, or the owner's stored record carries
	 * it.
	 */
	private static boolean activePocketDiscovery(ServerLevel server, BlockPos center) {
		String owner = activePocketOwner(server, center);
		if (owner == null || owner.isEmpty())
			return false;
		for (ServerPlayer player : server.m_6907_()) {
			if (owner.equals(player.m_20149_())
					&& player.getPersistentData().m_128471_(DISCOVERY_KEY)) {
				return true;
			}
		}
		PocketDoorStorage storage = PocketDoorStorage.get(server.m_7654_());
		CompoundTag active = storage.activeRoom(owner);
		return active.m_128471_(ACTIVE_DISCOVERY_KEY);
	}

	/**
	 * Spawns saved entities at the new center. The saved offset replaces the stored position.
	 * Players, BeatriceEntity and markers are refused by returning null from the loader's
	 * callback, and every other entity is added to the level.
	 */
	private static void loadPocketEntities(ServerLevel server, CompoundTag content, BlockPos center) {
		if (AuraBalance.get("pocket.persist_entities") < 0.5D)
			return;
		if (server == null || content == null || center == null)
			return;
		if (!content.m_128425_(CONTENT_ENTITIES_KEY, 9))
			return;
		ListTag entities = content.m_128437_(CONTENT_ENTITIES_KEY, 10);
		for (Tag tag : entities) {
			if (!(tag instanceof CompoundTag entry) || !entry.m_128425_("entity", 10))
				continue;
			CompoundTag entityTag = entry.m_128469_("entity").m_6426_();
			double x = center.m_123341_() + entry.m_128459_("x");
			double y = center.m_123342_() + entry.m_128459_("y");
			double z = center.m_123343_() + entry.m_128459_("z");
			entityTag.m_128365_("Pos", positionTag(x, y, z));
			EntityType.m_20645_(entityTag, server, spawned -> {
				spawned.m_7678_(x, y, z, spawned.m_146908_(), spawned.m_146909_());
				if (spawned instanceof ServerPlayer || spawned instanceof BeatriceEntity
						|| spawned instanceof AuraVfxHolderEntity) {
					return null;
				}
				server.m_7967_(spawned);
				return spawned;
			});
		}
	}

	/**
	 * Saves up to pocket.max_saved_entities entities from the interior bounds, skipping players,
	 * BeatriceEntity and markers. Any limit at zero or below saves nothing. An entity for which
	 * m_20086_ returns false, or whose tag breaks a size limit, is skipped and the scan goes on.
	 */
	private static void savePocketEntities(ServerLevel server, BlockPos center, CompoundTag content) {
		if (AuraBalance.get("pocket.persist_entities") < 0.5D)
			return;
		if (server == null || center == null || content == null)
			return;
		int maxEntities = Math.max(0, AuraBalance.getInt("pocket.max_saved_entities"));
		int maxEntityNbt = Math.max(0, AuraBalance.getInt("pocket.max_entity_nbt"));
		int maxTotalEntityNbt = Math.max(0, AuraBalance.getInt("pocket.max_total_entity_nbt"));
		if (maxEntities <= 0 || maxEntityNbt <= 0 || maxTotalEntityNbt <= 0)
			return;
		ListTag entities = new ListTag();
		int totalNbt = 0;
		AABB room = pocketInteriorBounds(center);
		for (Entity entity : server.m_6443_(Entity.class, room,
				BeakoPocketDoorProcedure::saveablePocketEntity)) {
			if (entities.size() >= maxEntities)
				break;
			CompoundTag entityTag = new CompoundTag();
			if (!entity.m_20086_(entityTag))
				continue;
			// The saved tag drops its UUID, so a reloaded entity keeps the one it was created
			// with.
			entityTag.m_128473_("UUID");
			int size = estimatedNbtSize(entityTag);
			if (size > maxEntityNbt || totalNbt + size > maxTotalEntityNbt)
				continue;
			CompoundTag entry = new CompoundTag();
			entry.m_128347_("x", entity.m_20185_() - center.m_123341_());
			entry.m_128347_("y", entity.m_20186_() - center.m_123342_());
			entry.m_128347_("z", entity.m_20189_() - center.m_123343_());
			entry.m_128365_("entity", entityTag);
			entities.add(entry);
			totalNbt += size;
		}
		content.m_128365_(CONTENT_ENTITIES_KEY, entities);
		content.m_128405_("entityNbtSize", totalNbt);
	}

	private static boolean saveablePocketEntity(Entity entity) {
		return entity != null && !(entity instanceof ServerPlayer)
				&& !(entity instanceof BeatriceEntity)
				&& !(entity instanceof AuraVfxHolderEntity);
	}

	private static ListTag positionTag(double x, double y, double z) {
		ListTag list = new ListTag();
		list.add(DoubleTag.m_128500_(x));
		list.add(DoubleTag.m_128500_(y));
		list.add(DoubleTag.m_128500_(z));
		return list;
	}

	/**
	 * Measures size as the length of the tag's text form, not its encoded byte size; the
	 * AuraBalance limits are compared against this number.
	 */
	private static int estimatedNbtSize(CompoundTag tag) {
		return tag == null ? 0 : String.valueOf(tag).length();
	}

	/**
	 * Flushes stored data right away; called after each record change that must be on disk before
	 * anything else happens.
	 */
	private static void flushPocketStorage(ServerLevel server) {
		if (server != null) {
			server.m_7654_().m_129783_().m_8895_().m_78151_();
		}
	}

	/**
	 * Wall blocks at y 1 to 4 on the outer ring become shelves facing the center, using the
	 * chiseled kind wherever |x + z + y| is a multiple of 5; x -9, z 3, y 1 sums to -5, so it is
	 * chiseled. Other wall heights use the generated floor block.
	 */
	private static BlockState wallState(int x, int y, int z) {
		if (y >= 1 && y <= 4 && (Math.abs(x) > 7 || Math.abs(z) > 7)) {
			return shelfState(facingTowardCenter(x, z), Math.abs(x + z + y) % 5 == 0);
		}
		return Blocks.f_50745_.m_49966_();
	}

	/**
	 * Takes the block chosen by chiseled and sets its facing only if that block has the horizontal
	 * facing property.
	 */
	private static BlockState shelfState(Direction facing, boolean chiseled) {
		BlockState state = (chiseled ? Blocks.f_244299_ : Blocks.f_50078_).m_49966_();
		return state.m_61138_(HorizontalDirectionalBlock.f_54117_)
				? state.m_61124_(HorizontalDirectionalBlock.f_54117_, facing)
				: state;
	}

	/**
	 * The larger of |x| and |z| picks the wall, and a tie goes to x. For x -9, z 3 the result is
	 * EAST.
	 */
	private static Direction facingTowardCenter(int x, int z) {
		if (Math.abs(x) >= Math.abs(z)) {
			return x < 0 ? Direction.EAST : Direction.WEST;
		}
		return z < 0 ? Direction.SOUTH : Direction.NORTH;
	}

	/**
	 * Builds a column four blocks high whose top block is the chiseled kind.
	 */
	private static void shelfColumn(ServerLevel server, BlockPos base, Direction facing) {
		for (int y = 0; y < 4; y++) {
			setPocketBlock(server, base.m_6630_(y), shelfState(facing, y == 3));
		}
	}

	/**
	 * Empties x -1 to 1, y 1 to 3 and z 7 to 9: the door opening and the two rows in front of it.
	 */
	private static void clearDoorApproach(ServerLevel server, BlockPos center) {
		for (int x = -1; x <= 1; x++) {
			for (int z = 7; z <= 9; z++) {
				for (int y = 1; y <= 3; y++) {
					setPocketBlock(server, center.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
				}
			}
		}
	}

	private static boolean libraryDoorOpening(int x, int y, int z) {
		return z == 9 && Math.abs(x) <= 1 && y >= 1 && y <= 3;
	}

	/**
	 * Places ceiling lights at y 6 on a grid where x and z each take -7, -4, -1, 2 and 5 (25
	 * blocks at level 15). Mid-height lights at y 3 sit where x and z each take -6, 0 and 6 (9
	 * blocks at level 12). One more bright light goes near the center of the ceiling and one light
	 * in front of the door.
	 */
	private static void placeLibraryLights(ServerLevel server, BlockPos center) {
		BlockState light = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 12);
		BlockState bright = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15);
		for (int x = -7; x <= 7; x += 3) {
			for (int z = -7; z <= 7; z += 3) {
				setPocketBlock(server, center.m_7918_(x, HEIGHT, z), bright);
			}
		}
		for (int x = -6; x <= 6; x += 6) {
			for (int z = -6; z <= 6; z += 6) {
				setPocketBlock(server, center.m_7918_(x, 3, z), light);
			}
		}
		setPocketBlock(server, center.m_7918_(0, HEIGHT, -1), bright);
		setPocketBlock(server, center.m_7918_(0, 3, 7), light);
	}

	/**
	 * Places both halves closed and facing the given way; callers open the door afterwards with
	 * setDoorOpen.
	 */
	private static void placeDoor(ServerLevel server, BlockPos lower, Direction facing) {
		BlockState lowerState = Blocks.f_50488_.m_49966_().m_61124_(DoorBlock.f_52726_, facing)
				.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER).m_61124_(DoorBlock.f_52727_, false);
		BlockState upperState = lowerState.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER);
		setPocketBlock(server, lower, lowerState);
		setPocketBlock(server, lower.m_7494_(), upperState);
	}

	/**
	 * Every block write in this class goes through here. When the block type changes, an existing
	 * block entity is removed before the new state is set.
	 */
	private static void setPocketBlock(ServerLevel server, BlockPos pos, BlockState state) {
		if (!server.m_8055_(pos).m_60713_(state.m_60734_()) && server.m_7702_(pos) != null) {
			server.m_46747_(pos);
		}
		server.m_7731_(pos, state, POCKET_UPDATE);
	}

	/**
	 * Returns the remembered center if it still passes pocketRejectReason; otherwise the center is
	 * forgotten and a new one is searched for and stored on the player. Null when no site is
	 * found.
	 */
	private static BlockPos pocketCenter(ServerLevel server, ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		if (data.m_128441_(CENTER_X_KEY) && data.m_128441_(CENTER_Y_KEY) && data.m_128441_(CENTER_Z_KEY)) {
			BlockPos center = new BlockPos(data.m_128451_(CENTER_X_KEY), data.m_128451_(CENTER_Y_KEY),
					data.m_128451_(CENTER_Z_KEY));
			String reason = pocketRejectReason(server, player, center);
			if (reason == null)
				return center;
			clearPocketLocation(player);
		}
		BlockPos center = findPocketCenter(server, player);
		if (center == null)
			return null;
		data.m_128405_(CENTER_X_KEY, center.m_123341_());
		data.m_128405_(CENTER_Y_KEY, center.m_123342_());
		data.m_128405_(CENTER_Z_KEY, center.m_123343_());
		return center;
	}

	/**
	 * Prefers a site in already loaded chunks near the player, and otherwise tries random sites
	 * far away. Random candidates that touch any loaded chunk are skipped. With a single floor
	 * level, the budget of 72 attempts allows at most 72 drawn candidates.
	 */
	private static BlockPos findPocketCenter(ServerLevel server, ServerPlayer player) {
		BlockPos loaded = findLoadedPocketCenter(server, player);
		if (loaded != null)
			return loaded;
		PocketSearchBounds bounds = pocketSearchBounds(server, player.m_20183_());
		if (bounds == null)
			return null;
		int[] yLevels = pocketFloorCandidates(server);
		Random random = new Random(pocketSearchSeed(server, player));
		int attempts = 0;
		for (int index = 0; index < MAX_POCKET_CANDIDATES; index++) {
			for (int y : yLevels) {
				if (++attempts > MAX_POCKET_CANDIDATES)
					return null;
				BlockPos center = pocketCenterCandidate(bounds, player.m_20183_(), y, random);
				if (center == null || pocketChunksAnyLoaded(server, center))
					continue;
				String reason = pocketRejectReason(server, player, center);
				if (reason == null) {
					return center;
				}
			}
		}
		return null;
	}

	/**
	 * Scans square rings of chunks from 9 chunks out down to 2, outermost first, skipping the
	 * player's own chunk and its neighbours. A ring at radius r has 8r chunks, so up to 352 chunks
	 * with 9 offsets each, 3168 candidates, are tried. A candidate is skipped unless all of its
	 * room chunks are loaded.
	 */
	private static BlockPos findLoadedPocketCenter(ServerLevel server, ServerPlayer player) {
		int maxRadius = Math.max(1, LOCAL_CHUNK_RADIUS_LIMIT);
		ChunkPos origin = player.m_146902_();
		int[] yLevels = pocketFloorCandidates(server);
		for (int radius = maxRadius; radius >= 2; radius--) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (Math.max(Math.abs(dx), Math.abs(dz)) != radius)
						continue;
					int chunkX = origin.f_45578_ + dx;
					int chunkZ = origin.f_45579_ + dz;
					if (!server.m_7232_(chunkX, chunkZ))
						continue;
					for (int[] offset : CHUNK_CENTER_OFFSETS) {
						int x = (chunkX << 4) + offset[0];
						int z = (chunkZ << 4) + offset[1];
						for (int y : yLevels) {
							BlockPos center = new BlockPos(x, y, z);
							if (!pocketChunksLoaded(server, center))
								continue;
							String reason = pocketRejectReason(server, player, center);
							if (reason == null)
								return center;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds the seed from the player's UUID halves, one rotated by 21 bits, xored with the
	 * level's m_46467_ value, so the same player draws a different sequence whenever that value
	 * differs.
	 */
	private static long pocketSearchSeed(ServerLevel server, ServerPlayer player) {
		UUID id = player.m_20148_();
		return id.getMostSignificantBits() ^ Long.rotateLeft(id.getLeastSignificantBits(), 21) ^ server.m_46467_();
	}

	/**
	 * Draws up to 32 points. The first 24 use a random angle and a radius from minDistance upward
	 * by up to max(128, 4096 - minDistance); with minDistance 2048, radii fall between 2048 and
	 * 4096. The last 8 pick x and z anywhere in the bounds. A point outside the bounds is redrawn.
	 * A kept point is moved to its chunk's center column and must still be far enough after the
	 * move.
	 */
	private static BlockPos pocketCenterCandidate(PocketSearchBounds bounds, BlockPos origin, int y, Random random) {
		for (int tries = 0; tries < 32; tries++) {
			int x;
			int z;
			if (tries < 24) {
				double angle = random.nextDouble() * Math.PI * 2.0D;
				double radius = bounds.minDistance + random.nextDouble()
						* Math.max(128.0D, MAX_POCKET_DISTANCE_BLOCKS - bounds.minDistance);
				x = Mth.m_14107_(origin.m_123341_() + Math.cos(angle) * radius);
				z = Mth.m_14107_(origin.m_123343_() + Math.sin(angle) * radius);
			} else {
				x = bounds.randomX(random);
				z = bounds.randomZ(random);
			}
			if (!bounds.inside(x, z))
				continue;
			x = bounds.alignX(x);
			z = bounds.alignZ(z);
			if (!bounds.farEnough(origin, x, z))
				continue;
			return new BlockPos(x, y, z);
		}
		return null;
	}

	/**
	 * Bounds are the world border pulled in by the shell half-width plus 64 blocks of padding. The
	 * minimum distance starts as the farthest corner distance minus the padding, capped at 2048. A
	 * border at ±1000 with the player at 0,0 gives bounds ±926, farthest corner 1309 and minimum
	 * 1245. A border at ±200 gives ±126, corner 178, and a minimum of 114 raised to max(96, 89) =
	 * 96.
	 */
	private static PocketSearchBounds pocketSearchBounds(ServerLevel server, BlockPos origin) {
		int minX = Mth.m_14165_(server.m_6857_().m_61955_()) + SHELL_X + EDGE_POCKET_PADDING_BLOCKS;
		int maxX = Mth.m_14107_(server.m_6857_().m_61957_()) - SHELL_X - EDGE_POCKET_PADDING_BLOCKS;
		int minZ = Mth.m_14165_(server.m_6857_().m_61956_()) + SHELL_Z + EDGE_POCKET_PADDING_BLOCKS;
		int maxZ = Mth.m_14107_(server.m_6857_().m_61958_()) - SHELL_Z - EDGE_POCKET_PADDING_BLOCKS;
		if (minX >= maxX || minZ >= maxZ)
			return null;

		int farthest = 0;
		int[][] corners = { { minX, minZ }, { minX, maxZ }, { maxX, minZ }, { maxX, maxZ } };
		for (int[] corner : corners) {
			int distance = Mth.m_14107_(Math.sqrt(origin.m_123331_(new BlockPos(corner[0], origin.m_123342_(), corner[1]))));
			if (distance > farthest) {
				farthest = distance;
			}
		}
		int minDistance = Math.min(MIN_POCKET_DISTANCE_BLOCKS, Math.max(0, farthest - EDGE_POCKET_PADDING_BLOCKS));
		if (minDistance < 384) {
			// A farthest corner under 128 blocks away removes the minimum altogether.
			minDistance = Math.max(96, farthest / 2);
		}
		if (farthest < 128) {
			minDistance = 0;
		}
		return new PocketSearchBounds(minX, maxX, minZ, maxZ, minDistance);
	}

	/**
	 * The rectangle in which room centers may lie, plus the minimum distance a center must keep
	 * from the player.
	 */
	private static class PocketSearchBounds {
		final int minX;
		final int maxX;
		final int minZ;
		final int maxZ;
		final int minDistance;

		PocketSearchBounds(int minX, int maxX, int minZ, int maxZ, int minDistance) {
			this.minX = minX;
			this.maxX = maxX;
			this.minZ = minZ;
			this.maxZ = maxZ;
			this.minDistance = minDistance;
		}

		int randomX(Random random) {
			return randomBetween(random, minX, maxX);
		}

		int randomZ(Random random) {
			return randomBetween(random, minZ, maxZ);
		}

		/**
		 * Snaps the value to offset 8 of its chunk and clamps it to the bounds; -37 becomes -40
		 * and 100 becomes 104.
		 */
		int alignX(int value) {
			return Mth.m_14045_((Math.floorDiv(value, 16) << 4) + 8, minX, maxX);
		}

		int alignZ(int value) {
			return Mth.m_14045_((Math.floorDiv(value, 16) << 4) + 8, minZ, maxZ);
		}

		/**
		 * Compares squared distances in double so large coordinates cannot overflow; a minDistance
		 * of 0 accepts any point.
		 */
		boolean farEnough(BlockPos origin, int x, int z) {
			if (minDistance <= 0)
				return true;
			double dx = x - origin.m_123341_();
			double dz = z - origin.m_123343_();
			return dx * dx + dz * dz >= (double) minDistance * (double) minDistance;
		}

		boolean inside(int x, int z) {
			return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
		}

		/**
		 * Returns min when the range is empty. The range is counted in long, so bounds spanning
		 * more than Integer.MAX_VALUE fall back to floorMod of a random long.
		 */
		private static int randomBetween(Random random, int min, int max) {
			if (max <= min) {
				return min;
			}
			long range = (long) max - (long) min + 1L;
			if (range <= Integer.MAX_VALUE) {
				return min + random.nextInt((int) range);
			}
			return (int) (min + Math.floorMod(random.nextLong(), range));
		}
	}

	/**
	 * Returns a single floor level one above the bottom of the build range, so the shell floor at
	 * offset -1 sits on the lowest buildable layer.
	 */
	private static int[] pocketFloorCandidates(ServerLevel server) {
		int low = server.m_141937_() + 1;
		int high = server.m_151558_() - HEIGHT - 4;
		int base = Mth.m_14045_(low, server.m_141937_() + 1, high);
		return new int[] { base };
	}

	/**
	 * True when the whole shell volume lies within the world border.
	 */
	private static boolean roomInsideBorder(ServerLevel server, BlockPos center) {
		AABB box = new AABB(center.m_7918_(-SHELL_X, SHELL_MIN_Y, -SHELL_Z),
				center.m_7918_(SHELL_X + 1, SHELL_MAX_Y + 1, SHELL_Z + 1));
		return server.m_6857_().m_61935_(box);
	}

	/**
	 * Returns null for an acceptable site, or otherwise a message. The border and block probes run
	 * before the claim check, because claim checks post events to every listener.
	 */
	private static String pocketRejectReason(ServerLevel server, ServerPlayer player, BlockPos center) {
		if (!roomInsideBorder(server, center)) {
			return "outside world border at " + shortPos(center);
		}
		String quick = quickPocketRejectReason(server, center);
		if (quick != null)
			return quick;
		if (!claimsAllowPocket(server, player, center)) {
			return "claim protection denied edits near " + shortPos(center);
		}
		return null;
	}

	/**
	 * Checks every chunk the shell touches. A center at chunk offset 8, as alignX produces, spans
	 * x from -2 to 18 in chunk terms, which is three chunks per axis and nine in all.
	 */
	private static boolean pocketChunksLoaded(ServerLevel server, BlockPos center) {
		if (server == null || center == null)
			return false;
		int minChunkX = (center.m_123341_() - SHELL_X) >> 4;
		int maxChunkX = (center.m_123341_() + SHELL_X) >> 4;
		int minChunkZ = (center.m_123343_() - SHELL_Z) >> 4;
		int maxChunkZ = (center.m_123343_() + SHELL_Z) >> 4;
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				if (!server.m_7232_(chunkX, chunkZ))
					return false;
			}
		}
		return true;
	}

	/**
	 * True if any of those chunks is loaded; findPocketCenter uses this to keep random rooms out
	 * of loaded areas.
	 */
	private static boolean pocketChunksAnyLoaded(ServerLevel server, BlockPos center) {
		if (server == null || center == null)
			return false;
		int minChunkX = (center.m_123341_() - SHELL_X) >> 4;
		int maxChunkX = (center.m_123341_() + SHELL_X) >> 4;
		int minChunkZ = (center.m_123343_() - SHELL_Z) >> 4;
		int maxChunkZ = (center.m_123343_() + SHELL_Z) >> 4;
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				if (server.m_7232_(chunkX, chunkZ)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Loads each chunk the shell touches.
	 */
	private static void loadPocketChunks(ServerLevel server, BlockPos center) {
		if (server == null || center == null)
			return;
		int minChunkX = (center.m_123341_() - SHELL_X) >> 4;
		int maxChunkX = (center.m_123341_() + SHELL_X) >> 4;
		int minChunkZ = (center.m_123343_() - SHELL_Z) >> 4;
		int maxChunkZ = (center.m_123343_() + SHELL_Z) >> 4;
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				server.m_6325_(chunkX, chunkZ);
			}
		}
	}

	/**
	 * Seven probes: the center floor, ceiling height, the door opening, and four shell corners at
	 * alternating heights. A rejected probe rejects the whole site.
	 */
	private static String quickPocketRejectReason(ServerLevel server, BlockPos center) {
		int[][] points = {
				{ 0, 0, 0 }, { 0, HEIGHT + 1, 0 }, { 0, 1, 9 },
				{ -SHELL_X, SHELL_MIN_Y, -SHELL_Z }, { -SHELL_X, SHELL_MAX_Y, SHELL_Z },
				{ SHELL_X, SHELL_MIN_Y, SHELL_Z }, { SHELL_X, SHELL_MAX_Y, -SHELL_Z }
		};
		for (int[] point : points) {
			String reason = safePocketBlockRejectReason(server, center.m_7918_(point[0], point[1], point[2]));
			if (reason != null)
				return reason;
		}
		return null;
	}

	/**
	 * A probe fails outside build height, on a block entity, or on a block that naturalPocketBlock
	 * does not accept; the message names the block's registry id.
	 */
	private static String safePocketBlockRejectReason(ServerLevel server, BlockPos pos) {
		if (!server.m_46739_(pos)) {
			return "outside build height at " + shortPos(pos);
		}
		if (server.m_7702_(pos) != null) {
			return "block entity at " + shortPos(pos);
		}
		BlockState state = server.m_8055_(pos);
		if (!naturalPocketBlock(state)) {
			return "unsafe block " + state.m_60734_().m_204297_().m_205785_().m_135782_() + " at " + shortPos(pos);
		}
		return null;
	}

	private static String shortPos(BlockPos pos) {
		return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
	}

	/**
	 * Asks protection about ten points. At floor height these are the center and the four corners;
	 * at ceiling height, the center and the middles of the four sides. Interior points between
	 * them are not asked.
	 */
	private static boolean claimsAllowPocket(ServerLevel server, ServerPlayer player, BlockPos center) {
		int[][] points = {
				{ 0, 0, 0 }, { -SHELL_X, 0, -SHELL_Z }, { -SHELL_X, 0, SHELL_Z },
				{ SHELL_X, 0, -SHELL_Z }, { SHELL_X, 0, SHELL_Z },
				{ 0, HEIGHT, 0 }, { -SHELL_X, HEIGHT, 0 }, { SHELL_X, HEIGHT, 0 },
				{ 0, HEIGHT, -SHELL_Z }, { 0, HEIGHT, SHELL_Z }
		};
		for (int[] point : points) {
			if (!claimAllowsBlockChange(server, player, center.m_7918_(point[0], point[1], point[2])))
				return false;
		}
		return true;
	}

	private static boolean claimsAllowDoorUse(ServerLevel server, ServerPlayer player, BlockPos door) {
		return claimAllowsBlockChange(server, player, door) && claimAllowsBlockChange(server, player, door.m_7494_());
	}

	/**
	 * A cached nonzero state is returned as it is. Otherwise a player-placed door fails when
	 * forbidden.block_player_placed_doors is on, and a door outside any allowed structure fails.
	 * The rest roll against forbidden.door_chance clamped to 0 to 1. Every outcome is stored, so
	 * each door is decided once.
	 */
	private static int forbiddenDoorState(ServerLevel server, PocketDoorStorage storage, String key, BlockPos door) {
		int cached = storage.forbiddenDoorState(key);
		if (cached != 0)
			return cached;
		if (AuraBalance.get("forbidden.block_player_placed_doors") >= 0.5D
				&& storage.playerPlacedDoor(key)) {
			storage.setForbiddenDoorState(key, FORBIDDEN_FAILED);
			return FORBIDDEN_FAILED;
		}
		if (!doorInAllowedStructure(server, door)) {
			storage.setForbiddenDoorState(key, FORBIDDEN_FAILED);
			return FORBIDDEN_FAILED;
		}
		double chance = Math.max(0.0D, Math.min(1.0D, AuraBalance.get("forbidden.door_chance")));
		int state = rollForbiddenDoor(server, door, chance) ? FORBIDDEN_AVAILABLE : FORBIDDEN_FAILED;
		storage.setForbiddenDoorState(key, state);
		return state;
	}

	// deterministic roll per world seed, door position and dimension
	private static boolean rollForbiddenDoor(ServerLevel server, BlockPos door, double chance) {
		if (chance <= 0.0D)
			return false;
		// The seed mixes in the packed door position and the dimension id's hash, each multiplied
		// by a fixed constant. The first double of that Random is compared with the chance, so at
		// a given chance the same door always gets the same answer.
		long seed = server.m_7328_();
		seed ^= door.m_121878_() * 0x9E3779B97F4A7C15L;
		seed ^= server.m_46472_().m_135782_().toString().hashCode() * 0xBF58476D1CE4E5B9L;
		return new Random(seed).nextDouble() < chance;
	}

	/**
	 * Reads a comma-separated list of structure ids, and blank config means no structure
	 * qualifies. Ids that fail to parse or are not registered are skipped. The first structure
	 * with a valid start at the door qualifies it.
	 */
	private static boolean doorInAllowedStructure(ServerLevel server, BlockPos door) {
		String configured = AuraBalance.getText("forbidden.allowed_structures");
		if (configured == null || configured.trim().isEmpty())
			return false;
		Registry<Structure> registry = server.m_9598_().m_175515_(Registries.f_256944_);
		for (String raw : configured.split(",")) {
			ResourceLocation id = ResourceLocation.m_135820_(raw.trim());
			if (id == null)
				continue;
			ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_, id);
			if (registry.m_123009_(key).isEmpty())
				continue;
			StructureStart start = server.m_215010_().m_220488_(door, key);
			if (start != null && start.m_73603_()) {
				return true;
			}
		}
		return false;
	}

	private static String forbiddenDoorKey(ServerLevel server, BlockPos door) {
		return server.m_46472_().m_135782_() + "|" + door.m_123341_() + "|" + door.m_123342_() + "|" + door.m_123343_();
	}

	private static boolean pocketEnabled() {
		return AuraBalance.get("pocket.enabled") >= 0.5D;
	}

	// asks protection mods whether the player may break and place at this position
	private static boolean claimAllowsBlockChange(ServerLevel server, ServerPlayer player, BlockPos pos) {
		// A position outside build height is refused. Both events reach every listener, this
		// class's onBreakBlock and onPlaceBlock included, so positions inside a live room are
		// refused by those as well. The door callers ask only about doors without a marker, since
		// onBreakBlock would otherwise close that door's link.
		if (!server.m_46739_(pos))
			return false;
		BlockState state = server.m_8055_(pos);
		BlockEvent.BreakEvent breakEvent = new BlockEvent.BreakEvent(server, pos, state, player);
		if (MinecraftForge.EVENT_BUS.post(breakEvent) || breakEvent.isCanceled())
			return false;
		BlockSnapshot snapshot = BlockSnapshot.create(server.m_46472_(), server, pos);
		BlockEvent.EntityPlaceEvent placeEvent = new BlockEvent.EntityPlaceEvent(snapshot, state, player);
		return !MinecraftForge.EVENT_BUS.post(placeEvent) && !placeEvent.isCanceled();
	}

	/**
	 * Accepts air, the shell block, blocks in any of the listed tags and blocks that
	 * naturalOreBlock accepts; anything else at a probe point rejects a candidate site.
	 */
	private static boolean naturalPocketBlock(BlockState state) {
		return state.m_60795_()
				|| state.m_60713_(Blocks.f_50752_)
				|| state.m_204336_(BlockTags.f_13061_)
				|| state.m_204336_(BlockTags.f_13062_)
				|| state.m_204336_(BlockTags.f_144266_)
				|| state.m_204336_(BlockTags.f_144267_)
				|| state.m_204336_(BlockTags.f_215820_)
				|| state.m_204336_(BlockTags.f_215835_)
				|| state.m_204336_(BlockTags.f_144274_)
				|| state.m_204336_(BlockTags.f_13029_)
				|| state.m_204336_(BlockTags.f_144279_)
				|| state.m_204336_(BlockTags.f_13047_)
				|| naturalOreBlock(state);
	}

	private static boolean naturalOreBlock(BlockState state) {
		return state.m_60713_(Blocks.f_49997_) || state.m_60713_(Blocks.f_152469_)
				|| state.m_60713_(Blocks.f_49996_) || state.m_60713_(Blocks.f_152468_)
				|| state.m_60713_(Blocks.f_152505_) || state.m_60713_(Blocks.f_152506_)
				|| state.m_60713_(Blocks.f_49995_) || state.m_60713_(Blocks.f_152467_)
				|| state.m_60713_(Blocks.f_50173_) || state.m_60713_(Blocks.f_152473_)
				|| state.m_60713_(Blocks.f_50264_) || state.m_60713_(Blocks.f_152479_)
				|| state.m_60713_(Blocks.f_50059_) || state.m_60713_(Blocks.f_152472_)
				|| state.m_60713_(Blocks.f_50089_) || state.m_60713_(Blocks.f_152474_)
				|| state.m_60713_(Blocks.f_50331_) || state.m_60713_(Blocks.f_49998_)
				|| state.m_60713_(Blocks.f_50722_);
	}

	/**
	 * Returns a point 1.25 blocks out from the door along facing, with y reset to the door's lower
	 * block.
	 */
	private static Vec3 returnPoint(BlockPos door, Direction facing) {
		Vec3 base = Vec3.m_82539_(door).m_82520_(facing.m_122429_() * 1.25D, 0.0D, facing.m_122431_() * 1.25D);
		return new Vec3(base.f_82479_, door.m_123342_(), base.f_82481_);
	}

	/**
	 * Accepts a point when the block it falls in and the block above both pass the same
	 * empty-collision test.
	 */
	private static boolean safeReturn(ServerLevel server, Vec3 point) {
		BlockPos pos = BlockPos.m_274446_(point);
		return server.m_8055_(pos).m_60812_(server, pos).m_83281_()
				&& server.m_8055_(pos.m_7494_()).m_60812_(server, pos.m_7494_()).m_83281_();
	}

	/**
	 * Returns the preferred point if it passes safeReturn. Otherwise it scans ring edges around
	 * the door at radius 1 to 5 and heights 0 to 2 above, 8r positions per ring and 360 in all,
	 * then tries the spawn point. When everything fails, the preferred point is returned anyway.
	 */
	private static Vec3 safeExitPoint(ServerLevel server, Vec3 preferred, BlockPos door) {
		if (safeReturn(server, preferred))
			return preferred;
		for (int radius = 1; radius <= 5; radius++) {
			for (int dy = 0; dy <= 2; dy++) {
				for (int dx = -radius; dx <= radius; dx++) {
					for (int dz = -radius; dz <= radius; dz++) {
						if (Math.abs(dx) != radius && Math.abs(dz) != radius)
							continue;
						Vec3 point = Vec3.m_82539_(door.m_7918_(dx, dy, dz));
						if (safeReturn(server, point))
							return point;
					}
				}
			}
		}
		Vec3 spawn = Vec3.m_82539_(server.m_220360_());
		return safeReturn(server, spawn) ? spawn : preferred;
	}

	/**
	 * Returns the lower half for either half of a DoorBlock that passes the tag check, or null for
	 * any other block.
	 */
	private static BlockPos lowerDoorPos(ServerLevel server, BlockPos pos) {
		BlockState state = server.m_8055_(pos);
		if (!state.m_204336_(BlockTags.f_13103_) || !(state.m_60734_() instanceof DoorBlock))
			return null;
		return state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
	}

	/**
	 * Stays in the same level, zeroes motion and resets f_19789_.
	 */
	private static void teleport(ServerPlayer player, Vec3 point, float yaw, float pitch) {
		player.m_8999_(player.m_284548_(), point.f_82479_, point.f_82480_, point.f_82481_, yaw, pitch);
		player.m_20256_(Vec3.f_82478_);
		player.f_19789_ = 0.0F;
	}

	/**
	 * Works like teleport but keeps the given velocity and sets f_19812_ and f_19864_, so the
	 * player goes on moving at the transformed speed.
	 */
	private static void portalTeleport(ServerPlayer player, Vec3 point, float yaw, float pitch, Vec3 velocity) {
		player.m_8999_(player.m_284548_(), point.f_82479_, point.f_82480_, point.f_82481_, yaw, pitch);
		player.m_20256_(velocity);
		player.f_19789_ = 0.0F;
		player.f_19812_ = true;
		player.f_19864_ = true;
	}

	/**
	 * Places BeatriceEntity 1.2 blocks behind the player along the horizontal part of the look
	 * direction, at 0.74 of the player's height, turned the same way, with its motion cleared.
	 */
	private static void moveBeatrice(BeatriceEntity beatrice, ServerPlayer player) {
		Vec3 anchor = player.m_20182_().m_82549_(player.m_20154_().m_82542_(-1.2D, 0.0D, -1.2D)).m_82520_(0.0D,
				player.m_20206_() * 0.74D, 0.0D);
		float yaw = Mth.m_14177_(player.m_146908_());
		beatrice.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
		beatrice.m_146922_(yaw);
		beatrice.m_5618_(yaw);
		beatrice.m_5616_(yaw);
		beatrice.m_20256_(Vec3.f_82478_);
		beatrice.f_19864_ = true;
	}

	/**
	 * The pocket door sits one block up and nine south of the center, inside the south shell, and
	 * centerFromPocketDoor is its exact inverse. For center 4104, -63, -2040 the door is at 4104,
	 * -62, -2031.
	 */
	private static BlockPos pocketDoor(BlockPos center) {
		return center.m_7918_(0, 1, SHELL_Z - 1);
	}

	private static BlockPos centerFromPocketDoor(BlockPos door) {
		return door.m_7918_(0, -1, -(SHELL_Z - 1));
	}

	/**
	 * Picks the axis along which the player is farther from the door's center, and a tie picks z.
	 * A player at dx 2, dz -3 gets NORTH.
	 */
	private static Direction approachFacing(BlockPos door, Player player) {
		double dx = player.m_20185_() - (door.m_123341_() + 0.5D);
		double dz = player.m_20189_() - (door.m_123343_() + 0.5D);
		if (Math.abs(dx) > Math.abs(dz)) {
			return dx >= 0.0D ? Direction.EAST : Direction.WEST;
		}
		return dz >= 0.0D ? Direction.SOUTH : Direction.NORTH;
	}

	/**
	 * Removes markers already near the door, then spawns one marker holding the owner,
	 * destination, return point, both doors and whether it is the inside end. The outside marker
	 * stands at the door face given by PocketDoorPortalEngine for the side opposite its facing;
	 * the inside marker uses insidePortalPoint.
	 */
	private static void spawnDoorWindow(ServerLevel server, String owner, BlockPos lowerDoor, Direction facing,
			Vec3 destination, Vec3 returnPoint, BlockPos outsideDoor, BlockPos pocketDoor, boolean insideDoor, int ticks) {
		clearDoorWindow(server, lowerDoor);
		AuraVfxHolderEntity holder = AuraMonsterModEntities.VFX_HOLDER.get().m_20615_(server);
		if (holder == null)
			return;
		Vec3 point = insideDoor ? insidePortalPoint(lowerDoor, facing) : portalFacePoint(lowerDoor, facing.m_122424_());
		holder.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, 0.0F, 0.0F);
		holder.pocketMarker(facing, ticks);
		// A null owner is stored as empty text, which ownerPlayer and holderOwnerActive both treat
		// as having no owner.
		holder.getPersistentData().m_128359_(OWNER_KEY, owner == null ? "" : owner);
		holder.getPersistentData().m_128347_("AuraPocketDestX", destination.f_82479_);
		holder.getPersistentData().m_128347_("AuraPocketDestY", destination.f_82480_);
		holder.getPersistentData().m_128347_("AuraPocketDestZ", destination.f_82481_);
		holder.getPersistentData().m_128347_("AuraPocketReturnX", returnPoint.f_82479_);
		holder.getPersistentData().m_128347_("AuraPocketReturnY", returnPoint.f_82480_);
		holder.getPersistentData().m_128347_("AuraPocketReturnZ", returnPoint.f_82481_);
		holder.getPersistentData().m_128405_("AuraPocketDoorX", outsideDoor.m_123341_());
		holder.getPersistentData().m_128405_("AuraPocketDoorY", outsideDoor.m_123342_());
		holder.getPersistentData().m_128405_("AuraPocketDoorZ", outsideDoor.m_123343_());
		holder.getPersistentData().m_128405_("AuraPocketInsideDoorX", pocketDoor.m_123341_());
		holder.getPersistentData().m_128405_("AuraPocketInsideDoorY", pocketDoor.m_123342_());
		holder.getPersistentData().m_128405_("AuraPocketInsideDoorZ", pocketDoor.m_123343_());
		holder.getPersistentData().m_128379_("AuraPocketInsideDoor", insideDoor);
		server.m_7967_(holder);
	}

	private static Vec3 portalFacePoint(BlockPos lowerDoor, Direction facing) {
		return PocketDoorPortalEngine.portalFacePoint(lowerDoor, facing);
	}

	/**
	 * Steps 0.32 blocks against the facing and one block up. For the inside door, which faces
	 * NORTH, that is 0.32 blocks south, toward the shell.
	 */
	private static Vec3 insidePortalPoint(BlockPos lowerDoor, Direction facing) {
		Direction back = facing.m_122424_();
		return Vec3.m_82539_(lowerDoor).m_82520_(back.m_122429_() * 0.32D, 1.0D, back.m_122431_() * 0.32D);
	}

	/**
	 * Emits three particle bursts around a point pushed 0.08 blocks along facing; a null facing is
	 * treated as SOUTH.
	 */
	private static void portalBurst(ServerLevel server, Vec3 point, Direction facing) {
		if (server == null || point == null)
			return;
		Direction dir = facing == null ? Direction.SOUTH : facing;
		Vec3 normal = new Vec3(dir.m_122429_(), 0.0D, dir.m_122431_());
		Vec3 center = point.m_82549_(normal.m_82490_(0.08D));
		server.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 34, 0.36D, 0.74D,
				0.36D, 0.045D);
		server.m_8767_(ParticleTypes.f_123809_, center.f_82479_ - normal.f_82479_ * 0.18D, center.f_82480_,
				center.f_82481_ - normal.f_82481_ * 0.18D, 22, 0.30D, 0.66D, 0.30D, 0.36D);
		server.m_8767_(ParticleTypes.f_123760_, center.f_82479_ + normal.f_82479_ * 0.12D, center.f_82480_,
				center.f_82481_ + normal.f_82481_ * 0.12D, 16, 0.24D, 0.55D, 0.24D, 0.08D);
	}

	/**
	 * Tells this player's client alone to play the transition for the given ticks, either entering
	 * or leaving.
	 */
	private static void sendTransition(ServerPlayer player, int ticks, boolean entering) {
		if (player == null)
			return;
		AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
				new PocketDoorTransitionMessage(ticks, entering));
	}

	/**
	 * Delegates to PocketDoorPortalEngine with the player's position, the source marker's position
	 * and facing, and the destination door and facing.
	 */
	private static Vec3 portalPoint(ServerPlayer player, AuraVfxHolderEntity source, BlockPos destinationDoor,
			Direction destinationFacing) {
		return PocketDoorPortalEngine.transformCrossingPoint(player.m_20182_(), source.m_20182_(),
				source.clientFacing(), destinationDoor, destinationFacing);
	}

	private static Vec3 portalVector(Vec3 vector, Direction sourceFacing, Direction destinationFacing) {
		return PocketDoorPortalEngine.transformVector(vector, sourceFacing, destinationFacing);
	}

	private static float yawFromVector(Vec3 vector) {
		return PocketDoorPortalEngine.yaw(vector);
	}

	private static float pitchFromVector(Vec3 vector) {
		return PocketDoorPortalEngine.pitch(vector);
	}

	/**
	 * Applies the same axis rule as approachFacing to a point. For the inside marker, whose
	 * destination is the return point 1.25 blocks out along the outside facing, this gives that
	 * facing back.
	 */
	private static Direction facingFromDoorPoint(BlockPos door, Vec3 point) {
		double dx = point.f_82479_ - (door.m_123341_() + 0.5D);
		double dz = point.f_82481_ - (door.m_123343_() + 0.5D);
		if (Math.abs(dx) > Math.abs(dz)) {
			return dx >= 0.0D ? Direction.EAST : Direction.WEST;
		}
		return dz >= 0.0D ? Direction.SOUTH : Direction.NORTH;
	}

	/**
	 * Removes markers in a box around the door's lower block inflated 1.75 horizontally and 2.75
	 * vertically, which covers both halves and the marker points.
	 */
	private static void clearDoorWindow(ServerLevel server, BlockPos lowerDoor) {
		AABB area = new AABB(lowerDoor).m_82377_(1.75D, 2.75D, 1.75D);
		for (AuraVfxHolderEntity holder : server.m_6443_(AuraVfxHolderEntity.class, area,
				BeakoPocketDoorProcedure::isPocketMarker)) {
			holder.m_146870_();
		}
	}

	/**
	 * Returns the first marker in the same box clearDoorWindow uses, or null.
	 */
	private static AuraVfxHolderEntity doorWindow(ServerLevel server, BlockPos lowerDoor) {
		AABB area = new AABB(lowerDoor).m_82377_(1.75D, 2.75D, 1.75D);
		return server.m_6443_(AuraVfxHolderEntity.class, area, BeakoPocketDoorProcedure::isPocketMarker)
				.stream().findFirst().orElse(null);
	}

	private static boolean isPocketMarker(AuraVfxHolderEntity entity) {
		return entity != null && MARKER_MODE.equals(entity.getPersistentData().m_128461_("AuraVfxMode"));
	}

	/**
	 * Removes both ends of a link using the door positions stored on the marker, then plays a
	 * sound at the outside door; the owner's flags are left untouched.
	 */
	private static void clearLinkedDoorWindow(ServerLevel server, AuraVfxHolderEntity holder) {
		BlockPos outsideDoor = new BlockPos(holder.getPersistentData().m_128451_("AuraPocketDoorX"),
				holder.getPersistentData().m_128451_("AuraPocketDoorY"),
				holder.getPersistentData().m_128451_("AuraPocketDoorZ"));
		BlockPos insideDoor = new BlockPos(holder.getPersistentData().m_128451_("AuraPocketInsideDoorX"),
				holder.getPersistentData().m_128451_("AuraPocketInsideDoorY"),
				holder.getPersistentData().m_128451_("AuraPocketInsideDoorZ"));
		clearDoorWindow(server, outsideDoor);
		clearDoorWindow(server, insideDoor);
		server.m_5594_(null, outsideDoor, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.35F, 0.5F);
	}

	/**
	 * The facing is stored as its direction index, which activeFacing reads back.
	 */
	private static void setActiveLink(ServerPlayer player, BlockPos outsideDoor, BlockPos insideDoor, Direction outsideFacing) {
		player.getPersistentData().m_128379_(ACTIVE_KEY, true);
		player.getPersistentData().m_128405_(ACTIVE_OUT_X_KEY, outsideDoor.m_123341_());
		player.getPersistentData().m_128405_(ACTIVE_OUT_Y_KEY, outsideDoor.m_123342_());
		player.getPersistentData().m_128405_(ACTIVE_OUT_Z_KEY, outsideDoor.m_123343_());
		player.getPersistentData().m_128405_(ACTIVE_IN_X_KEY, insideDoor.m_123341_());
		player.getPersistentData().m_128405_(ACTIVE_IN_Y_KEY, insideDoor.m_123342_());
		player.getPersistentData().m_128405_(ACTIVE_IN_Z_KEY, insideDoor.m_123343_());
		player.getPersistentData().m_128405_(ACTIVE_FACING_KEY, outsideFacing.m_122411_());
	}

	/**
	 * Closes an owner's link in the room's own dimension, taken from the stored record, falling
	 * back to the owner's current level. Linked visitors are exited to their return points, anyone
	 * else in the room is ejected, both doors are shut, both markers removed, and then the room is
	 * cleared. The remembered center is forgotten only if clearLibrary succeeds; the link keys are
	 * dropped either way.
	 */
	private static void closeActiveLink(ServerPlayer player) {
		if (player == null || !player.getPersistentData().m_128471_(ACTIVE_KEY))
			return;
		ServerLevel server = levelFor(player.m_284548_().m_7654_(), PocketDoorStorage.get(player.m_284548_().m_7654_())
				.activeRoom(player.m_20149_()).m_128461_(ACTIVE_DIM_KEY));
		if (server == null)
			server = player.m_284548_();
		BlockPos outsideDoor = new BlockPos(player.getPersistentData().m_128451_(ACTIVE_OUT_X_KEY),
				player.getPersistentData().m_128451_(ACTIVE_OUT_Y_KEY), player.getPersistentData().m_128451_(ACTIVE_OUT_Z_KEY));
		BlockPos insideDoor = new BlockPos(player.getPersistentData().m_128451_(ACTIVE_IN_X_KEY),
				player.getPersistentData().m_128451_(ACTIVE_IN_Y_KEY), player.getPersistentData().m_128451_(ACTIVE_IN_Z_KEY));
		evacuateLinkedPlayers(server, player.m_20149_(), outsideDoor, insideDoor);
		ejectUnlinkedPocketPlayers(server, player, outsideDoor, insideDoor);
		setDoorOpen(server, outsideDoor, false);
		setDoorOpen(server, insideDoor, false);
		clearDoorWindow(server, outsideDoor);
		clearDoorWindow(server, insideDoor);
		// Players were moved out just above, so clearLibrary normally finds the room empty. If
		// someone is still there it returns false, and the center stays for recoverStoredPocket.
		if (clearLibrary(server, player, centerFromPocketDoor(insideDoor))) {
			clearPocketLocation(player);
		}
		clearActiveLink(player);
	}

	private static void clearActiveLink(ServerPlayer player) {
		player.getPersistentData().m_128473_(ACTIVE_KEY);
		player.getPersistentData().m_128473_(ACTIVE_OUT_X_KEY);
		player.getPersistentData().m_128473_(ACTIVE_OUT_Y_KEY);
		player.getPersistentData().m_128473_(ACTIVE_OUT_Z_KEY);
		player.getPersistentData().m_128473_(ACTIVE_IN_X_KEY);
		player.getPersistentData().m_128473_(ACTIVE_IN_Y_KEY);
		player.getPersistentData().m_128473_(ACTIVE_IN_Z_KEY);
		player.getPersistentData().m_128473_(ACTIVE_FACING_KEY);
		player.getPersistentData().m_128473_(DISCOVERY_KEY);
		player.getPersistentData().m_128473_(DISCOVERY_DOOR_KEY);
	}

	/**
	 * Runs every tick while a link is open, and shutting either door closes the link. Strangers
	 * are ejected every 10 ticks, and ordinary rooms are saved every pocket.autosave_ticks. The
	 * shell is repaired every 60 ticks, and missing markers are respawned on every tick.
	 */
	private static void refreshActiveDoors(ServerLevel server, ServerPlayer player) {
		BlockPos outsideDoor = new BlockPos(player.getPersistentData().m_128451_(ACTIVE_OUT_X_KEY),
				player.getPersistentData().m_128451_(ACTIVE_OUT_Y_KEY), player.getPersistentData().m_128451_(ACTIVE_OUT_Z_KEY));
		BlockPos insideDoor = new BlockPos(player.getPersistentData().m_128451_(ACTIVE_IN_X_KEY),
				player.getPersistentData().m_128451_(ACTIVE_IN_Y_KEY), player.getPersistentData().m_128451_(ACTIVE_IN_Z_KEY));
		Direction facing = activeFacing(player);
		BlockPos center = centerFromPocketDoor(insideDoor);
		Vec3 returnPoint = returnPoint(outsideDoor, facing);
		Vec3 insidePoint = Vec3.m_82539_(center).m_82520_(0.0D, 1.0D, 4.0D);
		if (!linkedDoorOpen(server, outsideDoor) || !linkedDoorOpen(server, insideDoor)) {
			closeActiveLink(player);
			return;
		}
		if (player.f_19797_ % 10 == 0) {
			ejectUnlinkedPocketPlayers(server, player, outsideDoor, insideDoor);
		}
		// A configured value below 20 is raised to 20.
		int autosave = Math.max(20, AuraBalance.getInt("pocket.autosave_ticks"));
		if (!player.getPersistentData().m_128471_(DISCOVERY_KEY) && player.f_19797_ % autosave == 0) {
			savePocketContents(server, player.m_20149_(), center);
			if (AuraBalance.get("pocket.flush_autosaves") >= 0.5D) {
				flushPocketStorage(server);
			}
		}
		if (player.f_19797_ % 60 == 0) {
			repairLibraryShell(server, center);
		}
		if (doorWindow(server, outsideDoor) == null) {
			spawnDoorWindow(server, player.m_20149_(), outsideDoor, facing, insidePoint, returnPoint, outsideDoor,
					insideDoor, false, LINK_TICKS);
		}
		if (doorWindow(server, insideDoor) == null) {
			spawnDoorWindow(server, player.m_20149_(), insideDoor, Direction.NORTH, returnPoint, returnPoint,
					outsideDoor, insideDoor, true, LINK_TICKS);
		}
	}

	/**
	 * Counts down while the value is positive. At zero one of three sounds plays, or none when the
	 * roll is 3, and a new wait of 120 to 299 ticks begins.
	 */
	private static void tickAmbience(ServerLevel server, ServerPlayer player) {
		int cooldown = player.getPersistentData().m_128451_(AMBIENCE_CD_KEY);
		if (cooldown > 0) {
			player.getPersistentData().m_128405_(AMBIENCE_CD_KEY, cooldown - 1);
			return;
		}
		int roll = player.m_217043_().m_188503_(4);
		if (roll == 0) {
			server.m_5594_(null, player.m_20183_(), SoundEvents.f_11713_, SoundSource.AMBIENT,
					0.18F, 0.72F + player.m_217043_().m_188501_() * 0.18F);
		} else if (roll == 1) {
			server.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.AMBIENT, 0.12F,
					0.55F + player.m_217043_().m_188501_() * 0.15F);
		} else if (roll == 2) {
			server.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.AMBIENT, 0.08F,
					0.45F + player.m_217043_().m_188501_() * 0.22F);
		}
		player.getPersistentData().m_128405_(AMBIENCE_CD_KEY, 120 + player.m_217043_().m_188503_(180));
	}

	/**
	 * Returns SOUTH when no facing is stored.
	 */
	private static Direction activeFacing(ServerPlayer player) {
		return player.getPersistentData().m_128441_(ACTIVE_FACING_KEY)
				? Direction.m_122376_(player.getPersistentData().m_128451_(ACTIVE_FACING_KEY))
				: Direction.SOUTH;
	}

	/**
	 * True only for a DoorBlock that passes the tag check and has its open property set to true.
	 */
	private static boolean linkedDoorOpen(ServerLevel server, BlockPos lower) {
		BlockState state = server.m_8055_(lower);
		return state.m_204336_(BlockTags.f_13103_) && state.m_60734_() instanceof DoorBlock
				&& state.m_61138_(DoorBlock.f_52727_) && state.m_61143_(DoorBlock.f_52727_);
	}

	/**
	 * Changes both halves. A half that is no longer a door is left as it is.
	 */
	private static void setDoorOpen(ServerLevel server, BlockPos lower, boolean open) {
		setDoorHalfOpen(server, lower, open);
		setDoorHalfOpen(server, lower.m_7494_(), open);
	}

	private static void setDoorHalfOpen(ServerLevel server, BlockPos pos, boolean open) {
		BlockState state = server.m_8055_(pos);
		if (state.m_204336_(BlockTags.f_13103_) && state.m_60734_() instanceof DoorBlock
				&& state.m_61138_(DoorBlock.f_52727_)) {
			setPocketBlock(server, pos, state.m_61124_(DoorBlock.f_52727_, open));
		}
	}

	/**
	 * Puts the shell block back wherever it is missing. With editing disabled it also restores the
	 * generated floor, ceiling and wall ring wherever the block type differs, leaving the door
	 * opening alone. It always restores and opens the pocket door.
	 */
	private static void repairLibraryShell(ServerLevel server, BlockPos center) {
		for (int x = -SHELL_X; x <= SHELL_X; x++) {
			for (int z = -SHELL_Z; z <= SHELL_Z; z++) {
				for (int y = SHELL_MIN_Y; y <= SHELL_MAX_Y; y++) {
					boolean shell = Math.abs(x) == SHELL_X || Math.abs(z) == SHELL_Z || y == SHELL_MIN_Y
							|| y == SHELL_MAX_Y;
					if (!shell)
						continue;
					BlockPos pos = center.m_7918_(x, y, z);
					if (!server.m_8055_(pos).m_60713_(Blocks.f_50752_)) {
						setPocketBlock(server, pos, Blocks.f_50752_.m_49966_());
					}
				}
			}
		}
		if (AuraBalance.get("pocket.allow_block_editing") < 0.5D) {
			for (int x = -9; x <= 9; x++) {
				for (int z = -9; z <= 9; z++) {
					for (int y = 0; y <= HEIGHT + 1; y++) {
						boolean outerX = Math.abs(x) == 9;
						boolean outerZ = Math.abs(z) == 9;
						boolean floor = y == 0;
						boolean ceiling = y == HEIGHT + 1;
						if (!floor && !ceiling && !outerX && !outerZ)
							continue;
						if (!floor && !ceiling && libraryDoorOpening(x, y, z))
							continue;
						BlockPos pos = center.m_7918_(x, y, z);
						BlockState expected;
						if (floor) {
							expected = Blocks.f_50745_.m_49966_();
						} else if (ceiling) {
							expected = Blocks.f_50741_.m_49966_();
						} else {
							expected = wallState(x, y, z);
						}
						if (!server.m_8055_(pos).m_60713_(expected.m_60734_())) {
							setPocketBlock(server, pos, expected);
						}
					}
				}
			}
		}
		BlockPos door = pocketDoor(center);
		if (!server.m_8055_(door).m_204336_(BlockTags.f_13103_)
				|| !server.m_8055_(door.m_7494_()).m_204336_(BlockTags.f_13103_)) {
			placeDoor(server, door, Direction.SOUTH);
		}
		setDoorOpen(server, door, true);
	}

	/**
	 * A visitor who strays more than 1.5 blocks beyond the shell horizontally, more than 2 below
	 * the center or more than 11 above it is pulled back to one block above the center, facing yaw
	 * 180.
	 */
	private static void containInsidePlayer(ServerPlayer player) {
		BlockPos insideDoor = new BlockPos(player.getPersistentData().m_128451_(INSIDE_DOOR_X_KEY),
				player.getPersistentData().m_128451_(INSIDE_DOOR_Y_KEY), player.getPersistentData().m_128451_(INSIDE_DOOR_Z_KEY));
		BlockPos center = centerFromPocketDoor(insideDoor);
		double dx = player.m_20185_() - (center.m_123341_() + 0.5D);
		double dz = player.m_20189_() - (center.m_123343_() + 0.5D);
		boolean outside = Math.abs(dx) > SHELL_X + 1.5D || Math.abs(dz) > SHELL_Z + 1.5D
				|| player.m_20186_() < center.m_123342_() - 2 || player.m_20186_() > center.m_123342_() + HEIGHT + 5;
		if (outside) {
			teleport(player, Vec3.m_82539_(center).m_82520_(0.0D, 1.0D, 0.0D), 180.0F, 0.0F);
		}
	}

	/**
	 * Ends the visit once the owner is offline or no longer holds the same link. Otherwise it
	 * respawns a missing inside marker from the visitor's stored data.
	 */
	private static void refreshInsideDoor(ServerLevel server, ServerPlayer player) {
		if (!linkedOwnerActive(server, player)) {
			exit(player, findBeatrice(player), false);
			return;
		}
		BlockPos insideDoor = new BlockPos(player.getPersistentData().m_128451_(INSIDE_DOOR_X_KEY),
				player.getPersistentData().m_128451_(INSIDE_DOOR_Y_KEY), player.getPersistentData().m_128451_(INSIDE_DOOR_Z_KEY));
		if (doorWindow(server, insideDoor) != null)
			return;
		BlockPos outsideDoor = new BlockPos(player.getPersistentData().m_128451_(DOOR_X_KEY),
				player.getPersistentData().m_128451_(DOOR_Y_KEY), player.getPersistentData().m_128451_(DOOR_Z_KEY));
		Vec3 returnPoint = new Vec3(player.getPersistentData().m_128459_(RETURN_X_KEY),
				player.getPersistentData().m_128459_(RETURN_Y_KEY), player.getPersistentData().m_128459_(RETURN_Z_KEY));
		spawnDoorWindow(server, player.getPersistentData().m_128461_(OWNER_KEY), insideDoor, Direction.NORTH,
				returnPoint, returnPoint, outsideDoor, insideDoor, true, LINK_TICKS);
	}

	/**
	 * True when the INSIDE flag is set and the player's box meets the bounds of the room their
	 * stored inside door belongs to.
	 */
	private static boolean insideLinkedPocket(ServerPlayer player) {
		if (player == null || !player.getPersistentData().m_128471_(INSIDE_KEY))
			return false;
		BlockPos insideDoor = new BlockPos(player.getPersistentData().m_128451_(INSIDE_DOOR_X_KEY),
				player.getPersistentData().m_128451_(INSIDE_DOOR_Y_KEY), player.getPersistentData().m_128451_(INSIDE_DOOR_Z_KEY));
		return playerInPocketBounds(player, centerFromPocketDoor(insideDoor));
	}

	/**
	 * Looks at markers within 18 blocks horizontally and 14 vertically; the first whose room
	 * contains the player supplies the visit state.
	 */
	private static void detectPocketEntry(ServerLevel server, ServerPlayer player) {
		AABB area = player.m_20191_().m_82377_(18.0D, 14.0D, 18.0D);
		for (AuraVfxHolderEntity marker : server.m_6443_(AuraVfxHolderEntity.class, area,
				BeakoPocketDoorProcedure::isPocketMarker)) {
			BlockPos insideDoor = new BlockPos(marker.getPersistentData().m_128451_("AuraPocketInsideDoorX"),
					marker.getPersistentData().m_128451_("AuraPocketInsideDoorY"),
					marker.getPersistentData().m_128451_("AuraPocketInsideDoorZ"));
			if (!playerInPocketBounds(player, centerFromPocketDoor(insideDoor)))
				continue;
			applyPocketEntry(player, marker, insideDoor);
			return;
		}
	}

	/**
	 * Writes the same visit keys as enterThroughHolder, using the marker's return point and the
	 * player's current facing, without moving the player.
	 */
	private static void applyPocketEntry(ServerPlayer player, AuraVfxHolderEntity marker, BlockPos insideDoor) {
		Vec3 returnPoint = holderReturn(marker);
		player.getPersistentData().m_128379_(INSIDE_KEY, true);
		player.getPersistentData().m_128347_(RETURN_X_KEY, returnPoint.f_82479_);
		player.getPersistentData().m_128347_(RETURN_Y_KEY, returnPoint.f_82480_);
		player.getPersistentData().m_128347_(RETURN_Z_KEY, returnPoint.f_82481_);
		player.getPersistentData().m_128350_(RETURN_YAW_KEY, player.m_146908_());
		player.getPersistentData().m_128350_(RETURN_PITCH_KEY, player.m_146909_());
		player.getPersistentData().m_128405_(DOOR_X_KEY, marker.getPersistentData().m_128451_("AuraPocketDoorX"));
		player.getPersistentData().m_128405_(DOOR_Y_KEY, marker.getPersistentData().m_128451_("AuraPocketDoorY"));
		player.getPersistentData().m_128405_(DOOR_Z_KEY, marker.getPersistentData().m_128451_("AuraPocketDoorZ"));
		player.getPersistentData().m_128405_(INSIDE_DOOR_X_KEY, insideDoor.m_123341_());
		player.getPersistentData().m_128405_(INSIDE_DOOR_Y_KEY, insideDoor.m_123342_());
		player.getPersistentData().m_128405_(INSIDE_DOOR_Z_KEY, insideDoor.m_123343_());
		player.getPersistentData().m_128359_(OWNER_KEY, marker.getPersistentData().m_128461_(OWNER_KEY));
		BeatriceEntity beatrice = findBeatrice(player);
		if (beatrice != null)
			moveBeatrice(beatrice, player);
	}

	/**
	 * Drops the visit keys but keeps the portal cooldown and discovery keys, which
	 * clearPocketState also removes.
	 */
	private static void clearPocketTraversalState(ServerPlayer player) {
		if (player == null)
			return;
		player.getPersistentData().m_128473_(INSIDE_KEY);
		player.getPersistentData().m_128473_(RETURN_X_KEY);
		player.getPersistentData().m_128473_(RETURN_Y_KEY);
		player.getPersistentData().m_128473_(RETURN_Z_KEY);
		player.getPersistentData().m_128473_(RETURN_YAW_KEY);
		player.getPersistentData().m_128473_(RETURN_PITCH_KEY);
		player.getPersistentData().m_128473_(DOOR_X_KEY);
		player.getPersistentData().m_128473_(DOOR_Y_KEY);
		player.getPersistentData().m_128473_(DOOR_Z_KEY);
		player.getPersistentData().m_128473_(INSIDE_DOOR_X_KEY);
		player.getPersistentData().m_128473_(INSIDE_DOOR_Y_KEY);
		player.getPersistentData().m_128473_(INSIDE_DOOR_Z_KEY);
		player.getPersistentData().m_128473_(AMBIENCE_CD_KEY);
		player.getPersistentData().m_128473_(OWNER_KEY);
	}

	/**
	 * Brings a player in through an outside marker. A marker whose owner is offline or holds a
	 * different link has both ends removed, and nothing else happens. The crossing point is
	 * carried to the inside door, or replaced by the fallback point when blocked. Look direction
	 * and velocity are turned the same way before the teleport.
	 */
	private static void enterThroughHolder(ServerPlayer player, AuraVfxHolderEntity holder) {
		if (!holderOwnerActive(player.m_284548_(), holder)) {
			clearLinkedDoorWindow(player.m_284548_(), holder);
			return;
		}
		Vec3 returnPoint = holderReturn(holder);
		BlockPos insideDoor = new BlockPos(holder.getPersistentData().m_128451_("AuraPocketInsideDoorX"),
				holder.getPersistentData().m_128451_("AuraPocketInsideDoorY"),
				holder.getPersistentData().m_128451_("AuraPocketInsideDoorZ"));
		Vec3 destination = portalPoint(player, holder, insideDoor, Direction.NORTH);
		if (!safeReturn(player.m_284548_(), destination)) {
			destination = safePortalPoint(player.m_284548_(), insideDoor, Direction.NORTH);
		}
		// Visit keys are written before the teleport, because the next tick reads INSIDE to choose
		// between containment and entry detection.
		player.getPersistentData().m_128379_(INSIDE_KEY, true);
		player.getPersistentData().m_128347_(RETURN_X_KEY, returnPoint.f_82479_);
		player.getPersistentData().m_128347_(RETURN_Y_KEY, returnPoint.f_82480_);
		player.getPersistentData().m_128347_(RETURN_Z_KEY, returnPoint.f_82481_);
		player.getPersistentData().m_128350_(RETURN_YAW_KEY, player.m_146908_());
		player.getPersistentData().m_128350_(RETURN_PITCH_KEY, player.m_146909_());
		player.getPersistentData().m_128405_(DOOR_X_KEY, holder.getPersistentData().m_128451_("AuraPocketDoorX"));
		player.getPersistentData().m_128405_(DOOR_Y_KEY, holder.getPersistentData().m_128451_("AuraPocketDoorY"));
		player.getPersistentData().m_128405_(DOOR_Z_KEY, holder.getPersistentData().m_128451_("AuraPocketDoorZ"));
		player.getPersistentData().m_128405_(INSIDE_DOOR_X_KEY, insideDoor.m_123341_());
		player.getPersistentData().m_128405_(INSIDE_DOOR_Y_KEY, insideDoor.m_123342_());
		player.getPersistentData().m_128405_(INSIDE_DOOR_Z_KEY, insideDoor.m_123343_());
		player.getPersistentData().m_128359_(OWNER_KEY, holder.getPersistentData().m_128461_(OWNER_KEY));
		sendTransition(player, 18, true);
		Vec3 look = portalVector(player.m_20154_(), holder.clientFacing(), Direction.NORTH);
		Vec3 velocity = portalVector(player.m_20184_(), holder.clientFacing(), Direction.NORTH);
		portalBurst(player.m_284548_(), holder.m_20182_(), holder.clientFacing());
		portalBurst(player.m_284548_(), destination.m_82520_(0.0D, 0.85D, 0.0D), Direction.NORTH);
		portalTeleport(player, destination, yawFromVector(look), pitchFromVector(look), velocity);
		player.m_284548_().m_5594_(null, BlockPos.m_274446_(player.m_20182_()), SoundEvents.f_12287_,
				SoundSource.PLAYERS, 0.26F, 0.74F);
		player.m_284548_().m_5594_(null, BlockPos.m_274446_(player.m_20182_()), SoundEvents.f_144243_,
				SoundSource.PLAYERS, 0.16F, 0.55F);
		BeatriceEntity beatrice = findBeatrice(player);
		if (beatrice != null)
			moveBeatrice(beatrice, player);
		player.getPersistentData().m_128405_(PORTAL_CD_KEY, TRAVERSE_COOLDOWN_TICKS);
		storePortalPosition(player);
	}

	/**
	 * Sends a visitor out through the inside marker. The marker's destination is the return point,
	 * from which the outside facing is recovered. The visit keys are dropped before the teleport.
	 */
	private static void exitThroughHolder(ServerPlayer player, AuraVfxHolderEntity holder) {
		Vec3 linkedPoint = holderDestination(holder);
		BlockPos outsideDoor = new BlockPos(holder.getPersistentData().m_128451_("AuraPocketDoorX"),
				holder.getPersistentData().m_128451_("AuraPocketDoorY"),
				holder.getPersistentData().m_128451_("AuraPocketDoorZ"));
		Direction destinationFacing = facingFromDoorPoint(outsideDoor, linkedPoint);
		Vec3 destination = portalPoint(player, holder, outsideDoor, destinationFacing);
		if (!safeReturn(player.m_284548_(), destination)) {
			destination = safePortalPoint(player.m_284548_(), outsideDoor, destinationFacing);
		}
		clearPocketTraversalState(player);
		sendTransition(player, 18, false);
		Vec3 look = portalVector(player.m_20154_(), holder.clientFacing(), destinationFacing);
		Vec3 velocity = portalVector(player.m_20184_(), holder.clientFacing(), destinationFacing);
		portalBurst(player.m_284548_(), holder.m_20182_(), holder.clientFacing());
		portalBurst(player.m_284548_(), destination.m_82520_(0.0D, 0.85D, 0.0D), destinationFacing);
		portalTeleport(player, destination, yawFromVector(look), pitchFromVector(look), velocity);
		player.m_284548_().m_5594_(null, BlockPos.m_274446_(player.m_20182_()), SoundEvents.f_12287_,
				SoundSource.PLAYERS, 0.26F, 0.74F);
		player.m_284548_().m_5594_(null, BlockPos.m_274446_(player.m_20182_()), SoundEvents.f_144243_,
				SoundSource.PLAYERS, 0.16F, 0.55F);
		BeatriceEntity beatrice = findBeatrice(player);
		if (beatrice != null)
			moveBeatrice(beatrice, player);
		player.getPersistentData().m_128405_(PORTAL_CD_KEY, TRAVERSE_COOLDOWN_TICKS);
		storePortalPosition(player);
	}

	/**
	 * Without a stored position, as on the first tick, the current position is returned, so no
	 * crossing is seen.
	 */
	private static Vec3 previousPortalPosition(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		if (!data.m_128471_(PORTAL_LAST_SET_KEY))
			return player.m_20182_();
		return new Vec3(data.m_128459_(PORTAL_LAST_X_KEY), data.m_128459_(PORTAL_LAST_Y_KEY),
				data.m_128459_(PORTAL_LAST_Z_KEY));
	}

	private static void storePortalPosition(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		data.m_128379_(PORTAL_LAST_SET_KEY, true);
		data.m_128347_(PORTAL_LAST_X_KEY, player.m_20185_());
		data.m_128347_(PORTAL_LAST_Y_KEY, player.m_20186_());
		data.m_128347_(PORTAL_LAST_Z_KEY, player.m_20189_());
	}

	private static Vec3 holderDestination(AuraVfxHolderEntity holder) {
		return new Vec3(holder.getPersistentData().m_128459_("AuraPocketDestX"),
				holder.getPersistentData().m_128459_("AuraPocketDestY"),
				holder.getPersistentData().m_128459_("AuraPocketDestZ"));
	}

	/**
	 * Starts from the return point in front of the door and lets safeExitPoint search around it.
	 */
	private static Vec3 safePortalPoint(ServerLevel server, BlockPos door, Direction facing) {
		return safeExitPoint(server, returnPoint(door, facing), door);
	}

	private static Vec3 holderReturn(AuraVfxHolderEntity holder) {
		return new Vec3(holder.getPersistentData().m_128459_("AuraPocketReturnX"),
				holder.getPersistentData().m_128459_("AuraPocketReturnY"),
				holder.getPersistentData().m_128459_("AuraPocketReturnZ"));
	}

	/**
	 * Checks one tick later, after the click has toggled the door. If the door is then shut, the
	 * owner's link is closed, or only the markers are removed when the owner holds no link.
	 */
	private static void scheduleCloseIfDoorCloses(ServerLevel server, BlockPos door, AuraVfxHolderEntity holder) {
		String owner = holder.getPersistentData().m_128461_(OWNER_KEY);
		AuraMonsterMod.queueServerWork(1, () -> {
			if (!linkedDoorOpen(server, door)) {
				closeHolderOwnerLink(server, owner, holder);
			}
		});
	}

	private static void closeHolderOwnerLink(ServerLevel server, String owner, AuraVfxHolderEntity holder) {
		ServerPlayer ownerPlayer = ownerPlayer(server, owner);
		if (ownerPlayer != null && ownerPlayer.getPersistentData().m_128471_(ACTIVE_KEY)) {
			closeActiveLink(ownerPlayer);
		} else if (holder != null) {
			clearLinkedDoorWindow(server, holder);
		}
	}

	/**
	 * Returns null for a blank owner, for text UUID.fromString rejects, and for an offline player.
	 */
	private static ServerPlayer ownerPlayer(ServerLevel server, String owner) {
		if (server == null || owner == null || owner.isEmpty())
			return null;
		try {
			return server.m_7654_().m_6846_().m_11259_(UUID.fromString(owner));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Returns the canonical UUID text for a UUID, or the UUID of an online player matched by name;
	 * otherwise the trimmed text is returned unchanged.
	 */
	private static String normalizePocketOwner(MinecraftServer server, String owner) {
		if (owner == null || owner.trim().isEmpty())
			return null;
		String value = owner.trim();
		try {
			return UUID.fromString(value).toString();
		} catch (IllegalArgumentException ignored) {
		}
		if (server != null) {
			ServerPlayer player = server.m_6846_().m_11255_(value);
			if (player != null) {
				return player.m_20149_();
			}
		}
		return value;
	}

	/**
	 * Exits only visitors whose owner and six stored door coordinates match this link, leaving
	 * visitors of other links in the level alone.
	 */
	private static void evacuateLinkedPlayers(ServerLevel server, String owner, BlockPos outsideDoor, BlockPos insideDoor) {
		for (ServerPlayer other : server.m_6907_()) {
			if (!other.getPersistentData().m_128471_(INSIDE_KEY))
				continue;
			if (!owner.equals(other.getPersistentData().m_128461_(OWNER_KEY)))
				continue;
			if (other.getPersistentData().m_128451_(DOOR_X_KEY) != outsideDoor.m_123341_())
				continue;
			if (other.getPersistentData().m_128451_(DOOR_Y_KEY) != outsideDoor.m_123342_())
				continue;
			if (other.getPersistentData().m_128451_(DOOR_Z_KEY) != outsideDoor.m_123343_())
				continue;
			if (other.getPersistentData().m_128451_(INSIDE_DOOR_X_KEY) != insideDoor.m_123341_())
				continue;
			if (other.getPersistentData().m_128451_(INSIDE_DOOR_Y_KEY) != insideDoor.m_123342_())
				continue;
			if (other.getPersistentData().m_128451_(INSIDE_DOOR_Z_KEY) != insideDoor.m_123343_())
				continue;
			exit(other, findBeatrice(other), false);
		}
	}

	/**
	 * Sends every player in the room bounds who is not a visitor of this link to a point near the
	 * outside door, clearing their visit state and setting an ejection cooldown. The owner is
	 * spared only when holding matching visit keys.
	 */
	private static void ejectUnlinkedPocketPlayers(ServerLevel server, ServerPlayer owner, BlockPos outsideDoor, BlockPos insideDoor) {
		if (server == null || owner == null || outsideDoor == null || insideDoor == null)
			return;
		BlockPos center = centerFromPocketDoor(insideDoor);
		Vec3 exit = safeExitPoint(server, returnPoint(outsideDoor, activeFacing(owner)), outsideDoor);
		String ownerId = owner.m_20149_();
		for (ServerPlayer other : server.m_6907_()) {
			if (!playerInPocketBounds(other, center))
				continue;
			if (linkedToPocket(other, ownerId, outsideDoor, insideDoor))
				continue;
			clearPocketState(other);
			teleport(other, exit, other.m_146908_(), other.m_146909_());
			other.getPersistentData().m_128405_(PORTAL_CD_KEY, EJECT_COOLDOWN_TICKS);
		}
	}

	private static boolean linkedToPocket(ServerPlayer player, String owner, BlockPos outsideDoor, BlockPos insideDoor) {
		if (player == null || owner == null || outsideDoor == null || insideDoor == null)
			return false;
		return player.getPersistentData().m_128471_(INSIDE_KEY)
				&& owner.equals(player.getPersistentData().m_128461_(OWNER_KEY))
				&& player.getPersistentData().m_128451_(DOOR_X_KEY) == outsideDoor.m_123341_()
				&& player.getPersistentData().m_128451_(DOOR_Y_KEY) == outsideDoor.m_123342_()
				&& player.getPersistentData().m_128451_(DOOR_Z_KEY) == outsideDoor.m_123343_()
				&& player.getPersistentData().m_128451_(INSIDE_DOOR_X_KEY) == insideDoor.m_123341_()
				&& player.getPersistentData().m_128451_(INSIDE_DOOR_Y_KEY) == insideDoor.m_123342_()
				&& player.getPersistentData().m_128451_(INSIDE_DOOR_Z_KEY) == insideDoor.m_123343_();
	}

	/**
	 * A player counts when their box overlaps the room bounds, shell included.
	 */
	private static boolean playerInPocketBounds(ServerPlayer player, BlockPos center) {
		return player != null && center != null && player.m_20191_().m_82381_(pocketBounds(center));
	}

	/**
	 * True only when the visitor's owner is online, holds a link, and that link's six door
	 * coordinates equal the visitor's stored ones.
	 */
	private static boolean linkedOwnerActive(ServerLevel server, ServerPlayer player) {
		String owner = player.getPersistentData().m_128461_(OWNER_KEY);
		if (owner == null || owner.isEmpty())
			return false;
		ServerPlayer ownerPlayer;
		try {
			ownerPlayer = server.m_7654_().m_6846_().m_11259_(UUID.fromString(owner));
		} catch (IllegalArgumentException ignored) {
			return false;
		}
		if (ownerPlayer == null || !ownerPlayer.getPersistentData().m_128471_(ACTIVE_KEY))
			return false;
		return ownerPlayer.getPersistentData().m_128451_(ACTIVE_OUT_X_KEY) == player.getPersistentData().m_128451_(DOOR_X_KEY)
				&& ownerPlayer.getPersistentData().m_128451_(ACTIVE_OUT_Y_KEY) == player.getPersistentData().m_128451_(DOOR_Y_KEY)
				&& ownerPlayer.getPersistentData().m_128451_(ACTIVE_OUT_Z_KEY) == player.getPersistentData().m_128451_(DOOR_Z_KEY)
				&& ownerPlayer.getPersistentData().m_128451_(ACTIVE_IN_X_KEY) == player.getPersistentData().m_128451_(INSIDE_DOOR_X_KEY)
				&& ownerPlayer.getPersistentData().m_128451_(ACTIVE_IN_Y_KEY) == player.getPersistentData().m_128451_(INSIDE_DOOR_Y_KEY)
				&& ownerPlayer.getPersistentData().m_128451_(ACTIVE_IN_Z_KEY) == player.getPersistentData().m_128451_(INSIDE_DOOR_Z_KEY);
	}

	/**
	 * Applies the same test as linkedOwnerActive, against the door positions stored on a marker.
	 */
	private static boolean holderOwnerActive(ServerLevel server, AuraVfxHolderEntity holder) {
		String owner = holder.getPersistentData().m_128461_(OWNER_KEY);
		if (owner == null || owner.isEmpty())
			return false;
		ServerPlayer ownerPlayer;
		try {
			ownerPlayer = server.m_7654_().m_6846_().m_11259_(UUID.fromString(owner));
		} catch (IllegalArgumentException ignored) {
			return false;
		}
		if (ownerPlayer == null || !ownerPlayer.getPersistentData().m_128471_(ACTIVE_KEY))
			return false;
		return ownerPlayer.getPersistentData().m_128451_(ACTIVE_OUT_X_KEY) == holder.getPersistentData().m_128451_("AuraPocketDoorX")
				&& ownerPlayer.getPersistentData().m_128451_(ACTIVE_OUT_Y_KEY) == holder.getPersistentData().m_128451_("AuraPocketDoorY")
				&& ownerPlayer.getPersistentData().m_128451_(ACTIVE_OUT_Z_KEY) == holder.getPersistentData().m_128451_("AuraPocketDoorZ")
				&& ownerPlayer.getPersistentData().m_128451_(ACTIVE_IN_X_KEY) == holder.getPersistentData().m_128451_("AuraPocketInsideDoorX")
				&& ownerPlayer.getPersistentData().m_128451_(ACTIVE_IN_Y_KEY) == holder.getPersistentData().m_128451_("AuraPocketInsideDoorY")
				&& ownerPlayer.getPersistentData().m_128451_(ACTIVE_IN_Z_KEY) == holder.getPersistentData().m_128451_("AuraPocketInsideDoorZ");
	}

	private static boolean isAuraMonster(Entity entity, AuraMonsterModVariables.PlayerVariables vars) {
		String technique = ZenmeVioBridge.readString(entity, "Technique");
		// A non-blank technique from ZenmeVioBridge decides. The player variables are used only
		// when it is blank or absent.
		if (technique != null && !technique.trim().isEmpty()) {
			return "AuraMonster".equals(technique.trim());
		}
		return vars != null && "AuraMonster".equals(vars.ZenmevioTechnique);
	}

	/**
	 * Drops every visit key plus the portal cooldown and both discovery keys; the link keys and
	 * the remembered center are not touched.
	 */
	private static void clearPocketState(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128473_(INSIDE_KEY);
		entity.getPersistentData().m_128473_(RETURN_X_KEY);
		entity.getPersistentData().m_128473_(RETURN_Y_KEY);
		entity.getPersistentData().m_128473_(RETURN_Z_KEY);
		entity.getPersistentData().m_128473_(RETURN_YAW_KEY);
		entity.getPersistentData().m_128473_(RETURN_PITCH_KEY);
		entity.getPersistentData().m_128473_(DOOR_X_KEY);
		entity.getPersistentData().m_128473_(DOOR_Y_KEY);
		entity.getPersistentData().m_128473_(DOOR_Z_KEY);
		entity.getPersistentData().m_128473_(INSIDE_DOOR_X_KEY);
		entity.getPersistentData().m_128473_(INSIDE_DOOR_Y_KEY);
		entity.getPersistentData().m_128473_(INSIDE_DOOR_Z_KEY);
		entity.getPersistentData().m_128473_(PORTAL_CD_KEY);
		entity.getPersistentData().m_128473_(AMBIENCE_CD_KEY);
		entity.getPersistentData().m_128473_(OWNER_KEY);
		entity.getPersistentData().m_128473_(DISCOVERY_KEY);
		entity.getPersistentData().m_128473_(DISCOVERY_DOOR_KEY);
	}

	/**
	 * Forgets the remembered room center so the next opening searches again.
	 */
	private static void clearPocketLocation(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128473_(CENTER_X_KEY);
		entity.getPersistentData().m_128473_(CENTER_Y_KEY);
		entity.getPersistentData().m_128473_(CENTER_Z_KEY);
	}

	/**
	 * Refuses a listed item when the player's box, inflated by 4, comes near a live pocket, or
	 * when the clicked block lies in that zone. It then calls m_5810_ and shows a short message.
	 */
	private static boolean blockPocketItemUse(ServerPlayer player, ItemStack stack, BlockPos clicked) {
		if (player == null || stack == null || stack.m_41619_() || !blockedPocketItem(stack))
			return false;
		ServerLevel server = player.m_284548_();
		if (!isPocketProtectedArea(server, player.m_20191_().m_82400_(4.0D))
				&& (clicked == null || !isPocketProtectedPos(server, clicked))) {
			return false;
		}
		player.m_5810_();
		player.m_5661_(Component.m_237113_("pocket blocks that"), true);
		return true;
	}

	private static boolean blockedPocketItem(ItemStack stack) {
		return stack.m_150930_(Items.f_42584_) || stack.m_41720_() instanceof BoatItem
				|| stack.m_41720_() instanceof MinecartItem;
	}

	private static boolean blockedPocketEntity(Entity entity) {
		return entity instanceof ThrownEnderpearl || entity instanceof Boat || entity instanceof AbstractMinecart;
	}

	private static boolean isPocketProtectedPos(ServerLevel server, BlockPos pos) {
		return pos != null && isPocketProtectedArea(server, new AABB(pos));
	}

	/**
	 * Only rooms of online players in this level count, from owners and visitors alike. Each
	 * room's bounds are inflated by 4 before the overlap test.
	 */
	private static boolean isPocketProtectedArea(ServerLevel server, AABB area) {
		if (server == null || area == null)
			return false;
		for (ServerPlayer player : server.m_6907_()) {
			if (player.getPersistentData().m_128471_(ACTIVE_KEY)) {
				BlockPos center = centerFromPocketDoor(new BlockPos(
						player.getPersistentData().m_128451_(ACTIVE_IN_X_KEY),
						player.getPersistentData().m_128451_(ACTIVE_IN_Y_KEY),
						player.getPersistentData().m_128451_(ACTIVE_IN_Z_KEY)));
				if (area.m_82381_(pocketBounds(center).m_82400_(4.0D)))
					return true;
			}
			if (player.getPersistentData().m_128471_(INSIDE_KEY)) {
				BlockPos center = centerFromPocketDoor(new BlockPos(
						player.getPersistentData().m_128451_(INSIDE_DOOR_X_KEY),
						player.getPersistentData().m_128451_(INSIDE_DOOR_Y_KEY),
						player.getPersistentData().m_128451_(INSIDE_DOOR_Z_KEY)));
				if (area.m_82381_(pocketBounds(center).m_82400_(4.0D)))
					return true;
			}
		}
		return false;
	}

	/**
	 * Tests the offset from the room that contains pos; for example an offset with y -1 or |x|
	 * equal to 10 is shell.
	 */
	private static boolean isPocketShellBlock(ServerLevel server, BlockPos pos) {
		BlockPos center = activePocketCenterContaining(server, pos);
		if (center == null)
			return false;
		int x = pos.m_123341_() - center.m_123341_();
		int y = pos.m_123342_() - center.m_123342_();
		int z = pos.m_123343_() - center.m_123343_();
		return Math.abs(x) == SHELL_X || Math.abs(z) == SHELL_Z || y == SHELL_MIN_Y || y == SHELL_MAX_Y;
	}

	private static boolean isPocketControlledDoor(ServerLevel server, BlockPos pos) {
		BlockPos center = activePocketCenterContaining(server, pos);
		return center != null && isControlledPocketDoor(pos, center);
	}

	private static boolean isPocketLandingReserve(ServerLevel server, BlockPos pos) {
		BlockPos center = activePocketCenterContaining(server, pos);
		return center != null && isPocketLandingReserve(pos, center);
	}

	private static boolean isControlledPocketDoor(BlockPos pos, BlockPos center) {
		BlockPos door = pocketDoor(center);
		return pos != null && (pos.equals(door) || pos.equals(door.m_7494_()));
	}

	private static boolean isPocketLandingReserve(BlockPos pos, BlockPos center) {
		if (pos == null || center == null)
			return false;
		for (BlockPos reserve : landingReserve(center)) {
			if (pos.equals(reserve))
				return true;
		}
		return false;
	}

	// the two blocks just inside the pocket door where arriving players land
	private static BlockPos[] landingReserve(BlockPos center) {
		// The lower landing block is one north of the pocket door, at offset 0, 1, 8 from the
		// center; the upper one is above it.
		BlockPos lower = pocketDoor(center).m_121945_(Direction.NORTH);
		return new BlockPos[] { lower, lower.m_7494_() };
	}

	/**
	 * Accepts interior offsets only, x and z from -9 to 9 and y from 0 to 7, the part that
	 * templates and saved contents may fill.
	 */
	private static boolean isPocketEditableOffset(int x, int y, int z) {
		return x >= -9 && x <= 9
				&& z >= -9 && z <= 9
				&& y >= 0 && y <= HEIGHT + 1;
	}

	private static boolean isPocketBlock(ServerLevel server, BlockPos pos) {
		if (server == null || pos == null)
			return false;
		return activePocketCenterContaining(server, pos) != null;
	}

	/**
	 * The first online player in this level whose link room or visit room contains pos supplies
	 * the center. Rooms of offline owners are not seen here, unlike in isRbdPocketPosition.
	 */
	private static BlockPos activePocketCenterContaining(ServerLevel server, BlockPos pos) {
		if (server == null || pos == null)
			return null;
		for (ServerPlayer player : server.m_6907_()) {
			if (player.getPersistentData().m_128471_(ACTIVE_KEY)) {
				BlockPos center = centerFromPocketDoor(new BlockPos(player.getPersistentData().m_128451_(ACTIVE_IN_X_KEY),
						player.getPersistentData().m_128451_(ACTIVE_IN_Y_KEY), player.getPersistentData().m_128451_(ACTIVE_IN_Z_KEY)));
				if (inPocketBounds(pos, center))
					return center;
			}
			if (player.getPersistentData().m_128471_(INSIDE_KEY)) {
				BlockPos center = centerFromPocketDoor(new BlockPos(player.getPersistentData().m_128451_(INSIDE_DOOR_X_KEY),
						player.getPersistentData().m_128451_(INSIDE_DOOR_Y_KEY), player.getPersistentData().m_128451_(INSIDE_DOOR_Z_KEY)));
				if (inPocketBounds(pos, center))
					return center;
			}
		}
		return null;
	}

	/**
	 * Tests pos against a stored record's center, but only when the record is non-empty and
	 * belongs to the given dimension id.
	 */
	private static boolean storedPocketContains(CompoundTag active, String dimension, BlockPos pos) {
		if (active == null || active.m_128456_() || dimension == null || pos == null)
			return false;
		if (!dimension.equals(active.m_128461_(ACTIVE_DIM_KEY)))
			return false;
		BlockPos center = new BlockPos(active.m_128451_(ACTIVE_CENTER_X_KEY), active.m_128451_(ACTIVE_CENTER_Y_KEY),
				active.m_128451_(ACTIVE_CENTER_Z_KEY));
		return inPocketBounds(pos, center);
	}

	/**
	 * Uses the player's remembered center, so it also matches a room left behind after the link is
	 * gone.
	 */
	private static boolean isOwnedPocketBlock(ServerPlayer player, BlockPos pos) {
		BlockPos center = storedPocketCenter(player);
		return center != null && inPocketBounds(pos, center);
	}

	private static BlockPos storedPocketCenter(Entity entity) {
		if (entity == null)
			return null;
		CompoundTag data = entity.getPersistentData();
		if (!data.m_128441_(CENTER_X_KEY) || !data.m_128441_(CENTER_Y_KEY) || !data.m_128441_(CENTER_Z_KEY))
			return null;
		return new BlockPos(data.m_128451_(CENTER_X_KEY), data.m_128451_(CENTER_Y_KEY), data.m_128451_(CENTER_Z_KEY));
	}

	/**
	 * Inclusive test on block coordinates over the whole shell volume.
	 */
	private static boolean inPocketBounds(BlockPos pos, BlockPos center) {
		return pos != null && center != null
				&& pos.m_123341_() >= center.m_123341_() - SHELL_X && pos.m_123341_() <= center.m_123341_() + SHELL_X
				&& pos.m_123343_() >= center.m_123343_() - SHELL_Z && pos.m_123343_() <= center.m_123343_() + SHELL_Z
				&& pos.m_123342_() >= center.m_123342_() + SHELL_MIN_Y && pos.m_123342_() <= center.m_123342_() + SHELL_MAX_Y;
	}

	/**
	 * The upper corner is one past the last block, so the box covers the full shell volume.
	 */
	private static AABB pocketBounds(BlockPos center) {
		return new AABB(center.m_7918_(-SHELL_X, SHELL_MIN_Y, -SHELL_Z), center.m_7918_(SHELL_X + 1, SHELL_MAX_Y + 1, SHELL_Z + 1));
	}

	/**
	 * Interior box, x and z from -9 to 9 and y from 0 to 7, again ending one past the last block.
	 */
	private static AABB pocketInteriorBounds(BlockPos center) {
		return new AABB(center.m_7918_(-9, 0, -9), center.m_7918_(10, HEIGHT + 2, 10));
	}

	private static BeatriceEntity findBeatrice(Player player) {
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		return AbilitySupport.beatrice(player, vars);
	}
}

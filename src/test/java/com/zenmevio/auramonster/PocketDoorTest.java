/*
 * Drives the Beatrice pocket door end to end on a door placed at DOOR. A sneaking right click on
 * its lower half, with Beatrice out, opens a link marked by two pocket_marker holder entities: one
 * outside, and one at the room's own door, the latter flagged AuraPocketInsideDoor. Walking
 * through a marker's plane moves the player between the door and a room built far away. Tests read
 * the link and inside state from the player's persistent-data flags, check the protections inside
 * the room, and check that shutting the door, a server stop, leaving the dimension or dismissing
 * Beatrice each close the link. Each test runs inside try/finally, so cleanUp always clears
 * pockets, removes the door and returns the player to the spawn. A last test covers the forbidden
 * library behind a village door.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.init.AuraMonsterModItems;
import com.zenmevio.auramonster.entity.AuraVfxHolderEntity;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.util.List;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Job 30: Beatrice's pocket door (BeakoPocketDoorProcedure, PocketDoorStorage). */
class PocketDoorTest {
	/**
	 * The door is placed, clicked and checked at this one position.
	 */
	private static final BlockPos DOOR = new BlockPos(0, 64, 3);

	@Test
	void job30_sneakClickOpensPocketWalkInAndOutCloseDoorCloses() throws Exception {
		// setUp(true) makes sure Beatrice is out, which the link needs.
		ServerPlayer dev = setUp(true);
		placeDoor();
		try {
			sneakClickDoor();
			assertTrue(doorOpen(), "the door swings open on the link");
			List<AuraVfxHolderEntity> markers = markers();
			// Exactly two markers: an extra pair from an earlier link would fail here.
			assertEquals(2, markers.size(), "one marker at the door, one at the room's door");
			AuraVfxHolderEntity inside = insideMarker();
			BlockPos roomDoor = roomDoor();
			assertTrue(game().onServer(() -> level().m_8055_(roomDoor).m_60734_() instanceof DoorBlock), "the room is built around its own door");

			// Waits 12 ticks after opening before the first walk, as the other tests do.
			tick(12);
			walkThrough(outsideMarker());
			assertTrue(dev.getPersistentData().m_128471_("AuraBeakoPocketInside"), "walking through the door enters the room");
			// More than 64 blocks from the door's centre shows the player is in the room, not just
			// past the door.
			assertTrue(dev.m_20182_().m_82554_(Vec3.m_82512_(DOOR)) > 64.0, "the room is away from the door: " + dev.m_20182_());

			// Protection: no ender pearls inside the room.
			game().server(() -> dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42584_, 4)));
			// Uses the four pearls in the main hand as the client would.
			game().server(() -> dev.f_8941_.m_6261_(dev, level(), dev.m_21205_(), InteractionHand.MAIN_HAND));
			assertEquals("action bar: pocket blocks that", last(dev));
			// The stack is still 4, so no pearl was thrown.
			assertEquals(4, dev.m_21205_().m_41613_(), "the pearl is not thrown");
			// Empties the hand so the pearl can't affect the next steps.
			game().server(() -> dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_));
			// Protection: the room's shell (under the plank floor Dev stands on) can't be broken.
			BlockPos floor = dev.m_20183_().m_7918_(0, -2, 0);
			// The state is saved first, so the assertion below can check that the very same state
			// is still there.
			BlockState shell = game().onServer(() -> level().m_8055_(floor));
			// The break attempt reports false.
			assertFalse(game().onServer(() -> dev.f_8941_.m_9280_(dev, floor)), "the floor is protected");
			assertSame(shell, game().onServer(() -> level().m_8055_(floor)));
			// Placing: a block is kept in the room, but not on the landing inside its door.
			BlockPos landing = roomDoor.m_121945_(Direction.NORTH);
			// Stands the player beside the landing and gives him 2 stone, so one accepted
			// placement and one refused placement can be counted.
			game().server(() -> {
				dev.f_8906_.m_9774_(landing.m_123341_() + 3.5, landing.m_123342_(), landing.m_123343_() - 2.5, 0.0F, 0.0F);
				dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("stone"), 2));
			});
			// Clicks the top of the block at landing -3, -1, -3, which puts stone at landing -3,
			// 0, -3, away from the landing.
			useOn(landing.m_7918_(-3, -1, -3));
			// Clicks the top of the block under the landing, which would put stone on the landing
			// itself.
			useOn(landing.m_7495_());
			assertSame(Blocks.f_50069_, game().onServer(() -> level().m_8055_(landing.m_7918_(-3, 0, -3)).m_60734_()));
			assertTrue(game().onServer(() -> level().m_8055_(landing).m_60795_()), "the landing stays clear");
			// One of the 2 stones was used, so the refused placement kept its item.
			assertEquals(1, dev.m_21205_().m_41613_(), "the refused block is not used up");
			// Protection: chorus fruit eaten in the room teleports nowhere.
			Vec3 eatenAt = dev.m_20182_();
			game().server(() -> dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("chorus_fruit"))));
			// Eating takes the 33 ticks that follow.
			game().server(() -> dev.f_8941_.m_6261_(dev, level(), dev.m_21205_(), InteractionHand.MAIN_HAND));
			tick(33);
			assertTrue(dev.m_21205_().m_41619_(), "the fruit is eaten");
			// Chorus fruit would normally move the player. He must stay within 0.01 blocks.
			assertTrue(dev.m_20182_().m_82554_(eatenAt) < 0.01, "Dev stays where he ate it: " + dev.m_20182_());

			tick(35);
			// Walking through the inside marker's plane returns the player to the door.
			walkThrough(inside);
			assertFalse(dev.getPersistentData().m_128471_("AuraBeakoPocketInside"), "walking back through leaves the room");
			// Within 4 blocks of the door's centre means he is back at the door.
			assertTrue(dev.m_20182_().m_82554_(Vec3.m_82512_(DOOR)) < 4.0, "back at the door: " + dev.m_20182_());

			// A plain click shuts the door, which closes the pocket.
			tick(25);
			// A plain click without sneaking just shuts the door.
			useDoor();
			tick(2);
			assertFalse(doorOpen());
			assertTrue(markers().isEmpty(), "the door's markers are gone");
			assertFalse(dev.getPersistentData().m_128471_("AuraBeakoPocketActive"), "the link is closed");
			// No door block is left where the room's door stood.
			assertFalse(game().onServer(() -> level().m_8055_(roomDoor).m_60734_() instanceof DoorBlock), "the room is taken down");
		} finally {
			// Runs even on failure, so a left-open link can't leak into the next test.
			cleanUp();
		}
	}

	/** A server stop restores the ground under an open room; the link closing afterwards neither saves that ground as the room nor clears it. */
	@Test
	void aLinkClosedAfterAServerStopKeepsTheRoomsContents() throws Exception {
		ServerPlayer dev = setUp(true);
		placeDoor();
		try {
			sneakClickDoor();
			BlockPos door = roomDoor();
			BlockPos landing = door.m_121945_(Direction.NORTH);
			AuraVfxHolderEntity inside = insideMarker();
			tick(12);
			walkThrough(outsideMarker());
			game().server(() -> {
				dev.f_8906_.m_9774_(landing.m_123341_() + 3.5, landing.m_123342_(), landing.m_123343_() - 2.5, 0.0F, 0.0F);
				dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("stone")));
			});
			// Places one stone in the room, at landing -3, 0, -3.
			useOn(landing.m_7918_(-3, -1, -3));
			tick(35);
			walkThrough(inside);

			Game host = game();
			// The stopping event is posted straight to the Forge bus. Listeners react as at
			// shutdown while the game keeps running.
			host.server(() -> MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(host.server)));
			// The stop alone already removed the room's door.
			assertFalse(game().onServer(() -> level().m_8055_(door).m_60734_() instanceof DoorBlock), "the stop restores the ground");
			// Two ticks for the link to notice the shut door and close.
			tick(2);
			assertFalse(dev.getPersistentData().m_128471_("AuraBeakoPocketActive"), "the link closes on the shut door");

			tick(25);
			// Reopening builds the room again from what was saved.
			sneakClickDoor();
			// The stone's position is worked out from the new room door, since the room is found
			// again through its marker.
			BlockPos stone = roomDoor().m_121945_(Direction.NORTH).m_7918_(-3, 0, -3);
			assertSame(Blocks.f_50069_, game().onServer(() -> level().m_8055_(stone).m_60734_()), "the placed stone is kept");
			// Removes the stone afterwards, since the room's contents were kept.
			game().server(() -> level().m_7731_(stone, Blocks.f_50016_.m_49966_(), 3));
		} finally {
			cleanUp();
		}
	}

	/** An owner who leaves for another dimension closes the link, and the room is taken down where it stands. */
	@Test
	void aLinkClosedFromAnotherDimensionTakesTheRoomDownInItsOwn() throws Exception {
		ServerPlayer dev = setUp(true);
		placeDoor();
		var server = game().server;
		try {
			sneakClickDoor();
			BlockPos door = roomDoor();
			// Moves the owner to the level for Level.f_46429_ while the link is open.
			game().server(() -> dev.m_8999_(server.m_129880_(Level.f_46429_), 0.5, 64, 0.5, 0.0F, 0.0F));
			tick(2);
			assertFalse(dev.getPersistentData().m_128471_("AuraBeakoPocketActive"), "the link closes");
			// Checked in the overworld, where the room was built.
			assertFalse(game().onServer(() -> server.m_129783_().m_8055_(door).m_60734_() instanceof DoorBlock), "the room is taken down");
		} finally {
			// Returns the player to the overworld before cleanUp runs there.
			game().server(() -> dev.m_8999_(server.m_129783_(), 0.5, 64, 0.5, 0.0F, 0.0F));
			tick(2);
			cleanUp();
		}
	}

	/** A link needs Beatrice: dismissing her closes it and takes the room down. */
	@Test
	void dismissingBeatriceClosesTheLink() throws Exception {
		ServerPlayer dev = setUp(true);
		placeDoor();
		try {
			// The player keeps sneaking through the cast, so 113 acts as the dismiss rather than a
			// summon.
			sneak(true);
			useDoor();
			assertTrue(dev.getPersistentData().m_128471_("AuraBeakoPocketActive"), "link open");
			// cast holds 113, the three ticks pass, and release lets it go.
			cast(113);
			tick(3);
			release();
			sneak(false);
			tick(2);
			// An empty beatriceUUID shows she was dismissed.
			assertEquals("", AuraMonsterModVariables.get(dev).beatriceUUID, "sneak 113 dismissed Beatrice");
			assertFalse(dev.getPersistentData().m_128471_("AuraBeakoPocketActive"), "the link closed with her");
			assertFalse(doorOpen());
			assertTrue(markers().isEmpty());
		} finally {
			// Resets the player's cooldowns after the dismissal, then cleans up.
			command("/zenmevio ResetCooldown Dev");
			cleanUp();
		}
	}

	/** Without Beatrice a sneak-click is an ordinary door use. */
	@Test
	void noPocketWithoutBeatrice() throws Exception {
		ServerPlayer dev = setUp(false);
		placeDoor();
		try {
			sneakClickDoor();
			// Without Beatrice, a sneak-click only toggles the door.
			assertTrue(doorOpen(), "the door just opens");
			assertTrue(markers().isEmpty());
			assertFalse(dev.getPersistentData().m_128471_("AuraBeakoPocketActive"));
		} finally {
			cleanUp();
		}
	}

	/** Forbidden library: a non-AuraMonster player opening a door of a village finds the library and its gospel. */
	@Test
	void job30_forbiddenLibraryDoorInAVillageHoldsAnIncompleteGospel() throws Exception {
		ServerPlayer dev = setUp(false);
		// Gives the player the Flame technique, so he is not an AuraMonster user.
		command("/zenmevio Addon SetTechnique @s Flame");
		// A chance of 1.0 makes every village door eligible. It is reset in the finally block.
		AuraBalance.set("forbidden.door_chance", 1.0);
		// Places the village_plains structure in a box around the origin that contains DOOR, so
		// the door placed next stands inside a village.
		game().server(() -> level().m_215010_().place(ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("minecraft:village_plains")),
				new AABB(-8, 60, -8, 8, 72, 8)));
		placeDoor();
		// A second door position, for a door the player places himself.
		BlockPos own = new BlockPos(-3, 64, 3);
		try {
			// A door Dev placed himself just opens, library or not.
			game().server(() -> dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("dark_oak_door"))));
			// The first click places the door on top of the block below own, and the second opens
			// it.
			useOn(own.m_7495_());
			useOn(own);
			// The half above own reports itself open.
			assertTrue(game().onServer(() -> level().m_8055_(own.m_7494_()).m_61143_(DoorBlock.f_52727_)), "his door opens");
			assertFalse(dev.getPersistentData().m_128471_("AuraBeakoPocketActive"), "onto no library");
			// The village door, used by the same player, does open onto the library.
			useDoor();
			assertTrue(dev.getPersistentData().m_128471_("AuraBeakoPocketActive"), "the door opens onto the library");
			// Searches the whole world box for dropped items flagged AuraForbiddenGospel.
			List<ItemEntity> gospels = game().onServer(() -> level().m_6443_(ItemEntity.class, new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7),
					item -> item.getPersistentData().m_128471_("AuraForbiddenGospel")));
			assertEquals(1, gospels.size(), "the library holds one gospel");
			tick(12);
			walkThrough(outsideMarker());
			Vec3 at = gospels.get(0).m_20182_();
			// Stands the player on the gospel. The 25 ticks after are for pickup.
			game().server(() -> dev.f_8906_.m_9774_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F));
			tick(25);
			assertTrue(dev.m_150109_().f_35974_.stream().anyMatch(stack -> stack.m_41720_() == AuraMonsterModItems.INCOMPLETE_GOSPEL.get()),
					"Dev picked up the Incomplete Gospel");
		} finally {
			// Restores the chance, the inventory, both halves of his door and the technique.
			AuraBalance.resetKeys(List.of("forbidden.door_chance"));
			game().server(() -> {
				dev.m_150109_().f_35974_.replaceAll(stack -> ItemStack.f_41583_);
				level().m_7731_(own, Blocks.f_50016_.m_49966_(), 3);
				level().m_7731_(own.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
			});
			cleanUp();
			command("/zenmevio SetTechnique AuraMonster Dev");
		}
	}

	// --- helpers ---

	private static String last(ServerPlayer p) {
		// Returns an empty string when nothing has been received, so assertEquals fails with a
		// message instead of an index error.
		return p.received.isEmpty() ? "" : p.received.get(p.received.size() - 1);
	}

	private static void sneak(boolean on) throws Exception {
		Game host = game();
		host.server(() -> host.player().m_20260_(on));
	}

	private static void placeDoor() throws Exception {
		game().server(() -> {
			// Both halves share facing NORTH. The lower half is set first, then the upper, each
			// with flag 3.
			BlockState lower = Blocks.f_50488_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.NORTH);
			level().m_7731_(DOOR, lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 3);
			level().m_7731_(DOOR.m_7494_(), lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
		});
	}

	private static boolean doorOpen() throws Exception {
		return game().onServer(() -> {
			BlockState state = level().m_8055_(DOOR);
			// The instanceof check comes first, so a removed door gives false instead of failing
			// on the missing property.
			return state.m_60734_() instanceof DoorBlock && state.m_61143_(DoorBlock.f_52727_);
		});
	}

	/** Dev's right click on the lower door half while sneaking, which opens a pocket link when Beatrice is out. */
	private static void sneakClickDoor() throws Exception {
		// Sneaking is switched back off after the click, so later clicks are plain.
		sneak(true);
		useDoor();
		sneak(false);
	}

	/** Dev's right click on the lower door half, as his client sends it. */
	private static void useDoor() throws Exception {
		Game host = game();
		host.server(() -> {
			ServerPlayer p = host.player();
			// The hit lands 0.4 blocks north of DOOR's centre, on its NORTH face.
			BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(DOOR).m_82520_(0.0, 0.0, -0.4), Direction.NORTH, DOOR, false);
			p.f_8941_.m_7179_(p, p.m_284548_(), p.m_21205_(), InteractionHand.MAIN_HAND, hit);
		});
		// One tick for the server to act on the click.
		tick(1);
	}

	/** Dev's right click with his held item on the top of a block, as his client sends it. */
	private static void useOn(BlockPos pos) throws Exception {
		// Hits the centre of pos on its UP face, so a held block goes on top of pos.
		game().server(() -> dev().f_8941_.m_7179_(dev(), level(), dev().m_21205_(), InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
	}

	private static Item item(String id) {
		// Looks up vanilla items only.
		return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
	}

	private static List<AuraVfxHolderEntity> markers() throws Exception {
		// Searches the whole world box for live holders whose AuraVfxMode is pocket_marker.
		return game().onServer(() -> level().m_6443_(AuraVfxHolderEntity.class, new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7),
				h -> h.m_6084_() && "pocket_marker".equals(h.getPersistentData().m_128461_("AuraVfxMode"))));
	}

	/** The lower half of the open room's own door. */
	private static BlockPos roomDoor() throws Exception {
		AuraVfxHolderEntity inside = insideMarker();
		// Builds the position from three ints the inside marker stores.
		return new BlockPos(inside.getPersistentData().m_128451_("AuraPocketInsideDoorX"),
				inside.getPersistentData().m_128451_("AuraPocketInsideDoorY"), inside.getPersistentData().m_128451_("AuraPocketInsideDoorZ"));
	}

	private static AuraVfxHolderEntity insideMarker() throws Exception {
		// orElseThrow fails the test when no inside marker exists, meaning no link is open.
		return markers().stream().filter(m -> m.getPersistentData().m_128471_("AuraPocketInsideDoor")).findFirst().orElseThrow();
	}

	private static AuraVfxHolderEntity outsideMarker() throws Exception {
		return markers().stream().filter(m -> !m.getPersistentData().m_128471_("AuraPocketInsideDoor")).findFirst().orElseThrow();
	}

	/** Dev walks from a step in front of a door marker through its plane, one tick per step, until the door takes him. */
	private static void walkThrough(AuraVfxHolderEntity marker) throws Exception {
		Game host = game();
		Direction facing = marker.clientFacing();
		// A horizontal unit vector from the marker's facing.
		Vec3 normal = new Vec3(facing.m_122429_(), 0.0, facing.m_122431_());
		Vec3 base = marker.m_20182_().m_82520_(0.0, -1.0, 0.0);
		// Steps go from 1.2 in front of the marker, through its plane at 0.0, to 0.4 behind it.
		for (double step : new double[] {1.2, 0.7, 0.0, -0.4}) {
			Vec3 at = base.m_82549_(normal.m_82490_(step));
			host.server(() -> host.player().f_8906_.m_9774_(at.f_82479_, at.f_82480_, at.f_82481_, host.player().m_146908_(), 0.0F));
			tick(1);
			// A jump of more than 8 blocks from the marker means the door moved the player, so the
			// walk stops. If no step does it, the loop just ends and the caller's assertions fail.
			if (player().m_20182_().m_82554_(marker.m_20182_()) > 8.0)
				return;
		}
	}

	private static ServerPlayer setUp(boolean beatrice) throws Exception {
		auraMonsterAtOrigin(12);
		// Beatrice counts as out when beatriceUUID is non-empty.
		boolean out = !aura().beatriceUUID.isEmpty();
		// Presses 113 only when her state differs from the one asked for, so a matching state is
		// left alone.
		if (out != beatrice)
			press113(out, 2); // sneak 113 dismisses her, 113 summons her
		return player();
	}

	private static void cleanUp() throws Exception {
		sneak(false);
		// Clears pockets through the admin command before the door is removed.
		command("/auramonsteradmin pocket clear");
		game().server(() -> {
			level().m_7731_(DOOR, Blocks.f_50016_.m_49966_(), 3);
			level().m_7731_(DOOR.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
			ServerPlayer p = dev();
			p.f_8906_.m_9774_(0.5, 64.0, 0.5, 0.0F, 0.0F);
		});
		// Two ticks let the clearing and the teleport take effect.
		tick(2);
	}
}

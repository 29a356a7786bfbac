/*
 * Checks that the mod loads fully: its registry entries, the messages on its network channel, the
 * attribute sets of its living entities and its commands. It also checks that the per-player
 * variables capability is attached on both sides, survives a save and reload, a respawn and a
 * dimension change, and is synced to the client each time. Finally it checks that queued server
 * work runs after the requested number of ticks, runs once, and is dropped when queued from
 * another thread. Every test drives the same host, server and player, so a test that changes
 * player fields or position puts them back, in a finally block or at its end, before the next one
 * runs. The helpers count registry ids, read the capability and freeze a copy of it through NBT,
 * so assertions see the values as they were at one moment.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.field;
import static com.zenmevio.auramonster.GameFixture.game;

import host.Game;
import static com.zenmevio.auramonster.GameFixture.tick;
import static org.junit.jupiter.api.Assertions.*;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.loot.GospelFragmentLootModifier;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.AuraMonsterModVariables.PlayerVariables;
import com.zenmevio.auramonster.network.GospelHazeMessage;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1-3: the mod loaded by the host, its player variables capability, and queued server work. */
class LoadingTest {
	private static Game G;

	@BeforeAll
	static void startGame() throws Exception {
		G = game();
	}

	/**
	 * Namespace used both to filter registry ids in count and to build the ResourceLocations
	 * looked up below.
	 */
	private static final String MOD = "aura_monster_ct";

	private static <V> long count(ResourceKey<? extends Registry<V>> key) {
		// Counts only the ids for which m_135827_ returns MOD, so entries from vanilla or other
		// mods in the same registry don't change the totals. A registry with none of the mod's ids
		// gives 0.
		return ForgeRegistry.of(key).entries().keySet().stream().filter(id -> MOD.equals(id.m_135827_())).count();
	}

	private static PlayerVariables vars(Player player) {
		// Returns null rather than an empty optional when the capability is missing. Every caller
		// dereferences the result at once, so a missing capability fails with a
		// NullPointerException.
		return player.getCapability(AuraMonsterModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}

	/** A copy of the variables as they are now (ticks change the live object). */
	private static PlayerVariables snapshot(Player player) {
		// The copy holds only what writeNBT writes. Any field left out of the tag keeps its
		// default in the snapshot.
		PlayerVariables copy = new PlayerVariables();
		copy.readNBT(vars(player).writeNBT());
		return copy;
	}

	@Test
	@SuppressWarnings("unchecked")
	void job01_modLoadsWithRegistriesMessagesAndAttributes() throws Exception {
		// The 8 DeferredRegisters filled when the registry events fired.
		assertEquals(7, count(ForgeRegistries.Keys.ENTITY_TYPES), "entity types");
		assertEquals(2, count(ForgeRegistries.Keys.BLOCKS), "blocks");
		assertEquals(2, count(ForgeRegistries.Keys.BLOCK_ENTITY_TYPES), "block entity types");
		assertEquals(10, count(ForgeRegistries.Keys.ITEMS), "items");
		assertEquals(2, count(ForgeRegistries.Keys.PARTICLE_TYPES), "particle types");
		assertEquals(20, count(ForgeRegistries.Keys.SOUND_EVENTS), "sounds");
		// assertSame rather than assertEquals: the registry must hold the mod's own CODEC instance
		// under gospel_fragment.
		assertSame(GospelFragmentLootModifier.CODEC, ForgeRegistry.of(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
				.getValue(new ResourceLocation(MOD, "gospel_fragment")), "loot modifier serializer");
		// Only presence is checked: some creative tab must be registered under aura_monster.
		assertNotNull(ForgeRegistry.of(Registries.f_279569_).getValue(new ResourceLocation(MOD, "aura_monster")), "creative tab");

		// 23 messages on aura_monster_ct:main, ids 0..22 in registration order (FMLCommonSetupEvent ran once).
		SimpleChannel channel = AuraMonsterMod.PACKET_HANDLER;
		// The fixture's field reads the channel's private fields by name.
		assertEquals(new ResourceLocation(MOD, "main"), field(channel, "name"));
		// Wrapping both sides in TreeSets compares the id sets without regard to order. A gap, a
		// duplicate id range or a 24th message all fail here.
		assertEquals(new TreeSet<>(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22)),
				new TreeSet<>(((Map<Integer, ?>) field(channel, "byIndex")).keySet()));
		// Only two message classes are checked by type. Together with the id set, this shows the
		// sync and haze messages are among the 23.
		Map<Class<?>, ?> byType = (Map<Class<?>, ?>) field(channel, "byType");
		assertTrue(byType.containsKey(AuraMonsterModVariables.PlayerVariablesSyncMessage.class));
		assertTrue(byType.containsKey(GospelHazeMessage.class));

		// EntityAttributeCreationEvent gave the four living types their own sets (max health tells them apart).
		Map<EntityType<?>, Double> health = Map.of(AuraMonsterModEntities.BEATRICE.get(), 90.0,
				AuraMonsterModEntities.SHADOW_ORB.get(), 999.0, AuraMonsterModEntities.INVISIBLE_PROVIDENCE_HAND.get(), 1.0,
				AuraMonsterModEntities.AL_SHAMAK_RABBIT.get(), 10.0);
		// Each type's max health is compared within 1e-9. The type's own name is the failure
		// message, so a mismatch says which set is wrong.
		health.forEach((type, max) -> assertEquals(max,
				DefaultAttributes.m_22297_(type).m_22250_(Attributes.f_22276_).m_22135_(), 1e-9, type.toString()));

		// Subscribers on the FORGE bus: the mod's commands were registered by RegisterCommandsEvent.
		for (String root : new String[] {"daniel", "auramonsterclient", "auramonsteradmin"})
			assertNotNull(G.server.m_129892_().m_82094_().getRoot().getChild(root), "/" + root);
	}

	@Test
	void job02_playerVariablesAttachedSavedSyncedAndCarriedOver() throws Exception {
		// The server player is read on the server thread through onServer. The client's local
		// player on the next line is read directly.
		assertTrue(G.onServer(() -> G.player().getCapability(AuraMonsterModVariables.PLAYER_VARIABLES_CAPABILITY, null).isPresent()));
		assertTrue(G.localPlayer().getCapability(AuraMonsterModVariables.PLAYER_VARIABLES_CAPABILITY, null).isPresent());

		// Saved with the player, then loaded into the player that logs in again: the login syncs it to the client.
		CompoundTag saved = G.onServer(() -> {
			PlayerVariables v = vars(G.player());
			// These values differ from the baseline restored in the finally block below, so a load
			// that fell back to defaults would fail the assertions.
			v.audioLanguage = "ja";
			v.beakoGospelHealthBonus = 7.0;
			v.beatriceAggressive = false;
			v.beatriceCustomNameJson = "{\"text\":\"Beako\"}";
			v.audioAishiteru = 0.25;
			// Writes the whole player, capability included, into a new tag that is carried out of
			// the server call.
			return G.player().m_20240_(new CompoundTag());
		});
		// The client's copy is cleared first, so the login assertions can only pass if a fresh
		// sync arrives.
		vars(G.localPlayer()).audioLanguage = "";
		vars(G.localPlayer()).audioAishiteru = -1.0;
		// Simulates a logout and login. The old player is removed, and a new ServerPlayer is built
		// from its profile and loaded from the saved tag before it is added to the player list, so
		// the capability is read from NBT before the login sync.
		G.server(() -> {
			ServerPlayer old = G.player();
			MinecraftServer server = G.server;
			server.m_6846_().m_11286_(old);
			ServerPlayer joined = new ServerPlayer(server, server.m_129783_(), old.m_36316_());
			joined.m_20234_(old.m_19879_());
			joined.m_20258_(saved);
			server.m_6846_().m_11261_(joined);
		});
		// Two ticks let the login sync reach the client.
		tick(2);
		PlayerVariables loaded = G.onServer(() -> snapshot(G.player()));
		assertEquals("ja", loaded.audioLanguage);
		assertEquals(7.0, loaded.beakoGospelHealthBonus);
		assertFalse(loaded.beatriceAggressive);
		assertEquals("{\"text\":\"Beako\"}", loaded.beatriceCustomNameJson);
		assertEquals(0.25, loaded.audioAishiteru);
		// These client-side checks pass only because the values were cleared above and had to come
		// back through a sync.
		assertEquals("ja", vars(G.localPlayer()).audioLanguage, "synced on login");
		assertEquals(0.25, vars(G.localPlayer()).audioAishiteru, "synced on login");

		// Respawn after death: the clone carries technique and audio over, resets per-life state, and syncs.
		// (The technique field mirrors the base mod's technique each tick, so it is read as it stands.)
		String technique = G.onServer(() -> {
			PlayerVariables v = vars(G.player());
			v.audioSongs = 0.3;
			// emmTicks is set to 9 so the reset to 0 on death can be seen.
			v.emmTicks = 9;
			return v.ZenmevioTechnique;
		});
		// A non-empty technique keeps the equality check after respawn from passing on two empty
		// strings.
		assertFalse(technique.isEmpty());
		vars(G.localPlayer()).audioSongs = -1.0;
		// The snapshot is taken inside the same server call that respawns, on the player returned
		// by m_11236_, before any tick can change it.
		PlayerVariables respawned = G.onServer(() -> snapshot(G.server.m_6846_().m_11236_(G.player(), false)));
		// One tick for the respawn sync to reach the client.
		tick(1);
		assertEquals(technique, respawned.ZenmevioTechnique);
		assertEquals(0.3, respawned.audioSongs);
		assertEquals("ja", respawned.audioLanguage);
		assertEquals(0, respawned.emmTicks, "per-life state reset by death");
		assertEquals(0.3, vars(G.localPlayer()).audioSongs, "synced on respawn");

		// Changing dimension syncs too.
		G.server(() -> vars(G.player()).audioVoices = 0.6);
		// The client value is cleared so that 0.6 can only come from the dimension-change sync.
		vars(G.localPlayer()).audioVoices = -1.0;
		// try/finally returns the player to the overworld and restores the fields even when the
		// assertion fails.
		try {
			G.server(() -> {
				ServerPlayer p = G.player();
				// Moves the player to the server level for Level.f_46429_ at the same coordinates.
				p.m_8999_(G.server.m_129880_(Level.f_46429_), p.m_20185_(), p.m_20186_(), p.m_20189_(), 0.0F, 0.0F);
			});
			tick(2);
			assertEquals(0.6, vars(G.localPlayer()).audioVoices, "synced on dimension change");
		} finally {
			// Restores the baseline: overworld at 0.5, 64, 0.5, empty strings, -1.0 audio levels,
			// no health bonus and an aggressive Beatrice.
			G.server(() -> {
				ServerPlayer p = G.player();
				ServerLevel overworld = G.server.m_129783_();
				p.m_8999_(overworld, 0.5, 64.0, 0.5, 0.0F, 0.0F);
				PlayerVariables v = vars(p);
				v.audioLanguage = "";
				v.audioSongs = v.audioVoices = v.audioAishiteru = -1.0;
				v.beatriceCustomNameJson = "";
				v.beakoGospelHealthBonus = 0.0;
				v.beatriceAggressive = true;
			});
			tick(1);
		}
	}

	@Test
	void playerCloneKeepsPerLifeStateWithoutDeathAndStartsBeatriceCooldownOnDeath() throws Exception {
		// Not a death (e.g. coming back from the End): every field is kept, the Beatrice link too.
		String beatrice = UUID.randomUUID().toString();
		G.server(() -> {
			PlayerVariables v = vars(G.player());
			v.emmTicks = 4;
			v.markedAllyUUID = "ally";
			v.beatriceUUID = beatrice;
			v.beatriceDeathCooldownTicks = 0;
		});
		// With true, the clone keeps emmTicks, the ally and the Beatrice link, as the assertions
		// below show.
		G.server(() -> G.server.m_6846_().m_11236_(G.player(), true));
		PlayerVariables kept = G.onServer(() -> snapshot(G.player()));
		assertEquals(4, kept.emmTicks);
		assertEquals("ally", kept.markedAllyUUID);
		assertEquals(beatrice, kept.beatriceUUID);
		// Keeping the link also means no cooldown is started. The value stays at 0.
		assertEquals(0, kept.beatriceDeathCooldownTicks);

		// A death with a Beatrice out: the link is cut and her respawn cooldown (seconds * 20) starts; a longer one stays.
		G.server(() -> G.server.m_6846_().m_11236_(G.player(), false));
		PlayerVariables died = G.onServer(() -> snapshot(G.player()));
		// Converts the balance value from seconds to ticks. For example, a value of 30 gives 600
		// ticks.
		int cooldown = AuraBalance.getInt("beako.death_cooldown") * 20;
		// Guards against a zero cooldown, which would make the equality below match the value
		// cleared earlier.
		assertTrue(cooldown > 0);
		assertEquals("", died.beatriceUUID);
		assertEquals("", died.markedAllyUUID);
		assertEquals(0, died.emmTicks);
		assertEquals(cooldown, died.beatriceDeathCooldownTicks);
		// Restores the link and sets a cooldown 100 ticks longer than a death would set.
		G.server(() -> {
			PlayerVariables v = vars(G.player());
			v.beatriceUUID = beatrice;
			v.beatriceDeathCooldownTicks = cooldown + 100;
		});
		G.server(() -> G.server.m_6846_().m_11236_(G.player(), false));
		// The longer remaining cooldown survives the death instead of being replaced by the
		// shorter one.
		assertEquals(cooldown + 100, G.onServer(() -> vars(G.player()).beatriceDeathCooldownTicks));
		// Clears the cooldown so later tests can summon Beatrice.
		G.server(() -> vars(G.player()).beatriceDeathCooldownTicks = 0);
		tick(1);
	}

	@Test
	void job03_queuedServerWorkRunsAfterItsTicksAndOnlyFromTheServerThread() throws Exception {
		// A CopyOnWriteArrayList is used because the action appends on the server thread while the
		// test thread reads the list.
		List<Integer> ranAt = new CopyOnWriteArrayList<>();
		// The work is queued and the server's m_129921_ counter is read in one server call, so
		// queuedAt is the tick the work was queued in.
		int queuedAt = G.onServer(() -> {
			AuraMonsterMod.queueServerWork(3, () -> ranAt.add(G.server.m_129921_()));
			return G.server.m_129921_();
		});
		tick(2);
		assertTrue(ranAt.isEmpty(), "not before its third tick");
		tick(1);
		// Work queued at counter 100 must run once, at 103, and not during the first two ticks.
		assertEquals(List.of(queuedAt + 3), ranAt);
		tick(3);
		// Three more ticks pass with no second run.
		assertEquals(1, ranAt.size(), "runs once");

		// From another thread (here the test's, as a client or network thread would) the work is dropped.
		List<Boolean> dropped = new CopyOnWriteArrayList<>();
		// Called directly on the test thread, outside any G.server call.
		AuraMonsterMod.queueServerWork(1, () -> dropped.add(true));
		// Three ticks is longer than the one-tick delay, so an empty list means the work was
		// dropped, not just late.
		tick(3);
		assertTrue(dropped.isEmpty());

		// A failing action is removed and does not stop the work queued beside it.
		List<String> after = new CopyOnWriteArrayList<>();
		// Both actions are queued in one call with the same delay, so they fall due on the same
		// tick.
		G.server(() -> {
			AuraMonsterMod.queueServerWork(1, () -> {
				throw new IllegalStateException("test failure");
			});
			AuraMonsterMod.queueServerWork(1, () -> after.add("ran"));
		});
		tick(2);
		// The action after the failing one still ran, and ran only once.
		assertEquals(List.of("ran"), after);
	}
}

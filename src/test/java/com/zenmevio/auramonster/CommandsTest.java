/*
 * Types the mod's commands through the fixture, as Dev or as a second player that joins, and
 * checks return values, chat lines, server and client variables, saved files and opened screens.
 * Chat is checked by taking chatCount first and then reading chatSince, so only lines that arrived
 * after that point are compared. Screen tests press and release a widget at its centre, then wait
 * with awaitScreen for a screen instance other than the one already seen. Shared state such as
 * audio defaults, balance values, joined players and spawned rabbits is put back in finally blocks
 * or at the end of each test.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.client.AuraClientAudioSettings;
import com.zenmevio.auramonster.client.screens.AuraAudioSettingsScreen;
import com.zenmevio.auramonster.client.screens.DanielBalanceScreen;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.helpers.AuraAudioSettings;
import com.zenmevio.auramonster.helpers.PocketDoorStorage;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

import zenmevio.network.ZenmevioModVariables;

/** Jobs 4-8: the mod's commands, typed by Dev (op) or by a second, non-op player. */
class CommandsTest {

	@Test
	void job04_setTechniqueSetsBothModsVariables() throws Exception {
		// Dev gets a different technique first, and the mod's own two fields are blanked, so the
		// checks below can pass only if the command writes all three values itself.
		command("/zenmevio Addon SetTechnique Dev Limitless");
		srv(() -> {
			AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(game().player());
			vars.NewTechnique = "";
			vars.ZenmevioTechnique = "";
		});
		// The command's result is 1 on success and 0 on failure, as the tests here use it.
		assertEquals(1, command("/zenmevio SetTechnique AuraMonster Dev"));
		// Three ticks let the synced variables reach Dev's client for the last two checks.
		tick(3);
		srv(() -> {
			ServerPlayer dev = game().player();
			assertEquals("AuraMonster", AuraMonsterModVariables.get(dev).NewTechnique);
			assertEquals("AuraMonster", AuraMonsterModVariables.get(dev).ZenmevioTechnique);
			assertEquals("AuraMonster", ZenmevioModVariables.get(dev).Technique);
		});
		// Both sets of variables reach Dev's client.
		assertEquals("AuraMonster", AuraMonsterModVariables.get(game().localPlayer()).NewTechnique);
		assertEquals("AuraMonster", ZenmevioModVariables.get(game().localPlayer()).Technique);
	}

	@Test
	void setTechniqueForUnknownPlayerFailsAndChangesNobody() throws Exception {
		command("/zenmevio Addon SetTechnique Dev Limitless");
		int before = chatCount();
		// An unknown name returns 0, and the first new chat line is the not-found message while
		// Dev's technique stays Limitless.
		assertEquals(0, command("/zenmevio SetTechnique AuraMonster Nobody"));
		assertTrue(chatSince(before).get(0).startsWith("chat: No player was found"), String.valueOf(chatSince(before)));
		srv(() -> assertEquals("Limitless", ZenmevioModVariables.get(game().player()).Technique));
		// Puts Dev back on AuraMonster for later tests.
		command("/zenmevio SetTechnique AuraMonster Dev");
		tick(1);
	}

	/** A second player who is not op: the op-2 commands are unknown to it, /auramonsterclient is not. */
	@Test
	void permissionBelowTwoRefusesOpCommands() throws Exception {
		ServerPlayer guest = join("Guest");
		try {
			// Blanked first so the last check shows that /auramonsterclient did not set the
			// guest's technique.
			srv(() -> AuraMonsterModVariables.get(guest).NewTechnique = "");
			for (String line : List.of("/auramonsteradmin", "/auramonsteradmin pocket clear", "/daniel", "/daniel reset",
					"/daniel debug damage", "/zenmevio SetTechnique AuraMonster Guest")) {
				// Each refused line must add exactly one chat line to the guest, and it must start
				// with "Unknown command".
				int before = guest.received.size();
				assertEquals(0, commandAs(guest, line), line);
				List<String> said = List.copyOf(guest.received.subList(before, guest.received.size()));
				assertEquals(1, said.size(), line);
				assertTrue(said.get(0).startsWith("chat: Unknown command"), line + ": " + said);
			}
			assertEquals(1, commandAs(guest, "/auramonsterclient"));
			srv(() -> assertEquals("", AuraMonsterModVariables.get(guest).NewTechnique));
		} finally {
			leave(guest);
		}
	}

	@Test
	void job05_clientAudioSaveAndResetChangeOnlyOwnSettings() throws Exception {
		// Any open screen is closed first so awaitScreen with null finds the screen this command
		// opens.
		closeScreen();
		serverAudio(0.5, "japanese");
		// Sets the server defaults to 0.5 and japanese and clears Dev's own overrides, so the
		// saved values can be traced to this screen.
		clearOwnAudio();
		assertEquals(1, command("/auramonsterclient"));
		Screen screen = awaitScreen(AuraAudioSettingsScreen.class, null);
		// The toggle starts labelled with the japanese default; after the click the save stores
		// english.
		click(screen, widget(screen, "language: japanese"));
		click(screen, widget(screen, "save"));
		Screen reply = awaitScreen(AuraAudioSettingsScreen.class, screen);
		srv(() -> {
			AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(game().player());
			// The player's own settings take english and the 0.5 song volume, while the server
			// defaults stay japanese and 0.5.
			assertEquals("english", vars.audioLanguage);
			assertEquals(0.5, vars.audioSongs, 1e-9);
			AuraAudioSettings settings = AuraAudioSettings.get(game().server);
			assertEquals("japanese", settings.language);
			assertEquals(0.5, settings.songs, 1e-9);
		});
		assertEquals("english", AuraClientAudioSettings.language());

		// Reset puts the overrides back to "" and -1, so the client falls back to the server
		// language, japanese.
		click(reply, widget(reply, "reset"));
		awaitScreen(AuraAudioSettingsScreen.class, reply);
		srv(() -> {
			AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(game().player());
			assertEquals("", vars.audioLanguage);
			assertEquals(-1.0, vars.audioSongs, 1e-9);
			assertEquals(-1.0, vars.audioVoices, 1e-9);
			assertEquals("japanese", AuraAudioSettings.get(game().server).language);
		});
		assertEquals("japanese", AuraClientAudioSettings.language());
		closeScreen();
		// Restores the full song volume default for later tests.
		serverAudio(1.0, "japanese");
	}

	@Test
	void adminAudioSaveChangesServerDefaultsAndSyncsPlayers() throws Exception {
		closeScreen();
		serverAudio(0.5, "japanese");
		clearOwnAudio();
		assertEquals(1, command("/auramonsteradmin"));
		Screen screen = awaitScreen(AuraAudioSettingsScreen.class, null);
		click(screen, widget(screen, "language: japanese"));
		click(screen, widget(screen, "save"));
		Screen reply = awaitScreen(AuraAudioSettingsScreen.class, screen);
		srv(() -> {
			AuraAudioSettings settings = AuraAudioSettings.get(game().server);
			assertEquals("english", settings.language);
			assertEquals(0.5, settings.songs, 1e-9);
			AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(game().player());
			// The admin save writes only the server defaults; Dev's override markers keep their
			// unset values.
			assertEquals("", vars.audioLanguage, "the admin save leaves Dev's own override alone");
			assertEquals(-1.0, vars.audioSongs, 1e-9);
			// saveAll writes the world data so the file read below holds the new language.
			game().server.saveAll();
		});
		// The new defaults reach the players and are saved as the world's aura_monster_ct_audio data.
		assertEquals("english", AuraClientAudioSettings.language());
		assertEquals(0.5F, AuraClientAudioSettings.songs(), 1e-6);
		File saved = game().gameDir.resolve("world/data/aura_monster_ct_audio.dat").toFile();
		// The language lies under the "data" compound of the saved file.
		assertEquals("english", NbtIo.m_128937_(saved).m_128469_("data").m_128461_("language"));

		// Reset returns the server defaults to japanese and 1.0, and the client's song volume
		// follows.
		click(reply, widget(reply, "reset"));
		awaitScreen(AuraAudioSettingsScreen.class, reply);
		srv(() -> {
			AuraAudioSettings settings = AuraAudioSettings.get(game().server);
			assertEquals("japanese", settings.language);
			assertEquals(1.0, settings.songs, 1e-9);
		});
		assertEquals(1.0F, AuraClientAudioSettings.songs(), 1e-6);
		closeScreen();
	}

	@Test
	void job06_pocketClearAndRestoreReportCounts() throws Exception {
		useGameConfig();
		// Balance and config come from the fixture's game directory, and a first clear empties
		// anything left by other tests, so the second clear must report 0.
		AuraBalance.resetAll();
		command("/auramonsteradmin pocket clear");
		int before = chatCount();
		assertEquals(0, command("/auramonsteradmin pocket clear"));
		assertEquals(List.of("chat: cleared pocket rooms: 0"), chatSince(before));

		openPocket();
		// After opening a pocket room Dev's id is an active owner; restoring for Dev reports one
		// room and leaves no owners or emergency keys.
		assertTrue(storage().activeOwners().contains(devId()));
		int before2 = chatCount();
		assertEquals(1, command("/auramonsteradmin pocket restore Dev"));
		assertEquals(List.of("chat: restored pocket rooms for Dev: 1"), chatSince(before2));
		assertTrue(storage().activeOwners().isEmpty());
		assertTrue(storage().emergencyKeys().isEmpty());

		// One open pocket room, cleared for everyone: one room reported.
		BlockPos door = openPocket();
		int before3 = chatCount();
		int cleared = command("/auramonsteradmin pocket clear");
		assertTrue(storage().activeOwners().isEmpty());
		assertTrue(storage().emergencyKeys().isEmpty());
		// Clearing all rooms also closes the door the room was linked to.
		assertFalse(doorOpen(door), "the linked door is closed");
		assertEquals(List.of("chat: cleared pocket rooms: 1"), chatSince(before3));
		assertEquals(1, cleared);
	}

	@Test
	void job07_danielOpensEditorApplyWritesConfigResetAndReload() throws Exception {
		closeScreen();
		useGameConfig();
		AuraBalance.resetAll();
		// The balance file that Apply, reset and reload write to and read from.
		Path file = FMLPaths.CONFIGDIR.get().resolve("aura_monster_ct_balance.json");
		assertEquals(1, command("/daniel"));
		Screen screen = awaitScreen(DanielBalanceScreen.class, null);
		// Search narrows the editor to the one setting, whose value is typed in and applied.
		EditBox search = (EditBox) screen.m_6702_().get(0);
		click(screen, search);
		type(screen, "whip.damage");
		List<AbstractWidget> rows = rows(screen);
		assertEquals(1, rows.size());
		EditBox box = (EditBox) rows.get(0);
		assertEquals("8", box.m_94155_());
		click(screen, box);
		// Key code 259 is sent to the focused box before 12.5 is typed; the value applied must
		// then be exactly 12.5.
		screen.m_7933_(259, 0, 0);
		type(screen, "12.5");
		click(screen, widget(screen, "Apply"));
		awaitScreen(DanielBalanceScreen.class, screen);
		// Apply changes both the value in memory and the value in the file.
		assertEquals(12.5, AuraBalance.get("whip.damage"), 1e-9);
		JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		assertEquals(12.5, json.get("whip.damage").getAsDouble(), 1e-9);

		Screen current = game().client.f_91080_;
		int before = chatCount();
		assertEquals(1, command("/daniel reset"));
		// Reset opens a new editor screen, reports in chat and puts 8 back in memory and in the
		// file.
		awaitScreen(DanielBalanceScreen.class, current);
		assertTrue(chatSince(before).contains("chat: aura monster balance reset"));
		assertEquals(8.0, AuraBalance.get("whip.damage"), 1e-9);
		assertEquals(8.0, JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("whip.damage").getAsDouble(), 1e-9);

		// An edit made in the file by hand is picked up by reload.
		JsonObject edited = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		// Writes 20 by hand and sets the key to true under _edited, creating that object if the
		// file lacks it.
		edited.addProperty("whip.damage", 20.0);
		JsonObject flags = edited.has("_edited") ? edited.getAsJsonObject("_edited") : new JsonObject();
		flags.addProperty("whip.damage", true);
		edited.add("_edited", flags);
		Files.writeString(file, edited.toString());
		current = game().client.f_91080_;
		int before2 = chatCount();
		assertEquals(1, command("/daniel reload"));
		Screen reloaded = awaitScreen(DanielBalanceScreen.class, current);
		assertTrue(chatSince(before2).contains("chat: aura monster balance reloaded"));
		assertEquals(20.0, AuraBalance.get("whip.damage"), 1e-9);
		click(reloaded, reloaded.m_6702_().get(0));
		type(reloaded, "whip.damage");
		// The reopened editor, searched again, shows the reloaded value as 20.
		assertEquals("20", ((EditBox) rows(reloaded).get(0)).m_94155_());
		closeScreen();
		// Leaves the defaults in place for later tests.
		AuraBalance.resetAll();
	}

	@Test
	void job08_debugDamagePrintsPerAbilityReportWithCurrentBalance() throws Exception {
		useGameConfig();
		AuraBalance.resetAll();
		int before = chatCount();
		assertEquals(1, command("/daniel debug damage"));
		List<String> report = chatSince(before);
		assertEquals("chat: aura monster damage debug for Dev -> Dev", report.get(0));
		assertEquals("chat: target: Dev", report.get(1));
		// Each ability line is found by its prefix, so a missing line names the ability that is
		// absent.
		for (String ability : List.of("2 invisible providence touch: ", "2 el minya stake: ", "3 guiltywhip: ", "3 murak: ",
				"4 ul shamak pulse: ", "6 taboo: ", "6 al shamak rabbit bite: ", "beako passive zap: "))
			assertTrue(report.stream().anyMatch(line -> line.startsWith("chat: " + ability)), ability + " in " + report);
		// Taken before the balance edit so the same lines can be compared afterwards.
		String whipBefore = line(report, "chat: 3 guiltywhip: ");
		String dragBefore = line(report, "chat: 2 invisible providence right finisher: ");

		// The report follows a balance edit, and names the caster and target given.
		AuraBalance.apply(java.util.Map.of("whip.damage", 40.0, "ip.drag_damage", 30.0));
		ServerPlayer guest = join("Guest");
		try {
			int before2 = chatCount();
			assertEquals(1, command("/daniel debug damage Dev Guest"));
			List<String> second = chatSince(before2);
			assertEquals("chat: aura monster damage debug for Dev -> Guest", second.get(0));
			assertEquals("chat: target: Guest", second.get(1));
			assertNotEquals(whipBefore, line(second, "chat: 3 guiltywhip: "));
			assertNotEquals(dragBefore, line(second, "chat: 2 invisible providence right finisher: "), "the right finisher deals ip.drag_damage");
			// The guest, used only as target, receives nothing.
			assertTrue(guest.received.isEmpty(), "the report goes to the one who typed it");
			int before3 = chatCount();
			assertEquals(1, command("/daniel debug damage Guest"));
			assertEquals("chat: aura monster damage debug for Guest -> Guest", chatSince(before3).get(0));
		} finally {
			leave(guest);
			AuraBalance.resetAll();
		}
		int before4 = chatCount();
		// An unknown name returns 0 with one not-found line.
		assertEquals(0, command("/daniel debug damage Nobody"));
		assertEquals(1, chatSince(before4).size());
		assertTrue(chatSince(before4).get(0).startsWith("chat: No player was found"), String.valueOf(chatSince(before4)));

		// A mob as the target, named by its UUID or a selector; its taboo line follows the mob exception list.
		Rabbit rabbit = rabbitAhead(3.0);
		try {
			int before5 = chatCount();
			// The rabbit is named by its m_20149_ string; before the exception list is set, its
			// taboo line ends in " true".
			assertEquals(1, command("/daniel debug damage Dev " + rabbit.m_20149_()));
			assertEquals("chat: target: rabbit", chatSince(before5).get(1));
			assertTrue(line(chatSince(before5), "chat: 6 taboo: ").endsWith(" true"));
			// Puts the rabbit's type on the taboo exception list; the taboo line then shows 0
			// damage and the exception.
			AuraBalance.apply(java.util.Map.of(), java.util.Map.of("taboo.mob_damage_exception_ids", "minecraft:rabbit"));
			int before6 = chatCount();
			assertEquals(1, command("/daniel debug damage Dev @e[type=minecraft:rabbit,sort=nearest,limit=1]"));
			assertEquals("chat: 6 taboo: 0 direct | mob exception", line(chatSince(before6), "chat: 6 taboo: "));
		} finally {
			onServer(p -> rabbit.m_146870_());
			AuraBalance.resetAll();
		}
	}

	// ---- helpers ----

	private static String line(List<String> lines, String prefix) {
		// Returns the first line with the prefix, or fails with the prefix and every line.
		return lines.stream().filter(l -> l.startsWith(prefix)).findFirst().orElseThrow(() -> new AssertionError(prefix + " in " + lines));
	}

	private static void useGameConfig() throws Exception {
		// Points the config directory at the fixture's game directory before reloading, so the
		// balance file is read and written there.
		FMLPaths.setGameDir(game().gameDir);
		AuraBalance.reload();
	}

	private static int chatCount() throws Exception {
		// Read on the server thread, since the list is filled there.
		return game().onServer(() -> game().player().received.size());
	}

	private static List<String> chatSince(int from) throws Exception {
		return game().onServer(() -> {
			List<String> all = game().player().received;
			// Copied on the server thread so later chat lines do not change what the caller
			// compares.
			return List.copyOf(all.subList(from, all.size()));
		});
	}

	private static ServerPlayer join(String name) throws Exception {
		return game().onServer(() -> {
			MinecraftServer server = game().server;
			// Builds the UUID from "OfflinePlayer:" and the name, the scheme an offline-mode
			// server uses, so the same name always gives the same UUID.
			GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
			ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
			server.m_6846_().m_11261_(player);
			return player;
		});
	}

	private static void leave(ServerPlayer player) throws Exception {
		srv(() -> game().server.m_6846_().m_11286_(player));
		// One tick lets the removal take effect before the next step.
		tick(1);
	}

	private static int commandAs(ServerPlayer player, String line) throws Exception {
		// Runs the line through the server's command dispatcher with the player's own source, so
		// the player's permission level decides what is known.
		return game().onServer(() -> game().server.m_129892_().m_230957_(player.m_20203_(), line));
	}

	private static void serverAudio(double songs, String language) throws Exception {
		srv(() -> {
			AuraAudioSettings settings = AuraAudioSettings.get(game().server);
			settings.songs = songs;
			settings.voices = 1.0;
			settings.aishiteru = 1.0;
			settings.language = language;
			// m_77762_ is called once all four fields are set.
			settings.m_77762_();
		});
	}

	private static void clearOwnAudio() throws Exception {
		srv(() -> {
			AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(game().player());
			// -1 and "" are the unset values; the reset test expects the same values back.
			vars.audioSongs = -1.0;
			vars.audioVoices = -1.0;
			vars.audioAishiteru = -1.0;
			vars.audioLanguage = "";
		});
	}

	/** A left click in the middle of the widget, pressed and released on the screen as the mouse does. */
	private static void click(Screen screen, AbstractWidget widget) throws Exception {
		double x = widget.m_252754_() + widget.m_5711_() / 2.0;
		double y = widget.m_252907_() + widget.m_93694_() / 2.0;
		// The press has to be taken by the screen, or the click missed its widget; the release
		// follows at the same point and one tick lets the result land.
		assertTrue(screen.m_6375_(x, y, 0), "click taken");
		screen.m_6348_(x, y, 0);
		tick(1);
	}

	private static void closeScreen() throws Exception {
		if (game().client.f_91080_ != null)
			game().client.f_91080_.m_7379_();
		tick(1);
	}

	private static PocketDoorStorage storage() throws Exception {
		return game().onServer(() -> PocketDoorStorage.get(game().server));
	}

	private static String devId() throws Exception {
		return game().onServer(() -> game().player().m_20149_());
	}

	private static boolean doorOpen(BlockPos door) throws Exception {
		return game().onServer(() -> game().player().m_9236_().m_8055_(door).m_61143_(DoorBlock.f_52727_));
	}

	/** Dev with Beatrice out sneak-right-clicks a closed door beside him: a pocket room opens. */
	private static BlockPos openPocket() throws Exception {
		auraMonster(100000);
		// Looks for a Beatrice within 64 blocks of Dev; only if none is found is she brought out
		// with cast 113, with 40 ticks after the release.
		boolean out = game().onServer(() -> game().player().m_9236_().m_6443_(BeatriceEntity.class,
				game().player().m_20191_().m_82400_(64.0), e -> true).size() > 0);
		if (!out) {
			cast(113);
			tick(3);
			release();
			tick(40);
		}
		BlockPos door = game().onServer(() -> {
			ServerPlayer dev = game().player();
			// A closed door, facing west, is placed as two halves two blocks east of Dev, each
			// with flag 3.
			BlockPos pos = dev.m_20183_().m_7918_(2, 0, 0);
			var level = dev.m_9236_();
			var lower = Blocks.f_50488_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.WEST)
					.m_61124_(DoorBlock.f_52727_, false).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
			level.m_7731_(pos, lower, 3);
			level.m_7731_(pos.m_7494_(), lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
			return pos;
		});
		// Dev crouches on client and server before the use, so the click counts as sneaking.
		game().localPlayer().m_20260_(true);
		srv(() -> game().player().m_20260_(true));
		srv(() -> {
			ServerPlayer dev = game().player();
			// A use on the door's centre from above, with Dev's main-hand item, goes straight to
			// the server-side game mode.
			dev.f_8941_.m_7179_(dev, dev.m_9236_(), dev.m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
					new BlockHitResult(Vec3.m_82512_(door), Direction.UP, door, false));
		});
		// The crouch is lifted on both sides again so later steps see Dev standing.
		game().localPlayer().m_20260_(false);
		srv(() -> game().player().m_20260_(false));
		tick(2);
		assertTrue(doorOpen(door), "pocket door opened");
		return door;
	}
}

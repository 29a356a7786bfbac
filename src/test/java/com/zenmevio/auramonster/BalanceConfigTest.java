package com.zenmevio.auramonster;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.balance.DanielBalanceEntry;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 31: the balance config writes its defaults, keeps edits across reload, resets, migrates legacy keys. */
class BalanceConfigTest {
	@TempDir
	Path game;

	private Path file() {
		return game.resolve("config/aura_monster_ct_balance.json");
	}

	private DanielBalanceEntry numeric() {
		return AuraBalance.entries().stream().filter(e -> !e.text() && e.max() > e.min() + 2 * e.step()).findFirst().orElseThrow();
	}

	@Test
	void job31_balanceConfigWritesDefaultsKeepsEditsAndResets() throws Exception {
		FMLPaths.setGameDir(game);
		AuraBalance.reload();
		assertTrue(Files.isRegularFile(file()), "defaults written on first load");
		DanielBalanceEntry entry = numeric();
		double edited = entry.defaultValue() == entry.max() ? entry.min() : entry.max();
		AuraBalance.apply(Map.of(entry.key(), edited));
		AuraBalance.reload();
		assertEquals(edited, AuraBalance.get(entry.key()), 1e-9);
		JsonObject saved = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
		assertTrue(saved.getAsJsonObject("_edited").get(entry.key()).getAsBoolean());
		AuraBalance.resetAll();
		AuraBalance.reload();
		assertEquals(entry.defaultValue(), AuraBalance.get(entry.key()), 1e-9);
	}

	/** Defaults off their step grid are compared snapped on load: neither a fresh config's reload nor a reset and a reload marks anything edited. */
	@Test
	void freshOrResetThenReloadMarksNothingEdited() throws Exception {
		FMLPaths.setGameDir(game);
		AuraBalance.reload();
		AuraBalance.reload();
		JsonObject edited = JsonParser.parseString(Files.readString(file())).getAsJsonObject().getAsJsonObject("_edited");
		assertEquals(0, edited.size(), edited::toString);
		AuraBalance.resetAll();
		AuraBalance.reload();
		edited = JsonParser.parseString(Files.readString(file())).getAsJsonObject().getAsJsonObject("_edited");
		assertEquals(0, edited.size(), edited::toString);
	}

	/** A hand-edited value past its range is clamped on /daniel reload; a malformed file is left as it is. */
	@Test
	void reloadClampsOutOfRangeValuesAndLeavesMalformedFileAlone() throws Exception {
		GameFixture.game();
		FMLPaths.setGameDir(game);
		DanielBalanceEntry entry = numeric();
		Files.createDirectories(file().getParent());
		Files.writeString(file(), "{\"" + entry.key() + "\": " + (entry.max() + 1000.0) + ", \"_edited\": {\"" + entry.key() + "\": true}}");
		GameFixture.player().received.clear();
		assertEquals(1, GameFixture.command("/daniel reload"));
		assertTrue(GameFixture.player().received.contains("chat: aura monster balance reloaded"), GameFixture.player().received::toString);
		assertEquals(entry.max(), AuraBalance.get(entry.key()), 1e-9, "clamped to the entry's range");
		String broken = "{ \"" + entry.key() + "\": ";
		Files.writeString(file(), broken);
		GameFixture.command("/daniel reload");
		assertEquals(entry.max(), AuraBalance.get(entry.key()), 1e-9, "an unreadable file keeps the values in memory");
		assertEquals(broken, Files.readString(file()), "an unreadable file is not overwritten");
		AuraBalance.resetAll();
	}

	/** The game's own config comes back for the tests that share the game. */
	@AfterEach
	void backToTheGamesConfig() throws Exception {
		FMLPaths.setGameDir(GameFixture.game().gameDir);
		AuraBalance.reload();
	}

	@Test
	void legacyTabooKeyMigratesAndUneditedValueFollowsDefault() throws Exception {
		FMLPaths.setGameDir(game);
		DanielBalanceEntry taboo = AuraBalance.entries().stream().filter(e -> !e.text() && e.key().startsWith("taboo.") && e.max() > e.min()).findFirst().orElseThrow();
		DanielBalanceEntry other = numeric();
		double legacyValue = taboo.defaultValue() == taboo.max() ? taboo.min() : taboo.max();
		Files.createDirectories(file().getParent());
		String legacyKey = "rbd_chant." + taboo.key().substring("taboo.".length());
		// other is saved at a value equal to its recorded old default: unedited, so it follows the current default
		Files.writeString(file(), "{\"" + legacyKey + "\": " + legacyValue + ", \"" + other.key() + "\": " + other.min()
				+ ", \"_defaults\": {\"" + other.key() + "\": " + other.min() + "}}");
		AuraBalance.reload();
		assertEquals(legacyValue, AuraBalance.get(taboo.key()), 1e-9);
		assertEquals(other.defaultValue(), AuraBalance.get(other.key()), 1e-9);
		JsonObject saved = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
		assertTrue(saved.has(taboo.key()));
		assertFalse(saved.has(legacyKey));
		AuraBalance.resetAll();
	}
}

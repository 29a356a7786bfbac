/*
 * Drives two mod screens as a player would: a chat command opens each one, mouse clicks and key
 * presses change its widgets, and assertions check both the widget labels and the values the
 * server stores as a result. The statically imported GameFixture helpers run the commands, wait
 * for the screen the server sends, find widgets by label and advance ticks. clickAt presses,
 * releases and ticks once, so any message a click sends can reach the server before the next
 * check. The audio test calls resetAudio before and after, because the per-player and server audio
 * values it changes are shared with other tests.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.balance.DanielBalanceEntry;
import com.zenmevio.auramonster.client.AuraClientAudioSettings;
import com.zenmevio.auramonster.client.screens.AuraAudioSettingsScreen;
import com.zenmevio.auramonster.client.screens.DanielBalanceScreen;
import com.zenmevio.auramonster.helpers.AuraAudioSettings;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** Job 32: the audio settings and Daniel balance screens, opened by their messages and driven through their widgets. */
class ScreensTest {
	/**
	 * GLFW key codes for Backspace and End, passed to the screen's key handler when the search
	 * text is cleared.
	 */
	private static final int BACKSPACE = 259;
	private static final int END = 269;

	@Test
	void job32_audioScreenSlidersAndLanguageAreSavedAndCloseCloses() throws Exception {
		// Starts every slider at 100% and the language at japanese, whatever an earlier test left
		// behind.
		resetAudio();
		assertEquals(1, command("/auramonsterclient"));
		Screen screen = awaitScreen(AuraAudioSettingsScreen.class, null);
		AbstractWidget songs = widget(screen, "songs: 100%");
		AbstractWidget voices = widget(screen, "voicelines: 100%");
		// The slider's handle runs from 4 px inside its left edge to 4 px inside its right: 0..200%.
		clickAt(screen, songs.m_252754_() + 4, songs.m_252907_() + 5);
		// 75% of the way along a 0..200% track gives 150%. The +5 on y keeps the click inside the
		// slider's height.
		clickAt(screen, voices.m_252754_() + 4 + (voices.m_5711_() - 8) * 0.75, voices.m_252907_() + 5);
		assertEquals("songs: 0%", songs.m_6035_().getString());
		assertEquals("voicelines: 150%", voices.m_6035_().getString());
		AbstractWidget language = widget(screen, "language: japanese");
		// One click on the language button moves it from japanese to english.
		click(screen, language);
		assertEquals("language: english", language.m_6035_().getString());
		click(screen, widget(screen, "save"));

		// Save makes the server send a fresh screen. Passing the old screen lets the wait tell the
		// two apart.
		Screen reply = awaitScreen(AuraAudioSettingsScreen.class, screen);
		srv(() -> {
			AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(game().player());
			assertEquals(0.0, vars.audioSongs, 1e-9);
			assertEquals(1.5, vars.audioVoices, 1e-9);
			// The voice slider for aishiteru was never touched and was -1 before Save. It now
			// reads 1.0, so Save stores the value that slider showed, the server default.
			assertEquals(1.0, vars.audioAishiteru, 1e-9);
			assertEquals("english", vars.audioLanguage);
		});
		// The client scales the mod's sounds by the saved volumes, and the reopened screen shows them.
		assertEquals(0.0F, AuraClientAudioSettings.multiplier(new ResourceLocation("aura_monster_ct", "styx_helix_loop")), 1e-6);
		assertEquals(1.5F, AuraClientAudioSettings.multiplier(new ResourceLocation("aura_monster_ct", "beatrice_voice")), 1e-6);
		// Each lookup also serves as the check that the reopened screen shows the saved label.
		widget(reply, "songs: 0%");
		widget(reply, "voicelines: 150%");
		widget(reply, "language: english");

		click(reply, widget(reply, "close"));
		assertNull(game().client.f_91080_);
		// Restores the defaults so later tests don't inherit 0% songs or english.
		resetAudio();
	}

	@Test
	void danielEditorCategoriesModeAndToggleActAndResetButtonResets() throws Exception {
		FMLPaths.setGameDir(game().gameDir);
		AuraBalance.resetAll();
		game().client.m_91152_(null);
		assertEquals(1, command("/daniel"));
		Screen screen = awaitScreen(DanielBalanceScreen.class, null);

		// A click on the second category shows that category's settings.
		Set<String> first = labels(rows(screen));
		// Absolute coordinates 77,105 land on the second category row. A change to the screen's
		// layout means these sums must change too.
		clickAt(screen, 47 + 10 + 20, 25 + 54 + 18 + 8);
		Set<String> second = labels(rows(screen));
		assertNotEquals(first, second);
		// The labels shown must all belong to this category, which is the second one in the list.
		Set<String> subaru = AuraBalance.entries().stream().filter(e -> e.category().equals("1 subaru natsuki"))
				.map(DanielBalanceEntry::label).collect(Collectors.toSet());
		assertFalse(second.isEmpty());
		assertTrue(subaru.containsAll(second), second + " in " + subaru);

		// Scaling settings are Advanced only.
		click(screen, screen.m_6702_().get(0));
		type(screen, "damage_scaling");
		// The damage_scaling filter matches settings, but Simple mode hides them all.
		assertTrue(rows(screen).isEmpty(), "nothing in Simple mode");
		AbstractWidget mode = widget(screen, "Simple");
		// The same button object toggles between Simple and Advanced, so its label is read again
		// after each click.
		click(screen, mode);
		assertEquals("Advanced", mode.m_6035_().getString());
		assertFalse(rows(screen).isEmpty());
		click(screen, mode);
		assertEquals("Simple", mode.m_6035_().getString());
		assertTrue(rows(screen).isEmpty());

		// The pocket switch hides the pocket settings that depend on it; Apply sends it.
		click(screen, screen.m_6702_().get(0));
		// End puts the cursor after the text, then one Backspace per character (14 for
		// damage_scaling) empties the box before the new filter is typed.
		screen.m_7933_(END, 0, 0);
		for (int i = 0; i < "damage_scaling".length(); i++)
			screen.m_7933_(BACKSPACE, 0, 0);
		type(screen, "pocket.");
		int pocketRows = rows(screen).size();
		// More than one row is needed so that the rows hidden by the switch can be seen to
		// disappear.
		assertTrue(pocketRows > 1, String.valueOf(labels(rows(screen))));
		// After the click, the pocket switch itself is the only row left, now reading off.
		click(screen, widget(screen, "on"));
		assertEquals(1, rows(screen).size());
		assertEquals("off", rows(screen).get(0).m_6035_().getString());
		click(screen, widget(screen, "Apply"));
		Screen reply = awaitScreen(DanielBalanceScreen.class, screen);
		// Apply stores the switch as 0.0 for off.
		assertEquals(0.0, AuraBalance.get("pocket.enabled"), 1e-9);

		// Reset puts pocket.enabled back to its default of 1.0 and sends another screen.
		click(reply, widget(reply, "Reset"));
		awaitScreen(DanielBalanceScreen.class, reply);
		assertEquals(1.0, AuraBalance.get("pocket.enabled"), 1e-9);
		// The client's current screen is used because Reset replaced reply.
		click(game().client.f_91080_, widget(game().client.f_91080_, "Close"));
		assertNull(game().client.f_91080_);
	}

	// ---- helpers ----

	/** Dev's own audio back to "follow the server" and the server's defaults, synced to the client. */
	private static void resetAudio() throws Exception {
		srv(() -> {
			AuraAudioSettings settings = AuraAudioSettings.get(game().server);
			settings.songs = 1.0;
			settings.voices = 1.0;
			settings.aishiteru = 1.0;
			settings.language = "japanese";
			AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(game().player());
			vars.audioSongs = -1.0;
			vars.audioVoices = -1.0;
			vars.audioAishiteru = -1.0;
			vars.audioLanguage = "";
			AuraAudioSettings.sync(game().player());
		});
		// Three ticks let the sync reach the client before any open screen is closed.
		tick(3);
		if (game().client.f_91080_ != null)
			game().client.f_91080_.m_7379_();
	}

	private static void click(Screen screen, AbstractWidget widget) throws Exception {
		// Clicks the widget's centre, so width and height are halved.
		clickAt(screen, widget.m_252754_() + widget.m_5711_() / 2.0, widget.m_252907_() + widget.m_93694_() / 2.0);
	}

	/** Mouse pressed and released there, then a tick so messages travel. */
	private static void clickAt(Screen screen, double x, double y) throws Exception {
		// Button 0 is the left mouse button. The assertion makes a click that lands on no widget
		// fail at once, not later at a label check.
		assertTrue(screen.m_6375_(x, y, 0), "click at " + x + "," + y + " taken");
		screen.m_6348_(x, y, 0);
		tick(1);
	}

	private static Set<String> labels(List<AbstractWidget> rows) {
		// Only edit-box rows count as setting labels, and the set drops any duplicates.
		return rows.stream().filter(w -> w instanceof EditBox).map(w -> w.m_6035_().getString()).collect(Collectors.toSet());
	}
}

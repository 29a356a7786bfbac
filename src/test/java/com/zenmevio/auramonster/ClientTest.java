/*
 * Drives the running client through the fixture and checks what a player would see and hear. It
 * covers overlays that start and stop on server messages, FOV, fog and music changes, snow and
 * muffled sounds inside a domain, a post shader during a held cast, volume scaling, the player
 * animation layer, and client rendering for each mod-namespace registry entry. A one-time
 * @BeforeAll hooks three Forge listeners that fill static fields shared by every test: the last
 * FOV, a count of finished HUD passes and the sounds played. Tests tick, then read those fields,
 * and most end scenes in finally blocks so later tests start with overlays off.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zenmevio.auramonster.client.screens.GospelHazeOverlay;
import com.zenmevio.auramonster.client.screens.TabooOverlay;
import com.zenmevio.auramonster.client.screens.UlMinyaOverlay;
import com.zenmevio.auramonster.network.AlShamakMusicMessage;
import com.zenmevio.auramonster.network.AuraAudioSettingsMessage;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.AuraPlayerAnimationMessage;
import com.zenmevio.auramonster.network.GospelHazeMessage;
import com.zenmevio.auramonster.network.IpSqueezeFovMessage;
import com.zenmevio.auramonster.network.TabooSceneMessage;
import com.zenmevio.auramonster.network.UlMinyaSceneMessage;
import com.zenmevio.auramonster.network.UlMinyaSoundMessage;

import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import host.Game;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 33-35: overlays, client effects from server messages, and the client registrations. */
class ClientTest {
	/** What the client's frames showed, seen last in each event's order. */
	private static volatile double lastFov;
	/**
	 * Raised once per finished HUD render; comparing it before and after n ticks shows whether the
	 * HUD was drawn on every frame (a gain of n) or on none (no gain).
	 */
	private static volatile int hudPasses;
	/**
	 * Filled by the sound listener and read and cleared by the tests, so it is wrapped as a
	 * synchronized list.
	 */
	private static final List<SoundInstance> played = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Keeps the listeners from being added twice to the global bus; a second set would count every
	 * HUD pass twice and record every sound twice.
	 */
	private static boolean listening;

	@BeforeAll
	static void watchTheClient() throws Exception {
		// Called before the guard so the fixture game is started even when the listeners are
		// already in place.
		game();
		synchronized (ClientTest.class) {
			if (listening)
				return;
			listening = true;
		}
		// LOWEST priority makes the recorded value the one left after every other listener, the
		// mod's included, has changed it; false skips cancelled events.
		MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ViewportEvent.ComputeFov.class, e -> lastFov = e.getFOV());
		MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderGuiEvent.Post.class, e -> hudPasses++);
		MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, PlaySoundEvent.class, e -> {
			// An earlier listener can leave the event with a null sound; skipping it keeps nulls
			// out of the list, whose later filters call methods on each entry.
			if (e.getSound() != null)
				played.add(e.getSound());
		});
	}

	@Test
	void job33_overlaysRunWhenTheirMessagesArrive() throws Exception {
		setUp();
		Rabbit ally = rabbitAhead(3.0);
		try {
			// Cor Leonis status panel: the mark reaches the client and the HUD draws its panel.
			castAndRelease(117);
			// Two ticks give the mark time to reach the client's copy of the variables.
			tick(2);
			assertEquals(ally.m_20149_(), AuraMonsterModVariables.get(game().localPlayer()).markedAllyUUID,
					"the client's variables carry the mark the panel draws");
			// With the panel up, three ticks must still complete three HUD passes.
			int before = hudPasses;
			tick(3);
			assertEquals(before + 3, hudPasses, "every frame's HUD finished with the panel up");

			send(new GospelHazeMessage(80, 0xF2D27A, true));
			send(new UlMinyaSceneMessage(60, 0, 30, true, false, 0.5, 64.0, 3.5));
			tick(3);
			assertTrue(GospelHazeOverlay.skyActive(), "gospel haze running");
			assertTrue(UlMinyaOverlay.active(), "Ul Minya scene running");

			// The scene is aimed at the ally through its m_19879_ value; one tick is let pass
			// before counting so the frame that starts the scene is left out.
			send(new TabooSceneMessage(200, ally.m_19879_(), 150, 8.0F, 0x2B004F));
			tick(1);
			before = hudPasses;
			tick(5);
			assertTrue(TabooOverlay.skyActive(), "taboo scene running");
			assertEquals(before, hudPasses, "the taboo scene replaces the HUD");
		} finally {
			// Ends the taboo scene with a one-tick message, discards the ally on the server, and
			// ticks 90 times so every running scene winds down before the checks below.
			send(new TabooSceneMessage(1, -1, 1, 256.0F, 0x2B004F));
			game().server(ally::m_6074_);
			tick(90);
		}
		assertFalse(TabooOverlay.skyActive());
		assertFalse(UlMinyaOverlay.active());
		assertFalse(GospelHazeOverlay.skyActive());
		// One tick after everything has ended must again give exactly one HUD pass.
		int before = hudPasses;
		tick(1);
		assertEquals(before + 1, hudPasses, "the HUD is back");
	}

	@Test
	void job34_fovFogAndMusicFollowServerMessages() throws Exception {
		setUp();
		// The FOV setting from the client options, read before the pulse, is the baseline for both
		// checks.
		double baseFov = Minecraft.m_91087_().f_91066_.m_231837_().m_231551_();
		// FOV pulse of Invisible Providence.
		send(new IpSqueezeFovMessage(20, 0.25F));
		tick(4);
		// The squeeze factor is 1 - 0.25; with a base of 70 the expected FOV is 52.5, allowed to
		// be off by 0.5.
		assertEquals(baseFov * 0.75, lastFov, 0.5, "squeezed FOV");
		tick(25);
		// After 29 ticks in all the FOV must match the base almost exactly, not just roughly.
		assertEquals(baseFov, lastFov, 1e-6, "FOV back after the pulse");

		// Taboo fog closes in on the fog radius.
		float openFog = RenderSystem.getShaderFogEnd();
		send(new TabooSceneMessage(200, -1, 150, 8.0F, 0x2B004F));
		tick(140);
		float closed = RenderSystem.getShaderFogEnd();
		send(new TabooSceneMessage(1, -1, 1, 256.0F, 0x2B004F));
		tick(5);
		// The closed fog must end under 12 blocks and nearer than before; the one-tick message
		// with 256 and five ticks must restore the open value.
		assertTrue(closed < 12.0F && closed < openFog, "taboo fog end " + closed + " (open " + openFog + ")");
		assertEquals(openFog, RenderSystem.getShaderFogEnd(), 1e-4, "fog opens after the scene");

		// Al Shamak music starts and fades out on its messages.
		UUID domain = UUID.randomUUID();
		// Cleared so the search below sees only sounds started by this message.
		played.clear();
		send(new AlShamakMusicMessage(true, domain, 0.5, 64.0, 0.5, 0, 15.0, 16.0, 0.5F));
		tick(2);
		SoundInstance music = played.stream().filter(s -> s.m_7904_().equals(new ResourceLocation("aura_monster_ct", "styx_helix_intro")))
				.findFirst().orElseThrow(() -> new AssertionError("no intro played: " + played));
		// m_120403_ on the sound manager must report the intro right after it starts and stop
		// reporting it 15 ticks after the stop message.
		assertTrue(Minecraft.m_91087_().m_91106_().m_120403_(music));
		send(new AlShamakMusicMessage(false, domain, 0.5, 64.0, 0.5, 10, 15.0, 16.0, 0.5F));
		tick(15);
		assertFalse(Minecraft.m_91087_().m_91106_().m_120403_(music), "music faded out");
	}

	/** Al Shamak (Beatrice, 118) snows vanilla snowflakes and plays muffled rabbit sounds on the client of a player inside its domain; no snow outside. */
	@Test
	void job34_alShamakSnowsInsideItsDomain() throws Exception {
		// true brings Beatrice out, which this cast needs.
		setUp(true);
		Rabbit target = rabbitAhead(6.0);
		played.clear();
		try {
			castAndRelease(118);
			tick(100);
			// 100 ticks let the domain form and flakes spawn before counting.
			assertTrue(snowflakes() > 0, "snow falls inside the domain");
			tick(300);
			// The rabbit sound has to come from the HOSTILE source with a volume above 0 and below
			// 0.55, which is how muffling is checked here.
			assertTrue(played.stream().anyMatch(s -> s.m_7904_().equals(new ResourceLocation("entity.rabbit.ambient"))
					&& s.m_8070_() == SoundSource.HOSTILE && s.m_7769_() > 0F && s.m_7769_() < 0.55F), "muffled rabbit sound: " + played);
			// Moves Dev to x 200.5 so he stands outside the domain, then 45 ticks let existing
			// flakes die out.
			onServer(p -> p.f_8906_.m_9774_(200.5, 64.0, 0.5, 0.0F, 0.0F));
			tick(45);
			assertEquals(0, snowflakes(), "none outside it");
		} finally {
			// Runs the same cast again, discards the target and ticks 300 times so the next test
			// starts without this domain.
			castAndRelease(118);
			game().server(target::m_146870_);
			tick(300);
		}
	}

	/** Ul Shamak's black hole (Beatrice, 116 held) puts its post shader and its sound on the client, and takes the shader off with the orb. */
	@Test
	void ulShamakBlackholeAppliesThePostShaderWhileItLasts() throws Exception {
		setUp(true);
		Minecraft mc = Minecraft.m_91087_();
		try {
			cast(116);
			tick(40);
			// 40 ticks into the held cast the game renderer's m_109149_ must be set.
			assertNotNull(mc.f_91063_.m_109149_(), "the black hole shader is on");
			assertTrue(mc.m_91106_().playing().stream().anyMatch(s -> s.m_7904_().m_135815_().equals("f_12286_")),
					"its loop, started silent, fades in: " + mc.m_91106_().playing());
		} finally {
			release();
			tick(40);
		}
		// Checked after the finally block, so it runs only when the checks in try have passed and
		// the release has had 40 ticks.
		assertNull(mc.f_91063_.m_109149_(), "and off once the orb is gone");
	}

	/** The player's song volume scales the mod's managed sounds. */
	@Test
	void songVolumeScalesTheModsSounds() throws Exception {
		setUp();
		played.clear();
		UUID pad = UUID.randomUUID();
		try {
			// Song volume 0.5, the other two volumes 1.0.
			send(new AuraAudioSettingsMessage(0.5, 1.0, 1.0, "japanese"));
			send(new UlMinyaSoundMessage(pad, 0.5, 64.0, 0.5, 300));
			// 45 ticks let the sound start and ease toward its final volume.
			tick(45);
			SoundInstance shot = played.stream().filter(s -> s.m_7904_().m_135815_().equals("longershot")).findFirst()
					.orElseThrow(() -> new AssertionError("no Ul Minya sound: " + played));
			// 0.95 scaled by the song volume 0.5 gives 0.475, allowed to be off by 0.02.
			assertEquals(0.95F * 0.5F, shot.m_7769_(), 0.02F, "eased to half of 0.95");
		} finally {
			send(new AuraAudioSettingsMessage(1.0, 1.0, 1.0, "japanese"));
			tick(1);
		}
	}

	/** The player's voice volume scales a voice line the server plays (Beatrice's summon line). */
	@Test
	void job34_voiceVolumeScalesAVoiceLineTheServerPlays() throws Exception {
		setUp();
		try {
			send(new AuraAudioSettingsMessage(1.0, 0.5, 1.0, "japanese"));
			// One tick lets the settings arrive before the press, and the list is cleared after it
			// so only sounds from the press are searched.
			tick(1);
			played.clear();
			press113(false, 1);
			SoundInstance line = played.stream().filter(s -> s.m_7904_().m_135815_().equals("beako_summon")).findFirst()
					.orElseThrow(() -> new AssertionError("no summon line: " + played));
			// The summon line must come out at exactly the voice volume, 0.5.
			assertEquals(0.5F, line.m_7769_(), 1e-4F);
		} finally {
			send(new AuraAudioSettingsMessage(1.0, 1.0, 1.0, "japanese"));
			tick(1);
		}
	}

	/** A player animation message plays on Dev's animation layer. */
	@Test
	void playerAnimationMessagePlaysOnTheLayer() throws Exception {
		setUp();
		send(new AuraPlayerAnimationMessage(player().m_19879_(), "superaura", true));
		tick(2);
		ModifierLayer<?> layer = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(game().localPlayer())
				.get(new ResourceLocation("aura_monster_ct", "player_animation"));
		assertNotNull(layer, "the mod's layer is registered for players");
		try {
			assertTrue(layer.isActive(), "superaura is playing");
		} finally {
			// An empty animation name is sent in finally so the layer is left idle for later
			// tests.
			send(new AuraPlayerAnimationMessage(player().m_19879_(), "", true));
			tick(10);
		}
	}

	@Test
	void job35_everyEntityBlockEntityParticleArmorAndItemHasItsClientSide() throws Exception {
		Minecraft mc = Minecraft.m_91087_();
		Game host = game();
		// Every failure is gathered here so one assertion lists them all instead of stopping at
		// the first.
		List<String> missing = new ArrayList<>();
		ForgeRegistry.of(ForgeRegistries.ENTITY_TYPES.getRegistryKey()).entries().forEach((id, type) -> {
			if (!id.m_135827_().equals("aura_monster_ct"))
				return;
			// One entity of each mod type is made in the client level; the entry fails if none is
			// made or no renderer is found for it.
			Entity entity = type.m_20615_(host.client.f_91073_);
			if (entity == null || mc.m_91290_().m_114382_(entity) == null)
				missing.add("renderer of " + id);
		});
		// The private providers map of the block entity renderer registry, read by reflection,
		// lists every block entity type with a renderer.
		Map<?, ?> blockEntityRenderers = field(mc.m_167982_(), "providers");
		ForgeRegistry.of(ForgeRegistries.BLOCK_ENTITY_TYPES.getRegistryKey()).entries().forEach((id, type) -> {
			if (id.m_135827_().equals("aura_monster_ct") && !blockEntityRenderers.containsKey(type))
				missing.add("renderer of block entity " + id);
		});
		ForgeRegistry.of(ForgeRegistries.PARTICLE_TYPES.getRegistryKey()).entries().forEach((id, type) -> {
			// Each mod particle type is cast to SimpleParticleType; createParticle returning null
			// counts as a type with no client provider.
			if (id.m_135827_().equals("aura_monster_ct")
					&& mc.f_91061_.createParticle((SimpleParticleType) type, host.client.f_91073_, 0.5, 65.0, 0.5, 0.0, 0.0, 0.0) == null)
				missing.add("particle " + id);
		});
		int withClientSide = 0;
		for (Map.Entry<ResourceLocation, Item> entry : ForgeRegistry.of(ForgeRegistries.ITEMS.getRegistryKey()).entries().entrySet()) {
			if (!entry.getKey().m_135827_().equals("aura_monster_ct"))
				continue;
			Item item = entry.getValue();
			List<IClientItemExtensions> extensions = new ArrayList<>();
			// initializeClient hands its extensions to the callback; items that give none have no
			// client side and are skipped.
			item.initializeClient(extensions::add);
			if (extensions.isEmpty())
				continue;
			withClientSide++;
			IClientItemExtensions ext = extensions.get(0);
			// Armor must give a humanoid model for its slot, built over the stub base model; any
			// other item with a client side must give a custom renderer.
			if (item instanceof ArmorItem armor) {
				HumanoidModel<?> model = ext.getHumanoidArmorModel(host.localPlayer(), new ItemStack(item), armor.m_266204_().m_266308_(), baseModel());
				if (model == null)
					missing.add("armor model of " + entry.getKey());
			} else if (ext.getCustomRenderer() == null) {
				missing.add("item renderer of " + entry.getKey());
			}
		}
		assertEquals(List.of(), missing);
		// The count is exact, so adding or removing a client-side item breaks this line until the
		// number is updated.
		assertEquals(7, withClientSide, "3 Subaru armor pieces, 3 tracksuit pieces and the Incomplete Gospel");
	}

	// --- helpers ---

	private static long snowflakes() throws Exception {
		ParticleEngine engine = game().client.f_91061_;
		// Counts the live particles whose type is f_175821_.
		return engine.particles().stream().filter(p -> engine.typeOf(p) == ParticleTypes.f_175821_).count();
	}

	private static HumanoidModel<?> baseModel() {
		// HumanoidModel's constructor looks up these seven child parts by name, so empty parts
		// under exactly those names are enough.
		Map<String, ModelPart> parts = new java.util.HashMap<>();
		for (String name : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"})
			parts.put(name, new ModelPart(List.of(), Map.of()));
		return new HumanoidModel<>(new ModelPart(List.of(), parts));
	}

	private static void setUp() throws Exception {
		// Without Beatrice.
		setUp(false);
	}

	/** Dev as AuraMonster on a stone floor at the origin, looking south, with Beatrice out or not. */
	private static void setUp(boolean beatrice) throws Exception {
		// Passes 6 to the fixture's start-up, then sets Beatrice out or in and lets two ticks
		// settle both.
		auraMonsterAtOrigin(6);
		beatriceOut(beatrice, 1);
		tick(2);
	}
}

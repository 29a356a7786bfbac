/*
 * Checks, from the player's side, four changes the mod makes to vanilla behaviour. Casting 116
 * stops a Creeper and a Warden from targeting Dev. A flagged death sends a chat line once. Casting
 * 117 makes an ally glow only on Dev's client, coloured by its health. A TabooSceneMessage pulls
 * the sky fog in and swaps out the vanilla sky. Each test stands at its own x coordinate, so mobs
 * spawned in one test don't meet another. Each test also undoes its mobs, cooldowns, technique or
 * scene in a finally block, so a failed assertion still leaves the shared game as it was.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zenmevio.auramonster.mixins.EntitySharedFlagsAccessor;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.TabooSceneMessage;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.warden.Warden;

import org.junit.jupiter.api.Test;

/** Job 19: the mixins into vanilla classes (targeting, Warden, death message, entity flags, fog and sky). */
class VanillaHooksTest {
	@Test
	void job19_shamakHidesItsCasterFromMobsAndTheWarden() throws Exception {
		auraMonster(100000);
		dismissBeatrice();
		int x = 7000, z = 7000;
		standAt(x, z, 10);
		// The Creeper stands 7 blocks south of Dev and the Warden 5 blocks east.
		Creeper creeper = spawn(EntityType.f_20558_, x + 0.5, 100, z + 7.5);
		Warden warden = spawn(EntityType.f_217015_, x + 5.5, 100, z + 0.5);
		try {
			tick(1);
			// The baseline check that targeting works at all. Its target is then cleared, so any
			// later target must be a fresh choice.
			assertSame(player(), creeper.m_5448_(), "without Shamak the creeper targets Dev");
			onServer(p -> creeper.m_6710_(null));

			cast(116);
			// The target is checked on every one of 70 ticks. A target picked up on any tick fails
			// the test and names the tick.
			for (int i = 0; i < 70; i++) {
				tick(1);
				assertNull(creeper.m_5448_(), "tick " + i + ": Shamak hides Dev from the creeper");
			}
			// The Warden is checked only once, after the 70 ticks.
			assertNull(warden.m_5448_(), "the Warden grows no anger at Dev");
		} finally {
			// The mobs are discarded and the cooldown reset, so the next test can cast again.
			onServer(p -> {
				creeper.m_146870_();
				warden.m_146870_();
			});
			tick(1);
			command("/zenmevio ResetCooldown Dev");
		}
	}

	@Test
	void job19_returnByDeathBacklashDeathSaysILoveYou() throws Exception {
		game();
		// another technique, so passive Return by Death does not undo the death
		command("/zenmevio Addon SetTechnique Dev Flame");
		tick(2);
		standAt(7200, 7000, 10);
		try {
			onServer(p -> {
				// The flag is set just before a 1000-point hit, so this death is the one that
				// reads it.
				p.getPersistentData().m_128379_("AuraRbdBacklashDeathMessage", true);
				p.m_6469_(p.m_269291_().m_269264_(), 1000.0F);
			});
			assertTrue(player().m_21224_(), "Dev died");
			assertTrue(player().received.contains("chat: i love you dev"), player().received.toString());
			// The flag must be removed by the death it applied to.
			assertFalse(player().getPersistentData().m_128441_("AuraRbdBacklashDeathMessage"), "for this one death only");
		} finally {
			// Dev is respawned and the technique restored even when an assertion above failed.
			respawnIfDead();
			command("/zenmevio SetTechnique AuraMonster Dev");
			tick(2);
		}
	}

	@Test
	void job19_corLeonisGlowIsShownOnlyToTheCaster() throws Exception {
		auraMonster(100000);
		dismissBeatrice();
		int x = 7400, z = 7000;
		standAt(x, z, 10);
		Rabbit ally = rabbit(x + 0.5, 100, z + 4.5);
		try {
			cast(117);
			// Twelve ticks let the mark land before its UUID is read from the player's variables.
			tick(12);
			assertEquals(ally.m_20149_(), AuraMonsterModVariables.get(player()).markedAllyUUID);
			byte flags = serverGet(p -> ally.m_20088_().m_135370_(EntitySharedFlagsAccessor.aura_monster_ct$sharedFlags()));
			// 1 << 6 is 64, the vanilla glowing bit in the shared flags, and it must stay clear on
			// the server.
			assertEquals(0, flags & (1 << 6), "the glow goes to the caster's client alone, not into the rabbit's own flags");
			// The client's own copy of the rabbit, found by entity id, is where the glow and team
			// colour are seen.
			Entity seen = game().client.f_91073_.m_6815_(ally.m_19879_());
			assertTrue(seen.isCurrentlyGlowing(), "Dev's client sees the ally glow");
			assertEquals(ChatFormatting.WHITE, teamColour(seen), "white at full health");
			onServer(p -> ally.m_21153_(ally.m_21233_() / 2.0F));
			// Six ticks let the health change reach the client's team colour.
			tick(6);
			assertEquals(ChatFormatting.YELLOW, teamColour(seen), "yellow at half health");
			// That player flag is set only for the castAndRelease call that ends the mark, and
			// cleared right after.
			onServer(p -> p.m_20260_(true));
			castAndRelease(117);
			onServer(p -> p.m_20260_(false));
			assertFalse(seen.isCurrentlyGlowing(), "the glow ends with the mark");
		} finally {
			onServer(p -> ally.m_146870_());
			tick(3);
			command("/zenmevio ResetCooldown Dev");
		}
	}

	@Test
	void job19_returnByDeathBlindnessClosesTheSkyFog() throws Exception {
		game();
		try {
			// The fourth argument, 6.0, is the value the fog end is checked against below.
			send(new TabooSceneMessage(400, -1, 300, 6.0F, 0x2B004F));
			tick(150);
			assertFalse(game().client.f_91060_.vanillaSky(), "the frame drew the taboo sky instead of the vanilla one");
			// a frame's sky fog, as the level renderer sets it up
			FogRenderer.setupFog(game().client.f_91063_.m_109153_(), FogRenderer.FogMode.FOG_SKY, 192.0F, false, 1.0F);
			assertEquals(0.0F, RenderSystem.getShaderFogStart(), 1e-4);
			// 6.0 scaled by 0.8 gives a fog end of 4.8, with 0.05 allowed either way.
			assertEquals(6.0F * 0.8F, RenderSystem.getShaderFogEnd(), 0.05F, "the sky closes in with the blindness");
		} finally {
			// The checks after this block rely on this message ending the scene within three
			// ticks.
			send(new TabooSceneMessage(1, -1, 1, 256.0F, 0x2B004F));
			tick(3);
		}
		// The same setup call as above, with the scene over, must leave the 192 it was given as
		// the fog end.
		FogRenderer.setupFog(game().client.f_91063_.m_109153_(), FogRenderer.FogMode.FOG_SKY, 192.0F, false, 1.0F);
		assertEquals(192.0F, RenderSystem.getShaderFogEnd(), 1e-3, "vanilla sky fog once the scene is over");
		assertTrue(game().client.f_91060_.vanillaSky(), "and the vanilla sky");
	}

	// --- helpers ---

	private static ChatFormatting teamColour(Entity seen) throws Exception {
		// Looks up the team the client's scoreboard holds for the entity's scoreboard name and
		// returns that team's colour.
		return game().client.f_91073_.m_6188_().getPlayersTeam(seen.m_6302_()).getColor();
	}

	private static void respawnIfDead() throws Exception {
		// Acts only when Dev is dead or not alive, so it can be called after a death that never
		// happened.
		if (player().m_21224_() || !player().m_6084_()) {
			onServer(p -> p.m_20194_().m_6846_().m_11236_(p, false));
			tick(2);
		}
	}
}

/*
 * Exercises the passive Return by Death and the Beatrice companion through the statically imported
 * fixture helpers. Each test starts from fresh, with or without Beatrice out, then drives the
 * server with ticks, damage, sneaking casts of 113, attacks and entity interactions. It then reads
 * position, health, the player's variables and the action-bar lines recorded in received. A test
 * that leaves the overworld returns in a finally block, and the test whose player really dies
 * respawns it at the end, so the next test starts with a live player in place.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.AbilitiesTwoTest.*;
import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenmevio.auramonster.client.screens.TabooOverlay;
import com.zenmevio.auramonster.entity.BeatriceEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Jobs 27 and 28: the passive Return by Death and the Beatrice companion. */
class PassiveTest {
	// ---------------------------------------------------------------- job 27

	@Test
	void job27_lethalDamageRewindsToTheSavedPointInsteadOfKilling() throws Exception {
		fresh(false); // the cooldown reset leaves a checkpoint at the spawn
		// A few ticks let the fresh state settle before the player is moved.
		tick(3);
		// Moves the player 8 blocks off the saved point, so a rewind to x 0.5, z 0.5 can be
		// measured.
		game().server(() -> dev().f_8906_.m_9774_(8.5, 64, 8.5, 90.0F, 0.0F));
		tick(1);
		// Cursed energy is read before the hit, to show that the rewind spends some.
		double ce = ce();
		// The same ServerPlayer object must still be the player afterwards. A death would replace
		// it.
		ServerPlayer before = dev();
		// 1000 damage is far more than any health the player has, so without the passive it would
		// kill.
		game().server(() -> dev().m_6469_(dev().m_269291_().m_269425_(), 1000.0F));
		tick(1);
		assertSame(before, dev(), "no death, no respawn");
		assertTrue(game().onServer(() -> dev().m_6084_()), "the player lives");
		// The rewind undoes the move, from x 8.5 back to x 0.5, within 1e-6.
		assertEquals(0.5, game().onServer(() -> dev().m_20185_()), 1e-6, "rewound to the saved point");
		assertEquals(0.5, game().onServer(() -> dev().m_20189_()), 1e-6);
		assertTrue(game().onServer(() -> dev().m_21223_()) >= 1.0F);
		assertTrue(ce() < ce, "the rewind costs cursed energy");
	}

	@Test
	void returnByDeathGuardsThenCoolsDownAndAFurtherLethalHitKills() throws Exception {
		// Beatrice is out here, so the rewind's effect on her link can be checked.
		fresh(true);
		tick(3);
		game().server(() -> dev().m_6469_(dev().m_269291_().m_269425_(), 1000.0F));
		tick(1);
		assertTrue(game().onServer(() -> dev().m_6084_()));
		assertEquals("", vars().beatriceUUID, "the rewind sends Beatrice away");
		assertTrue(vars().beatriceDeathCooldownTicks > 0);
		// Health is captured right after the rewind. The one-point hit must leave it unchanged.
		float health = game().onServer(() -> dev().m_21223_());
		game().server(() -> dev().m_6469_(dev().m_269291_().m_269425_(), 1.0F));
		assertEquals(health, game().onServer(() -> dev().m_21223_()), 1e-6, "just after a rewind, damage is ignored");
		// Sneaking while casting 113 asks for the passive's status on the action bar.
		game().server(() -> dev().m_20260_(true));
		castOnce(113);
		game().server(() -> dev().m_20260_(false));
		// The minutes-and-seconds form appears only while the cooldown runs. The ready state
		// prints "ready" instead.
		assertTrue(dev().received.stream().anyMatch(l -> l.matches("action bar: return by death: \\d+m \\d+s")), dev().received.toString());
		// 45 ticks ends the short guard after the rewind while the cooldown still runs, as the
		// kill that follows shows.
		tick(45);
		// The dying player is kept, because the player list replaces it on respawn.
		ServerPlayer before = dev();
		game().server(() -> dev().m_6469_(dev().m_269291_().m_269425_(), 1000.0F));
		// Checked in the same tick, on the kept object, before any respawn.
		assertFalse(game().onServer(() -> before.m_6084_()), "on cooldown the lethal hit kills");
		tick(1);
		// Read on the client side: no fog or sky effect was started by an ordinary death.
		assertFalse(TabooOverlay.skyActive(), "an ordinary death brings no taboo fog or sky");
		// Respawns so later tests have a live player.
		respawn(before);
	}

	@Test
	void returnByDeathStatusSaysReadyWithASavedPoint() throws Exception {
		fresh(false);
		tick(3);
		game().server(() -> dev().m_20260_(true));
		castOnce(113);
		game().server(() -> dev().m_20260_(false));
		// With a fresh checkpoint and no rewind spent, the status reads ready rather than a
		// countdown.
		assertTrue(dev().received.contains("action bar: return by death: ready"), dev().received.toString());
	}

	// ---------------------------------------------------------------- job 28

	@Test
	void job28_beatriceFollowsAndZapsWhatTheOwnerHits() throws Exception {
		fresh(true);
		tick(35); // the summon freeze
		// Moves the player 10 blocks along x, so Beatrice has to follow.
		game().server(() -> dev().f_8906_.m_9774_(10.5, 64, 0.5, 0.0F, 0.0F));
		// 80 ticks give her time to catch up.
		tick(80);
		BeatriceEntity beatrice = beatrice();
		assertNotNull(beatrice);
		// The value of m_20280_ between Beatrice and the player must stay under 16.
		assertTrue(game().onServer(() -> beatrice.m_20280_(dev())) < 16.0, "Beatrice follows her owner");
		// The rabbit is placed a few blocks from the player's new position.
		Rabbit rabbit = rabbit(12.5, 64, 2.5);
		game().server(() -> dev().m_5706_(rabbit));
		// Health is read after the player's own hit, so any further loss comes from Beatrice.
		float afterHit = game().onServer(() -> rabbit.m_21223_());
		tick(35);
		// Either outcome counts: the zap may kill the rabbit outright.
		assertTrue(game().onServer(() -> !rabbit.m_6084_() || rabbit.m_21223_() < afterHit), "an aggressive Beatrice zaps what her owner hit");
	}

	@Test
	void sneakRightClickMakesBeatricePassiveSoSheStopsZapping() throws Exception {
		fresh(true);
		tick(35);
		BeatriceEntity beatrice = beatrice();
		game().server(() -> dev().m_20260_(true));
		// Sneaking while interacting with Beatrice toggles her between aggressive and passive.
		interact(dev(), beatrice);
		game().server(() -> dev().m_20260_(false));
		assertTrue(dev().received.contains("action bar: beako: passive"), dev().received.toString());
		assertFalse(vars().beatriceAggressive);
		// The player was not moved, so the rabbit is placed near the spawn.
		Rabbit rabbit = rabbit(2.5, 64, 2.5);
		game().server(() -> dev().m_5706_(rabbit));
		float afterHit = game().onServer(() -> rabbit.m_21223_());
		tick(35);
		// 35 ticks pass with no further loss, within 1e-6.
		assertEquals(afterHit, game().onServer(() -> rabbit.m_21223_()), 1e-6, "a passive Beatrice does not zap");
		// Toggles her back so the companion is aggressive again for later tests.
		game().server(() -> dev().m_20260_(true));
		interact(dev(), beatrice);
		game().server(() -> dev().m_20260_(false));
		assertTrue(vars().beatriceAggressive, "the second sneak-click makes her aggressive again");
	}

	@Test
	void beatriceDeathStartsSummonCooldown() throws Exception {
		fresh(true);
		tick(35);
		BeatriceEntity beatrice = beatrice();
		Rabbit rabbit = rabbit(2.5, 64, 2.5);
		// Damage this large, from a source tied to the rabbit, kills her in one hit.
		game().server(() -> beatrice.m_6469_(beatrice.m_269291_().m_269333_(rabbit), 100000.0F));
		tick(1);
		assertFalse(game().onServer(() -> beatrice.m_6084_()), "Beatrice is gone");
		assertEquals("", vars().beatriceUUID);
		assertTrue(vars().beatriceDeathCooldownTicks > 0, "her death starts the death cooldown");
		// A plain cast of 113 tries to summon her. The cooldown must refuse it.
		castOnce(113);
		assertNull(beatrice(), "no summon while the death cooldown runs");
		// 120 ticks is longer than the 100-tick wait after which a vanished Beatrice is replaced.
		tick(120);
		assertNull(beatrice(), "no automatic respawn after a death");
	}

	@Test
	void beatriceThatVanishesWithoutDyingIsRespawned() throws Exception {
		fresh(true);
		BeatriceEntity beatrice = beatrice();
		// Removes her without a death. The tick count below waits until the player has been in the
		// world for 100 ticks, plus 2 more. For example, at f_19797_ 30 it waits 72 ticks, and
		// past 100 it waits only 2.
		game().server(() -> beatrice.m_146870_());
		// a replacement comes once the player has been in the world for 100 ticks
		tick(2 + Math.max(0, 100 - game().onServer(() -> dev().f_19797_)));
		BeatriceEntity replacement = beatrice();
		assertNotNull(replacement, "a replacement is summoned");
		// The replacement is a new entity, and the link now points at it.
		assertNotEquals(beatrice.m_20149_(), replacement.m_20149_());
		assertEquals(replacement.m_20149_(), vars().beatriceUUID);
	}

	@Test
	void beatriceFollowsHerOwnerToAnotherDimension() throws Exception {
		fresh(true);
		BeatriceEntity old = beatrice();
		// The server is captured once so the finally block can reach the overworld.
		var server = game().server;
		try {
			// Moves the player to the level for Level.f_46429_.
			game().server(() -> dev().m_8999_(server.m_129880_(Level.f_46429_), 0.5, 64, 0.5, 0.0F, 0.0F));
			tick(2);
			BeatriceEntity moved = beatrice();
			assertNotNull(moved, "a Beatrice is with the owner in the nether");
			assertSame(server.m_129880_(Level.f_46429_), moved.m_9236_());
			assertEquals(moved.m_20149_(), vars().beatriceUUID);
			// m_213877_ reports true for the Beatrice left in the overworld.
			assertTrue(old.m_213877_(), "the one left behind is gone");
		} finally {
			// Returns the player to the overworld spawn even when an assertion failed.
			game().server(() -> dev().m_8999_(server.m_129783_(), 0.5, 64, 0.5, 0.0F, 0.0F));
			tick(2);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The respawn button: the player list replaces the dead player. */
	private static void respawn(ServerPlayer dead) throws Exception {
		var server = game().server;
		// With false, m_11236_ respawns the dead player as after a death. Two ticks let the new
		// player join.
		game().server(() -> server.m_6846_().m_11236_(dead, false));
		tick(2);
	}
}

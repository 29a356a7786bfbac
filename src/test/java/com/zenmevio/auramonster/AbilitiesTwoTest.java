/*
 * Drives casts 116, 117 and 118 in a running game and checks their results in server state:
 * effects on rabbits, shadow orbs, player variables, chat and action-bar lines and cooldowns.
 * There is no setUp: each test calls fresh first, which revives a dead Dev, resets energy,
 * toggles, effects and seal, removes Beatrice and every non-player entity, and summons her again
 * when Beatrice's moves are needed. Cooldowns are read from the player's persistent data under
 * "AuraMoveCooldownUnits_" plus the move's key, and orbs are found by a search of the whole level.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import host.Game;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import zenmevio.network.ZenmevioModVariables;

/** Jobs 23-25: the aura casts 116 (Shamak / Ul Shamak), 117 (Cor Leonis / EMM) and 118 (Taboo / Al Shamak / Ol Shamak). */
class AbilitiesTwoTest {
	/**
	 * Spans ±3.0E7 horizontally and ±2048 vertically, so a search with it finds entities anywhere
	 * in the level.
	 */
	private static final AABB WORLD = new AABB(-3.0E7D, -2048.0D, -3.0E7D, 3.0E7D, 2048.0D, 3.0E7D);

	// ---------------------------------------------------------------- job 23

	@Test
	void job23_shamakBlindsNearbyTargetsDrainsCeAndStartsCooldown() throws Exception {
		fresh(false);
		Rabbit rabbit = rabbit(0.5, 64, 3.5);
		double ce = ce();
		castOnce(116);
		assertTrue(game().onServer(() -> rabbit.m_21023_(MobEffects.f_19610_) && rabbit.m_21023_(MobEffects.f_216964_)),
				"a target in the Shamak zone is blinded and darkened");
		assertTrue(ce() < ce, "Shamak costs cursed energy");
		// The key "shamak" becomes "AuraMoveCooldownUnits_shamak" in the player's persistent data.
		assertTrue(cooldownUnits("shamak") > 0, "Shamak goes on cooldown");
		assertTrue(allOrbs().isEmpty(), "plain Shamak makes no orb");
	}

	@Test
	void ulShamakOrbLivesWhileHeldAndEndsWithCooldownOnRelease() throws Exception {
		fresh(true);
		double ce = ce();
		// The key stays down, since Ul Shamak lives only while 116 is held.
		cast(116);
		tick(3);
		List<ShadowOrbEntity> orbs = allOrbs();
		assertEquals(1, orbs.size(), "holding 116 with Beatrice's moves makes one shadow orb");
		assertEquals("UL", orbs.get(0).getMode());
		// The orb's UUID is stored in the variables, and release is expected to empty it again.
		assertEquals(orbs.get(0).m_20149_(), vars().ulShamakOrbUUID);
		assertTrue(ce() < ce, "Ul Shamak costs cursed energy to start");
		tick(60);
		assertTrue(game().onServer(() -> orbs.get(0).m_6084_()), "the orb stays while the key is held (past its 30-tick buffer)");
		release();
		tick(2);
		assertFalse(game().onServer(() -> orbs.get(0).m_6084_()), "releasing the key collapses the orb");
		assertEquals("", vars().ulShamakOrbUUID);
		assertTrue(cooldownUnits("ulshamak") > 0, "Ul Shamak goes on cooldown when it ends");
	}

	@Test
	void ulShamakCollapsesWhenCursedEnergyRunsOut() throws Exception {
		fresh(true);
		cast(116);
		tick(3);
		assertFalse(vars().ulShamakOrbUUID.isEmpty());
		// The huge negative amount empties the energy whatever was there.
		command("/zenmevio Addon AddCursedEnergy @s -1000000000");
		tick(60); // warmup, then the first per-second drain finds no energy
		assertEquals("", vars().ulShamakOrbUUID, "the orb collapses without energy even though the key is held");
		assertTrue(allOrbs().isEmpty());
		assertTrue(cooldownUnits("ulshamak") > 0);
		release();
		tick(1);
	}

	// ---------------------------------------------------------------- job 24

	@Test
	void job24_corLeonisRequestIsAcceptedBySecondSneakClick() throws Exception {
		fresh(false);
		// The second player stands 4 blocks ahead, in the caster's sight.
		ServerPlayer ally = secondPlayer("Ally", 0.5, 64, 4.5);
		try {
			castOnce(117);
			assertTrue(ally.received.stream().anyMatch(l -> l.contains("Dev sent a Cor Leonis request")), ally.received.toString());
			assertTrue(dev().received.contains("chat: Cor Leonis request sent to Ally."), dev().received.toString());
			assertEquals("", vars().markedAllyUUID, "a player is only asked, not marked");
			game().server(() -> ally.m_20260_(true));
			// The first sneak-click only arms the confirmation, so the same click is sent twice.
			interact(ally, dev());
			assertEquals("", vars().markedAllyUUID, "the first sneak-click only arms the confirmation");
			interact(ally, dev());
			assertEquals(ally.m_20149_(), vars().markedAllyUUID, "second sneak-click completes the mark");
			assertTrue(ally.received.contains("chat: Cor Leonis mark accepted. Damage transfer can be lethal."));
		} finally {
			// The second player is logged out in the finally block, so a failed check cannot leave
			// it in the world for later tests.
			logOut(ally);
		}
	}

	@Test
	void corLeonisRefusesCreativePlayers() throws Exception {
		fresh(false);
		ServerPlayer ally = secondPlayer("Builder", 0.5, 64, 4.5);
		try {
			game().server(() -> ally.m_150110_().f_35937_ = true);
			castOnce(117);
			assertTrue(dev().received.contains("chat: Cor Leonis needs a survival or adventure player."), dev().received.toString());
			// The refusal goes only to the caster, so the creative player receives nothing.
			assertTrue(ally.received.isEmpty(), "no request reaches a creative player");
		} finally {
			logOut(ally);
		}
	}

	@Test
	void corLeonisBurdenModesToggleAndChantSharesEffects() throws Exception {
		fresh(false);
		Rabbit rabbit = rabbit(0.5, 64, 4.5);
		castOnce(117);
		// A rabbit is marked at once, where a player is only asked.
		assertEquals(rabbit.m_20149_(), vars().markedAllyUUID, "a non-hostile mob in sight is marked at once");
		// The cooldown is reset before each recast, or the mode change would be blocked.
		ResetCooldown();
		castOnce(117);
		assertEquals(1, vars().corBurdenMode, "recast on the marked ally shifts the burden");
		assertTrue(dev().received.contains("action bar: Cor Leonis burden shifted."));
		castOnce(117);
		assertEquals(0, vars().corBurdenMode, "recast ends the shift");
		// Flow set before the recast gives mode 2, where a plain recast toggles between 0 and 1.
		setBase(true, false);
		castOnce(117);
		assertEquals(2, vars().corBurdenMode, "with Flow the caster takes the burden");
		setBase(false, true);
		// The caster gets one effect for 400 ticks, so the chant has exactly one effect to move
		// and reports "shared 1 effects".
		game().server(() -> dev().m_7292_(new MobEffectInstance(MobEffects.f_19621_, 400, 0, false, true, true)));
		double ce = ce();
		castOnce(117);
		assertTrue(game().onServer(() -> rabbit.m_21023_(MobEffects.f_19621_) && !dev().m_21023_(MobEffects.f_19621_)),
				"the chant moves the caster's effects onto the ally");
		assertTrue(dev().received.contains("action bar: Chant: shared 1 effects."));
		assertTrue(ce() < ce);
		setBase(false, false);
		ResetCooldown();
		// Sneak is set only for this cast, since a sneak cast of 117 removes the mark instead of
		// recasting.
		game().server(() -> dev().m_20260_(true));
		castOnce(117);
		game().server(() -> dev().m_20260_(false));
		assertEquals("", vars().markedAllyUUID, "sneak-cast removes the mark");
		assertEquals(0, vars().corBurdenMode);
	}

	@Test
	void corLeonisWithNobodyInSightOnlyAsksToAim() throws Exception {
		fresh(false);
		// The player turns around, and fresh has removed every mob, so nothing is in sight.
		game().server(() -> dev().m_146922_(180.0F));
		tick(1);
		castOnce(117);
		assertTrue(dev().received.contains("action bar: Aim at a target."), dev().received.toString());
		assertEquals("", vars().markedAllyUUID);
	}

	@Test
	void emmHoldsCasterAndBeatriceUntilReleased() throws Exception {
		fresh(true);
		cast(117);
		tick(3);
		assertNotEquals(0, vars().emmTicks, "holding 117 with Beatrice's moves starts EMM");
		assertTrue(base().SimpleDomain, "EMM forces Simple Domain on");
		// The x before the push; the assertion after two ticks must find the same x.
		double x = game().onServer(() -> dev().m_20185_());
		game().server(() -> dev().f_8906_.m_9774_(x + 5, 64, 0.5, 0, 0));
		tick(2);
		assertEquals(x, game().onServer(() -> dev().m_20185_()), 1e-6, "the caster is held in place");
		// A second ability key while EMM holds ends EMM, and the cast itself must not run.
		cast(115);
		tick(2);
		assertEquals(0, vars().emmTicks, "any other cast releases EMM");
		// Murak's cooldown staying at 0 shows cast 115 never ran.
		assertEquals(0, cooldownUnits("murak"), "the other cast was consumed, not executed");
		release();
		tick(1);
		assertTrue(dev().received.contains("action bar: EMM released."));
		assertFalse(base().SimpleDomain, "Simple Domain is restored");
		assertTrue(cooldownUnits("emm") > 0, "EMM goes on cooldown when released");
	}

	// ---------------------------------------------------------------- job 25

	@Test
	void job25_tabooFreezesTheTargetAndCrushesItsHeart() throws Exception {
		fresh(false);
		// no backlash on the caster this time (the balance editor's value), so the scene runs to its end
		double backlash = AuraBalance.get("taboo.backlash_chance");
		// The backlash chance goes to 0 for this test only; the finally block puts the saved value
		// back.
		AuraBalance.apply(Map.of("taboo.backlash_chance", 0.0));
		try {
			Rabbit rabbit = rabbit(0.5, 64, 4.5);
			// Taboo needs a target in sight, so the player turns to the rabbit's middle first.
			lookAt(rabbit);
			double ce = ce();
			castOnce(118);
			assertTrue(dev().received.contains("action bar: Taboo."), dev().received.toString());
			assertTrue(ce() < ce);
			assertTrue(cooldownUnits("taboo") > 0);
			// The victim's stopped time is a positive count under AuraRbdTimeStopTicks in its
			// persistent data.
			assertTrue(game().onServer(() -> rabbit.getPersistentData().m_128451_("AuraRbdTimeStopTicks") > 0), "the victim is held in stopped time");
			game().server(() -> rabbit.m_20256_(new net.minecraft.world.phys.Vec3(1, 0, 0)));
			tick(5);
			assertEquals(4.5, game().onServer(() -> rabbit.m_20189_()), 1e-6, "the frozen victim does not move");
			// 480 ticks are 24 seconds, time for the whole scene to play out to the heart crush.
			tick(480);
			assertFalse(game().onServer(() -> rabbit.m_6084_()), "the heart crush kills the victim");
			assertEquals(0, game().onServer(() -> dev().getPersistentData().m_128451_("AuraRbdTimeStopTicks")), "the caster is released");
		} finally {
			AuraBalance.apply(Map.of("taboo.backlash_chance", backlash));
		}
	}

	@Test
	void tabooWithoutTargetCostsNothing() throws Exception {
		fresh(false);
		double ce = ce();
		castOnce(118);
		assertTrue(dev().received.contains("action bar: No target."), dev().received.toString());
		// Energy must not change at all when no target is found.
		assertEquals(ce, ce(), 1e-9);
	}

	@Test
	void alShamakOpensRabbitDomainAndRecastClosesIt() throws Exception {
		fresh(true);
		Rabbit target = rabbit(0.5, 64, 6.5);
		castOnce(118);
		assertTrue(dev().received.contains("action bar: Al Shamak."), dev().received.toString());
		// Only an orb in mode "AL" counts, so an orb of another mode cannot pass the check.
		ShadowOrbEntity orb = allOrbs().stream().filter(o -> "AL".equals(o.getMode())).findFirst().orElse(null);
		assertNotNull(orb, "Al Shamak makes an AL orb");
		assertEquals(orb.m_20149_(), vars().alShamakOrbUUID);
		tick(100); // the first wave comes at orb age 90
		// Domain rabbits are told apart from others by the AuraAlShamakRabbit flag in their
		// persistent data.
		assertTrue(game().onServer(() -> level().m_6443_(Rabbit.class, WORLD, r -> r.getPersistentData().m_128471_("AuraAlShamakRabbit")).size()) > 0,
				"domain rabbits spawn");
		// The cooldown is cleared so the recast runs and closes the domain.
		ResetCooldown();
		castOnce(118);
		assertEquals("", vars().alShamakOrbUUID, "recasting closes the domain");
		// The orb may still be playing its closing or may already be gone; either passes.
		assertTrue(game().onServer(() -> orb.isAlShamakClosing() || !orb.m_6084_()));
		assertTrue(cooldownUnits("alshamak") > 0);
		tick(300);
		assertFalse(game().onServer(() -> orb.m_6084_()), "the closing orb goes away");
	}

	@Test
	void olShamakSealsTargetUntilOwnerReleasesIt() throws Exception {
		fresh(true);
		Rabbit target = rabbit(0.5, 64, 6.5);
		// Flow is on only for this one cast, turning 118 into Ol Shamak, and goes off again right
		// after.
		setBase(true, false);
		castOnce(118);
		setBase(false, false);
		assertTrue(dev().received.contains("action bar: Ol Shamak."), dev().received.toString());
		tick(2);
		assertTrue(game().onServer(() -> target.getPersistentData().m_128451_("AuraOlShamakTicks") > 0), "the target is sealed");
		float health = game().onServer(() -> target.m_21223_());
		// One point of damage is dealt on the server and must leave health unchanged while sealed.
		game().server(() -> target.m_6469_(dev().m_269291_().m_269425_(), 1.0F));
		assertEquals(health, game().onServer(() -> target.m_21223_()), 1e-6, "a sealed target takes no damage");
		ShadowOrbEntity orb = allOrbs().stream().filter(o -> "OL".equals(o.getMode())).findFirst().orElse(null);
		assertNotNull(orb);
		// The owner right-clicks the orb, the action that breaks the seal.
		interact(dev(), orb);
		tick(10);
		assertFalse(game().onServer(() -> orb.m_6084_()), "the owner's click breaks the seal");
		assertEquals(0, game().onServer(() -> target.getPersistentData().m_128451_("AuraOlShamakTicks")));
	}

	@Test
	void sealedCasterCannotCast() throws Exception {
		fresh(false);
		// Forty ticks of seal on the caster's own persistent data, removed again at the end of the
		// test.
		game().server(() -> dev().getPersistentData().m_128405_("AuraOlShamakTicks", 40));
		Rabbit rabbit = rabbit(0.5, 64, 3.5);
		double ce = ce();
		castOnce(116);
		assertEquals(ce, ce(), 1e-9, "nothing is cast while sealed");
		assertFalse(game().onServer(() -> rabbit.m_21023_(MobEffects.f_19610_)));
		// The key is removed so the seal does not reach later tests.
		game().server(() -> dev().getPersistentData().m_128473_("AuraOlShamakTicks"));
	}

	// ---------------------------------------------------------------- helpers

	/** Dev at the spawn as an AuraMonster user, no mobs around, Beatrice summoned or not, Flow/Chant off. */
	static void fresh(boolean withBeatrice) throws Exception {
		// A dead player is respawned first, since a test such as Taboo may leave Dev dead.
		if (!game().onServer(() -> dev().m_6084_())) {
			var server = game().server;
			ServerPlayer dead = dev();
			// The dead player is captured before the respawn call, which hands it to the server's
			// player list.
			game().server(() -> server.m_6846_().m_11236_(dead, false)); // the respawn button
			tick(2);
		}
		// A large energy amount, so no cast in these tests runs short.
		auraMonster(100000);
		setBase(false, false);
		game().server(() -> {
			ServerPlayer p = dev();
			p.m_20260_(false);
			p.m_21219_();
			p.m_21153_(p.m_21233_());
			p.getPersistentData().m_128473_("AuraOlShamakTicks");
			p.f_8906_.m_9774_(0.5, 64, 0.5, 0.0F, 0.0F);
		});
		// A Beatrice left from an earlier test is dismissed with a sneak cast of 113, the same
		// path a player uses.
		if (!vars().beatriceUUID.isEmpty()) {
			game().server(() -> dev().m_20260_(true));
			castOnce(113);
			game().server(() -> dev().m_20260_(false));
		}
		game().server(() -> {
			// Every entity that is not a player goes, across the whole level, so orbs and rabbits
			// from earlier tests cannot be found.
			for (Entity e : level().m_6443_(Entity.class, WORLD, e -> !(e instanceof Player)))
				e.m_146870_();
		});
		// Lets go of any ability key still held, then clears cooldowns so the summon below can
		// run.
		release();
		ResetCooldown();
		if (withBeatrice) {
			castOnce(113);
			assertFalse(vars().beatriceUUID.isEmpty(), "Beatrice answered: " + dev().received);
			// The summon's cooldown is cleared so the test's first cast is not blocked.
			ResetCooldown();
		}
		// Chat and action-bar lines from the set-up are cleared, so the test only sees lines its
		// own casts produced.
		game().server(() -> dev().received.clear());
	}

	static void ResetCooldown() throws Exception {
		command("/zenmevio ResetCooldown Dev");
		tick(2);
	}

	static ZenmevioModVariables.PlayerVariables base() throws Exception {
		return game().onServer(() -> ZenmevioModVariables.get(dev()));
	}

	static double cooldownUnits(String key) throws Exception {
		// A move never cast has no key, and the EMM test expects 0 for it.
		return game().onServer(() -> dev().getPersistentData().m_128459_("AuraMoveCooldownUnits_" + key));
	}

	static List<ShadowOrbEntity> allOrbs() throws Exception {
		return game().onServer(() -> level().m_6443_(ShadowOrbEntity.class, WORLD, o -> o.m_6084_()));
	}

	/** Dev turns to face the middle of a target, as the mouse would. */
	static void lookAt(Entity target) throws Exception {
		game().server(() -> {
			ServerPlayer p = dev();
			// The vector runs from the player's eyes to the middle of the target, its position
			// raised by half its height.
			net.minecraft.world.phys.Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(p.m_146892_());
			// Yaw is atan2 of -dx and dz: a target straight along +z gives 0, and one along +x
			// gives -90.
			float yaw = (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
			// Pitch is minus the angle above the horizontal: a target 1 below the eyes and 1 away
			// gives 45, looking down.
			float pitch = (float) Math.toDegrees(-Math.atan2(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)));
			p.f_8906_.m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), yaw, pitch);
		});
		tick(1);
	}

	/** A right-click on an entity, as the player's client sends it to the server. */
	static void interact(Player who, Entity target) throws Exception {
		game().server(() -> Game.rightClick(who, target));
	}

	/** A second player logs in as the host logs in Dev (server side only). */
	static ServerPlayer secondPlayer(String name, double x, double y, double z) throws Exception {
		ServerPlayer other = game().onServer(() -> {
			// The UUID is built from "OfflinePlayer:" plus the name with UUID.nameUUIDFromBytes,
			// so the same name always gives the same UUID.
			GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
			ServerPlayer p = new ServerPlayer(game().server, game().server.m_129783_(), profile);
			game().server.m_6846_().m_11261_(p);
			p.f_8906_.m_9774_(x, y, z, 180.0F, 0.0F);
			return p;
		});
		// Gives the new player a technique through the base mod's command, like a player set up
		// through the base mod.
		command("/zenmevio Addon SetTechnique " + name + " Limitless");
		tick(1);
		return other;
	}

	static BeatriceEntity beatrice() throws Exception {
		// Returns the first living BeatriceEntity anywhere in the level, whoever owns it, or null
		// when there is none.
		return game().onServer(() -> level().m_6443_(BeatriceEntity.class, WORLD, b -> b.m_6084_()).stream().findFirst().orElse(null));
	}
}

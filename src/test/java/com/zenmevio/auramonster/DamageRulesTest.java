/*
 * Integration tests of the damage rules, run against the one shared game from GameFixture. Each
 * test calls setUp to place Dev at the origin as an AuraMonster user at full health, with or
 * without Beatrice out. It spawns rabbits in front of him, casts abilities through the client key
 * helpers, then deals hits and checks health, cursed energy and persistent-data tick counters. The
 * game and the player outlive each test, so every finally block releases keys, discards its
 * rabbits and resets Flow or sneaking. That way a failed assertion does not leak state into the
 * next test.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.procedures.Ability5Procedure;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.phys.AABB;

import host.Game;

import org.junit.jupiter.api.Test;

import zenmevio.network.ZenmevioModVariables;

/** Job 29: the damage rules of AuraMonsterDamageHandler, EmmActionBlockerProcedure and CorLeonisAllyProcedure. */
class DamageRulesTest {

	/** EMM: with Beatrice out, 117 held raises the barrier; hits on Dev are blocked for CE and his own actions are cancelled. */
	@Test
	void job29_emmBarrierBlocksDamageForCursedEnergyAndBlocksActions() throws Exception {
		ServerPlayer dev = setUp(true);
		// Dev faces south, so this rabbit stands 2 blocks into his view, where the 117 cast aims.
		Rabbit rabbit = rabbitAhead(2.0);
		cast(117);
		// Two ticks let the server read the held key and raise the barrier before emmTicks is
		// checked.
		tick(2);
		try {
			assertNotEquals(0, aura().emmTicks, "EMM is up while 117 is held with Beatrice moves");
			double ce = ce();
			// The cost is computed from the live balance values before the hit, e.g. a base of 5
			// and 0.5 per point gives 5 + 4 × 0.5 = 7 CE.
			double cost = AuraBalance.get("emm.block_ce_base") + 4.0 * AuraBalance.get("emm.block_ce_per_damage");
			hurt(dev, rabbit, 4.0F);
			// setUp filled Dev to 20, so an unchanged 20 means the whole 4-point hit was absorbed.
			assertEquals(20.0F, dev.m_21223_(), "the barrier takes the hit");
			assertEquals(ce - cost, ce(), 1e-6, "a blocked hit costs emm.block_ce_base + emm.block_ce_per_damage per point");
			// EmmActionBlockerProcedure: Dev's own swing lands on nothing while EMM holds.
			game().server(() -> dev.m_5706_(rabbit));
			// 3 is the rabbit's untouched health, the same value every other test here treats as
			// full, so it proves the swing did nothing.
			assertEquals(3.0F, rabbit.m_21223_(), "melee is cancelled under EMM");
			// Beatrice is covered by her owner's barrier too.
			BeatriceEntity beatrice = beatrice();
			// Beatrice's health is read first because her maximum is not a fixed number here.
			float beakoHealth = beatrice.m_21223_();
			hurt(beatrice, rabbit, 3.0F);
			assertEquals(beakoHealth, beatrice.m_21223_(), "Beatrice is shielded by the owner's EMM");
		} finally {
			// The key is released in finally so the barrier cannot stay up into later tests after
			// a failed assertion.
			release();
			tick(2);
			discard(rabbit);
		}
		assertEquals(0, aura().emmTicks, "releasing 117 ends EMM");
	}

	/** EMM without the CE for a hit breaks and lets that hit through. */
	@Test
	void emmWithoutEnoughCursedEnergyBreaksAndTheHitLands() throws Exception {
		ServerPlayer dev = setUp(true);
		Rabbit rabbit = rabbitAhead(2.0);
		cast(117);
		tick(2);
		try {
			assertNotEquals(0, aura().emmTicks);
			// Subtracting ceil(ce + 1) overshoots the balance by at least one, and the next
			// assertion expects it to stop at exactly 0.
			command("/zenmevio Addon AddCursedEnergy @s -" + (long) Math.ceil(ce() + 1.0));
			assertEquals(0.0, ce());
			// Without a positive cost, a block at 0 CE could still be paid for and the test would
			// not exercise the break.
			assertTrue(AuraBalance.get("emm.block_ce_base") + 4.0 * AuraBalance.get("emm.block_ce_per_damage") > 0.0, "blocking has a cost");
			hurt(dev, rabbit, 4.0F);
			// The full hit lands: 20 − 4 = 16.
			assertEquals(16.0F, dev.m_21223_(), 1e-4, "no CE for the block: the hit lands");
			assertEquals(0, aura().emmTicks, "the barrier broke");
		} finally {
			release();
			tick(2);
			discard(rabbit);
		}
	}

	/** Beatrice takes no damage from her owner, but does from others. */
	@Test
	void beatriceIgnoresHerOwnersHitsButNotOthers() throws Exception {
		ServerPlayer dev = setUp(true);
		BeatriceEntity beatrice = beatrice();
		Rabbit rabbit = rabbitAhead(2.0);
		try {
			float full = beatrice.m_21223_();
			game().server(() -> {
				// Clearing the invulnerability counter first makes sure an unchanged health comes
				// from the friendly-fire rule, not from an earlier hit's window.
				beatrice.f_19802_ = 0;
				dev.m_5706_(beatrice);
			});
			assertEquals(full, beatrice.m_21223_(), "owner's melee is friendly fire");
			hurt(beatrice, rabbit, 2.0F);
			assertTrue(beatrice.m_21223_() < full, "another attacker still hurts her");
		} finally {
			discard(rabbit);
			// Beatrice stays summoned across tests, so she is healed back to her maximum.
			game().server(() -> beatrice.m_21153_(beatrice.m_21233_()));
		}
	}

	/** Cor Leonis: a marked ally takes Dev's damage in shift mode (117), Dev takes the ally's in take mode (Flow 117). */
	@Test
	void corLeonisBurdenMovesDamageBetweenDevAndMarkedAlly() throws Exception {
		ServerPlayer dev = setUp(false);
		// The ally stands 3 blocks ahead, where 117 aims, and the attacker 3 blocks behind, out of
		// the aim.
		Rabbit ally = rabbitAhead(3.0);
		Rabbit attacker = rabbitAhead(-3.0);
		try {
			// The first cast marks the ally and the second switches the burden into shift mode 1.
			castAndRelease(117);
			assertEquals(ally.m_20149_(), aura().markedAllyUUID, "117 aimed at a non-enemy marks it");
			castAndRelease(117);
			assertEquals(1, aura().corBurdenMode);
			hurt(dev, attacker, 2.0F);
			assertEquals(20.0F, dev.m_21223_(), "shifted: Dev keeps his health");
			// The ally drops from 3 to 1 with Dev's 2 damage.
			assertEquals(1.0F, ally.m_21223_(), 1e-4, "shifted: the ally takes the 2 damage");

			// Flow is on only for this cast so 117 takes its Flow branch, and it is turned off
			// before the next hit.
			game().server(() -> ZenmevioModVariables.get(dev).Flow = true);
			castAndRelease(117);
			game().server(() -> ZenmevioModVariables.get(dev).Flow = false);
			assertEquals(2, aura().corBurdenMode, "Flow 117 takes the burden");
			hurt(ally, attacker, 1.0F);
			assertEquals(1.0F, ally.m_21223_(), 1e-4, "taken: the ally keeps its health");
			// Dev takes the ally's 1-point hit: 20 − 1 = 19.
			assertEquals(19.0F, dev.m_21223_(), 1e-4, "taken: Dev takes the ally's hit");
			game().server(() -> ZenmevioModVariables.get(dev).Flow = true);
			castAndRelease(117);
			assertEquals(0, aura().corBurdenMode, "Flow 117 again ends the burden");
		} finally {
			game().server(() -> ZenmevioModVariables.get(dev).Flow = false);
			// If an assertion failed midway, the burden mode is forced back to 0 so Dev's later
			// hits are not redirected.
			if (aura().corBurdenMode != 0)
				game().server(() -> Ability5Procedure.setCorBurdenMode(dev, AuraMonsterModVariables.get(dev), 0));
			// The ally is killed on the server. The assertion after the block relies on this death
			// to clear the mark.
			game().server(ally::m_6074_);
			discard(attacker);
			tick(2);
		}
		assertEquals("", aura().markedAllyUUID, "the ally's death ends the mark");
	}

	/** Cor Leonis on a player: none for a creative one; a request, a plain click does nothing, one sneak-click arms, a second accepts; sneak 117 removes. */
	@Test
	void corLeonisPlayerRequestNeedsTwoSneakClicks() throws Exception {
		ServerPlayer dev = setUp(false);
		// Sam stands 3 blocks south of Dev, in his aim, and yaw 180 turns him to face Dev.
		ServerPlayer sam = logIn("Sam", 0.5, 64.0, 3.5);
		try {
			// A creative player cannot be asked.
			game().server(() -> sam.m_150110_().f_35937_ = true);
			castAndRelease(117);
			// received holds each message with its channel prefix, and the supplier prints the
			// whole list only when the assertion fails.
			assertTrue(dev.received.contains("chat: Cor Leonis needs a survival or adventure player."), dev.received::toString);
			assertTrue(sam.received.isEmpty(), sam.received::toString);
			game().server(() -> sam.m_150110_().f_35937_ = false);

			castAndRelease(117);
			assertTrue(sam.received.contains("chat: Dev sent a Cor Leonis request. Shift + right-click them to accept."), sam.received::toString);
			assertEquals("", aura().markedAllyUUID, "a player is only asked");
			// A plain click does nothing.
			game().server(() -> sam.m_36157_(dev, InteractionHand.MAIN_HAND));
			assertFalse(sam.received.stream().anyMatch(l -> l.contains("wants to add")));
			// Sam sneaks and clicks Dev, which only arms the acceptance.
			game().server(() -> {
				sam.m_20260_(true);
				sam.m_36157_(dev, InteractionHand.MAIN_HAND);
			});
			assertTrue(sam.received.stream().anyMatch(l -> l.contains("wants to add a Cor Leonis mark")), sam.received::toString);
			assertEquals("", aura().markedAllyUUID, "the first sneak-click only arms");
			// Sam is still sneaking from the previous step, so this click is the second
			// sneak-click.
			game().server(() -> sam.m_36157_(dev, InteractionHand.MAIN_HAND));
			assertEquals(sam.m_20149_(), aura().markedAllyUUID, "the second sneak-click accepts");
			assertTrue(sam.received.contains("chat: Cor Leonis mark accepted. Damage transfer can be lethal."));
			// Dev sneaks so that his next 117 removes the mark instead of sending a request.
			game().server(() -> dev.m_20260_(true));
			castAndRelease(117);
			assertEquals("", aura().markedAllyUUID, "sneak 117 removes the mark");
		} finally {
			// Dev's sneaking is undone before Sam logs out, so later tests start standing.
			game().server(() -> dev.m_20260_(false));
			logOut(sam);
			tick(2);
		}
	}

	/** Ol Shamak (Beatrice, Flow, 118): the sealed target neither takes nor deals damage; its owner's click releases it. */
	@Test
	void olShamakSealBlocksDamageBothWaysUntilOwnerReleases() throws Exception {
		ServerPlayer dev = setUp(true);
		Rabbit rabbit = rabbitAhead(4.0);
		try {
			// The rabbit 4 blocks ahead is the seal's target.
			seal(dev, rabbit);
			// A direct 2-point hit on the rabbit, one that does not go through the hurt helper.
			game().server(() -> rabbit.m_6469_(rabbit.m_269291_().m_269425_(), 2.0F));
			assertEquals(3.0F, rabbit.m_21223_(), "a sealed target takes no damage");
			hurt(dev, rabbit, 2.0F);
			assertEquals(20.0F, dev.m_21223_(), "a sealed attacker deals none");
			// Dev right-clicks the sealed rabbit as its owner, and the following tick applies the
			// release.
			game().server(() -> dev.m_36157_(rabbit, InteractionHand.MAIN_HAND));
			tick(1);
			assertEquals(0, rabbit.getPersistentData().m_128451_("AuraOlShamakTicks"), "owner's click releases the seal");
			// The release leaves a positive invulnerability counter on the rabbit, which the next
			// hit runs into.
			assertTrue(rabbit.getPersistentData().m_128451_("AuraOlReleaseInvulnTicks") > 0);
			game().server(() -> rabbit.m_6469_(rabbit.m_269291_().m_269425_(), 2.0F));
			assertEquals(3.0F, rabbit.m_21223_(), "released targets get a short safe window");
			// One hundred ticks outlast the release window, as the following hit shows.
			tick(100);
			game().server(() -> rabbit.m_6469_(rabbit.m_269291_().m_269425_(), 2.0F));
			// The window is over: 3 − 2 = 1.
			assertEquals(1.0F, rabbit.m_21223_(), 1e-4, "after the window damage lands again");
		} finally {
			game().server(() -> ZenmevioModVariables.get(dev).Flow = false);
			discard(rabbit);
		}
	}

	/**
	 * The breaker item in Dev's main hand lifts the seal with a hit, yet that hit itself is
	 * stopped and the rabbit keeps its 3 health.
	 */
	@Test
	void olShamakBreakerWeaponLiftsTheSealButItsHitIsStopped() throws Exception {
		ServerPlayer dev = setUp(true);
		Rabbit rabbit = rabbitAhead(4.0);
		try {
			seal(dev, rabbit);
			game().server(() -> dev.m_21008_(InteractionHand.MAIN_HAND,
					new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("zenmevio", "inverted_spear_of_heaven")))));
			// Dev is the attacker here, holding the breaker, and the sealed rabbit is the target.
			hurt(rabbit, dev, 2.0F);
			assertEquals(0, rabbit.getPersistentData().m_128451_("AuraOlShamakTicks"), "the breaker lifts the seal");
			assertEquals(3.0F, rabbit.m_21223_(), "the breaking hit itself does no damage");
		} finally {
			game().server(() -> {
				ZenmevioModVariables.get(dev).Flow = false;
				// The main hand is emptied so the breaker cannot affect later tests.
				dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
			});
			discard(rabbit);
		}
	}

	/** Taboo (118 without Beatrice) stops time: the frozen take no damage, deal none, cannot act or heal. */
	@Test
	void tabooTimeStopProtectsAndFreezesEveryoneInIt() throws Exception {
		ServerPlayer dev = setUp(false);
		Rabbit rabbit = rabbitAhead(4.0);
		try {
			// looking down at the rabbit
			game().server(() -> dev.f_8906_.m_9774_(0.5, 64.0, 0.5, 0.0F, 20.0F));
			castAndRelease(118);
			// Both Dev and the rabbit carry the time-stop counter, and Dev's message list is shown
			// if the cast failed.
			assertTrue(dev.getPersistentData().m_128451_("AuraRbdTimeStopTicks") > 0, dev.received::toString);
			assertTrue(rabbit.getPersistentData().m_128451_("AuraRbdTimeStopTicks") > 0, "the victim is in the stop");
			game().server(() -> rabbit.m_6469_(rabbit.m_269291_().m_269425_(), 2.0F));
			assertEquals(3.0F, rabbit.m_21223_());
			hurt(dev, rabbit, 2.0F);
			assertEquals(20.0F, dev.m_21223_());
			game().server(() -> {
				// Health is set to 10 and then a heal of 5 is tried, so the 10 seen afterwards
				// proves the heal was refused.
				dev.m_21153_(10.0F);
				dev.m_5634_(5.0F);
			});
			assertEquals(10.0F, dev.m_21223_(), "no healing in stopped time");
			// The health check runs on the server right after the swing, so the answer comes from
			// that same server task.
			boolean attacked = game().onServer(() -> {
				dev.m_5706_(rabbit);
				return rabbit.m_21223_() < 3.0F;
			});
			assertFalse(attacked, "no swinging in stopped time");
		} finally {
			discard(rabbit);
			// 480 ticks let the stop run out before the final assertion, and Dev is then healed
			// back to 20.
			tick(480);
			game().server(() -> dev.m_21153_(20.0F));
		}
		assertEquals(0, player().getPersistentData().m_128451_("AuraRbdTimeStopTicks"), "the stop ends");
	}

	/** Al Shamak (Beatrice, 118): the domain's rabbits hunt the target down, never their owner, and go with the domain. */
	@Test
	void alShamakRabbitsKillTheTargetSpareTheOwnerAndLeaveWithTheDomain() throws Exception {
		ServerPlayer dev = setUp(true);
		Rabbit target = rabbitAhead(6.0);
		try {
			castAndRelease(118);
			// An empty orb UUID means the domain never started, and Dev's message list explains
			// why.
			assertFalse(aura().alShamakOrbUUID.isEmpty(), dev.received::toString);
			// 160 ticks give the domain's rabbits time to reach and kill the target.
			tick(160);
			assertFalse(target.m_6084_(), "the domain's rabbits bit the target to death");
			assertTrue(domainRabbits() > 0);
			assertEquals(20.0F, dev.m_21223_(), "the owner is never bitten");
		} finally {
			// 118 is cast again only while the domain is up, since a cast without a domain would
			// start a new one.
			if (!aura().alShamakOrbUUID.isEmpty())
				castAndRelease(118);
			discard(target);
			// 300 ticks give the domain time to end and its rabbits to leave before they are
			// counted.
			tick(300);
		}
		assertEquals("", aura().alShamakOrbUUID, "118 again ends the domain");
		assertEquals(0, domainRabbits(), "its rabbits leave with it");
	}

	/**
	 * Counts the live rabbits tagged AuraAlShamakRabbit in a box from −64 to 64 horizontally and
	 * −64 to 192 vertically around the origin. Rabbits outside that box are not counted.
	 */
	private static long domainRabbits() throws Exception {
		Game host = game();
		return host.onServer(() -> host.player().m_284548_().m_6443_(Rabbit.class, new AABB(-64, -64, -64, 64, 192, 64),
				r -> r.m_6084_() && r.getPersistentData().m_128471_("AuraAlShamakRabbit")).size());
	}

	// --- helpers ---

	/** A fresh hit (no invulnerability window left from an earlier one) from a mob on the target. */
	/** Ol Shamak (Beatrice out, Flow, 118) on the rabbit ahead. */
	private static void seal(ServerPlayer dev, Rabbit rabbit) throws Exception {
		game().server(() -> ZenmevioModVariables.get(dev).Flow = true);
		castAndRelease(118);
		game().server(() -> ZenmevioModVariables.get(dev).Flow = false);
		tick(1);
		assertTrue(rabbit.getPersistentData().m_128451_("AuraOlShamakTicks") > 0, "the rabbit is sealed");
	}

	/**
	 * Runs on the server thread and zeroes the target's invulnerability counter before each hit,
	 * so back-to-back hits in one test all register at their full amount.
	 */
	private static void hurt(LivingEntity target, LivingEntity attacker, float amount) throws Exception {
		game().server(() -> {
			target.f_19802_ = 0;
			target.m_6469_(target.m_269291_().m_269333_(attacker), amount);
		});
	}

	/**
	 * This declaration shadows the statically imported GameFixture.ce and reads the balance on the
	 * calling thread, without a hop to the server.
	 */
	private static double ce() throws Exception {
		return ZenmevioModVariables.get(player()).CursedEnegry;
	}

	/**
	 * Looks Beatrice up by the stored UUID in Dev's level. An empty beatriceUUID makes
	 * UUID.fromString throw, so callers need her summoned.
	 */
	private static BeatriceEntity beatrice() throws Exception {
		Game host = game();
		return host.onServer(() -> (BeatriceEntity) host.player().m_284548_().m_8791_(java.util.UUID.fromString(aura().beatriceUUID)));
	}

	private static void discard(Entity entity) throws Exception {
		game().server(entity::m_146870_);
	}

	/** Another player joins the game, as the host logs Dev in. */
	private static ServerPlayer logIn(String name, double x, double y, double z) throws Exception {
		Game host = game();
		return host.onServer(() -> {
			// The UUID is derived from "OfflinePlayer:" plus the name, the scheme offline-mode
			// servers use, so the same name always gives the same id.
			GameProfile profile = new GameProfile(java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
			ServerPlayer p = new ServerPlayer(host.server, host.server.m_129783_(), profile);
			p.m_7678_(x, y, z, 180.0F, 0.0F);
			// Sam is added through the server's player list on the server thread, and the returned
			// player is the one the test later logs out.
			host.server.m_6846_().m_11261_(p);
			return p;
		});
	}

	/** Dev as AuraMonster on a stone floor at the origin, looking south, full health, Beatrice out or not. */
	private static ServerPlayer setUp(boolean beatrice) throws Exception {
		auraMonsterAtOrigin(12);
		// Leftover invulnerability from an earlier test is cleared so the first hit of this test
		// lands.
		game().server(() -> dev().f_19802_ = 0);
		// Two settle ticks follow each summon or dismissal press that beatriceOut needs.
		beatriceOut(beatrice, 2);
		return player();
	}
}

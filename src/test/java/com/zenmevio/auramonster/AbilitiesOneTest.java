/*
 * Drives a running game through casts 113 to 115 and the energy and cooldown rules by pressing
 * ability keys on the client, then reading the server player's variables, chat lines, health and
 * position. Every test starts from setUp's state: exactly 5000 cursed energy, no sneak, Flow or
 * Chant, no Beatrice, cleared chat lines, cooldowns reset and the player back at 0.5, 64, 0.5.
 * tearDown lets go of keys, removes the rabbits listed in spawned and clears effects. Server reads
 * go through on, which hands a Callable to game().onServer and returns its result.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenmevio.auramonster.client.particle.MinyaShatterParticle;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.entity.InvisibleProvidenceHandEntity;
import com.zenmevio.auramonster.entity.MinyaStakeEntity;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.DanielBalanceApplyMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zenmevio.network.ZenmevioModVariables;

/** Jobs 20, 21, 22 and 26: the first three aura abilities (casts 113..115) and the cast rules. */
class AbilitiesOneTest {
	/**
	 * Holds every rabbit made by rabbit() during the current test, so tearDown can pass each one
	 * to its clean-up call and none carries into the next test.
	 */
	private final List<Entity> spawned = new ArrayList<>();

	@BeforeEach
	void setUp() throws Exception {
		// setCE works from the current amount, so whatever energy auraMonster leaves, it ends at
		// 5000: from 1200 it adds 3800, and from 6000 it adds -1000.
		auraMonster(0);
		setCE(5000);
		release();
		sneak(false);
		flowChant(false, false);
		// Runs before the chat lines are cleared, so lines sent while Beatrice is put away are
		// gone before the test starts.
		noBeatrice();
		game().server(() -> {
			dev().m_21153_(dev().m_21233_());
			// said() searches this list, so clearing it here keeps lines from an earlier test out
			// of every check.
			dev().received.clear();
		});
		setUpPosition();
		// Clears cooldowns left by the last test's casts; the two ticks after it let the command
		// and the variable syncs run before the first key press.
		command("/zenmevio ResetCooldown Dev");
		tick(2);
	}

	@AfterEach
	void tearDown() throws Exception {
		release();
		sneak(false);
		flowChant(false, false);
		// Both keys are let go here because the squeeze and grapple tests hold them down, and a
		// failed assertion would skip the releases inside those tests.
		game().client.f_91066_.f_92095_.m_7249_(false);
		game().client.f_91066_.f_92096_.m_7249_(false);
		game().server(() -> spawned.forEach(Entity::m_146870_));
		noBeatrice();
		// job26 binds slot 3 to cast 115; binding it back to 0 keeps that slot empty for the next
		// test.
		bindSlot(3, 0);
		// Thirty ticks let a scene still running from the test play on before the cooldown reset,
		// so a cooldown it starts in that time is cleared as well.
		tick(30);
		command("/zenmevio ResetCooldown Dev");
		game().server(() -> dev().m_21219_()); // the pose's buffs, strain and stuns must not reach the next test
		setUpPosition();
	}

	// ---------------------------------------------------------------------------------------------- job 20

	@Test
	void job20_summonSwapDismissStatusAndSubaruPose() throws Exception {
		// The energy before the cast is the baseline for the cost check that follows it.
		double ce = ce();
		press(113);
		BeatriceEntity beako = beatrice();
		assertNotNull(beako, "cast 113 summons Beatrice");
		assertTrue(beako.m_6084_());
		assertTrue(ce() < ce, "the summon costs cursed energy");
		assertTrue(said("Beako summoned."));
		assertFalse(vars().beakoBaseMoveset, "a fresh summon uses Beatrice's moves");

		// With Beatrice out the client asks for the other moveset with AuraMovesetSwapMessage.
		press(113);
		// Beatrice is already out, so the same key now toggles the moveset flag instead of
		// summoning again.
		assertTrue(vars().beakoBaseMoveset, "second cast switches to the base moveset");
		assertTrue(localBeakoBase(), "client told");
		press(113);
		assertFalse(vars().beakoBaseMoveset, "third cast switches back");
		assertSame(beako, beatrice(), "switching keeps the same Beatrice");

		// Sneak: dismiss.
		command("/zenmevio ResetCooldown Dev");
		sneak(true);
		press(113);
		assertNull(beatrice(), "sneak-cast dismisses Beatrice");
		// The old Beatrice must fail at least one of the two checks, so it counts as gone in
		// either state.
		assertFalse(beako.m_6084_() && !beako.m_213877_());
		assertTrue(said("Beako dismissed."));
		assertTrue(vars().beatriceDeathCooldownTicks > 0, "dismiss starts the summon cooldown");

		// Sneak without Beatrice: Return by Death status.
		clearSaid();
		press(113);
		assertTrue(said("return by death: "), "sneak-cast without Beatrice shows the RBD status: " + dev().received);

		// Chant: I am Subaru Natsuki.
		sneak(false);
		flowChant(false, true);
		ce = ce();
		press(113);
		assertTrue(said("I am Subaru Natsuki."));
		assertTrue(ce() < ce);
		assertTrue(on(() -> dev().m_21023_(MobEffects.f_19621_)), "the pose grants luck");
		assertNull(beatrice(), "the chant cast summons nothing");
	}

	// ---------------------------------------------------------------------------------------------- job 21

	@Test
	void job21_invisibleProvidenceGrabsAndAttackInputPunches_elMinyaWithBeatrice() throws Exception {
		// The player faces yaw 0, toward +z, so the rabbit at z 5.5 stands 5 blocks straight ahead
		// with 100 health.
		Rabbit target = rabbit(0.5, 64.0, 5.5, 100.0F);
		double ce = ce();
		cast(114); // held: the hand flies while the key is down
		// waitFor gives the flying hand up to 30 ticks to grab, and it passes as soon as the
		// stored target UUID equals the rabbit's.
		assertTrue(waitFor(30, () -> target.m_20149_().equals(vars().invisibleProvidenceTargetUUID)), "the hand grabs the rabbit");
		assertTrue(ce() < ce, "the hand costs cursed energy");
		assertTrue(on(target::m_21223_) < 100.0F, "the touch hurts");
		tick(2);
		// The distance while held is the baseline for the throw: with heldAt at 3.0, the rabbit
		// must end up more than 5.0 away.
		double heldAt = distance(target);

		// Attack input while holding: the client sends InvisibleProvidenceInputMessage(0), vanilla attack is cancelled.
		assertTrue(game().client.startAttack().isCanceled(), "the attack key is taken by the hand");
		tick(1);
		// An empty UUID string is how the variables mark that nothing is held.
		assertEquals("", vars().invisibleProvidenceTargetUUID, "the punch releases the grab");
		tick(4);
		assertTrue(distance(target) > heldAt + 2.0, "the punch throws the rabbit away: " + heldAt + " -> " + distance(target));
		// The box spans ±3.0E7 horizontally and ±2048 vertically, so it catches a hand anywhere in
		// the level, and exactly one living hand must be found.
		assertEquals(1, on(() -> level().m_6443_(InvisibleProvidenceHandEntity.class, new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7),
				Entity::m_6084_)).size(), "the released hand stays to play its throw");
		// Lets go of the key held since cast(114), so El Minya starts from a fresh press.
		release();
		tick(2);

		// With Beatrice out (her moves), cast 114 is El Minya.
		summonBeatrice();
		ce = ce();
		press(114);
		assertTrue(said("El Minya: gates opening."));
		// The drop must be at least 500, not just above zero, so a cheaper fallback cast would
		// fail the check.
		assertTrue(ce - ce() >= 500, "El Minya costs its cursed energy");
	}

	/** El Minya's stakes keep their synced look through a save and load, then fly, shatter on impact and end. */
	@Test
	void elMinyaStakesKeepTheirLookThroughSaveAndLoadThenEnd() throws Exception {
		summonBeatrice();
		press(114);
		// A Callable rather than a list, so every call searches the level again and sees stakes
		// spawned or ended since the last call.
		Callable<List<MinyaStakeEntity>> stakes = () -> on(() -> level().m_6443_(MinyaStakeEntity.class,
				new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7), Entity::m_6084_));
		assertTrue(waitFor(100, () -> !stakes.call().isEmpty()), "El Minya spawns stakes");
		MinyaStakeEntity stake = stakes.call().get(0);
		// Writing the stake into a new CompoundTag and loading that tag into a fresh entity of the
		// same type copies it the way a save and load would, without unloading the level.
		MinyaStakeEntity copy = on(() -> {
			MinyaStakeEntity loaded = AuraMonsterModEntities.MINYA_STAKE.get().m_20615_(level());
			loaded.m_20258_(stake.m_20240_(new CompoundTag()));
			return loaded;
		});
		// Each of the four visual values must survive the tag round trip unchanged.
		assertEquals(stake.visualVariant(), copy.visualVariant());
		assertEquals(stake.visualRoll(), copy.visualRoll());
		assertEquals(stake.visualScale(), copy.visualScale());
		assertEquals(stake.visualStretch(), copy.visualStretch());
		// The particle check reads the client's particle engine, so it shows the impact reached
		// the client and not only the server.
		assertTrue(waitFor(400, () -> game().client.f_91061_.particles().stream().anyMatch(MinyaShatterParticle.class::isInstance)),
				"a stake's impact shatters into Minya particles on the client");
		assertTrue(waitFor(400, () -> !stake.m_6084_()), "the stake flies and ends");
	}

	@Test
	void invisibleProvidenceSupportModeSparesAndCleansesThenUseInputDrags() throws Exception {
		// The rabbit stands 6 blocks ahead, within reach of the hand.
		Rabbit target = rabbit(0.5, 64.0, 6.5, 100.0F);
		// The effect support mode must cleanse lasts 600 ticks at amplifier 1, long enough to
		// outlast the grab.
		game().server(() -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 600, 1, false, true, true)));
		// Sneaking while casting 114 chooses support mode, whose grab must leave health untouched.
		sneak(true);
		cast(114);
		assertTrue(waitFor(30, () -> target.m_20149_().equals(vars().invisibleProvidenceTargetUUID)), "the support hand grabs");
		assertEquals(100.0F, on(target::m_21223_), 1e-4, "support mode deals no damage");
		assertFalse(on(() -> target.m_21023_(MobEffects.f_19597_)), "support mode cleanses a harmful effect");
		sneak(false);
		tick(2);
		assertTrue(game().client.startUseItem().isCanceled(), "the use key is taken by the hand");
		tick(2);
		assertEquals("", vars().invisibleProvidenceTargetUUID);
		// Being pulled from 6 blocks away to under 2.2 shows the drag brought the rabbit to the
		// caster and did not just drop it.
		assertTrue(distance(target) < 2.2, "the drag pulls the rabbit to the caster's feet: " + distance(target));
		assertEquals(100.0F, on(target::m_21223_), 1e-4, "no damage in support mode");
	}

	@Test
	void invisibleProvidenceBothKeysSqueezeAndSlamTheHeldTarget() throws Exception {
		// Health 200 leaves room for the at-least-15 squeeze damage to show as a drop rather than
		// a death.
		Rabbit target = rabbit(0.5, 64.0, 5.5, 200.0F);
		cast(114);
		assertTrue(waitFor(30, () -> target.m_20149_().equals(vars().invisibleProvidenceTargetUUID)), "the hand grabs the rabbit");
		game().server(() -> dev().m_146926_(-30.0F)); // look up: the hand lifts the rabbit
		tick(20);
		// Health is read after the 20 ticks of hanging, so only the squeeze's damage is measured
		// from here.
		float held = on(target::m_21223_);
		// Above 65.5 means the rabbit hangs at least 1.5 blocks over the floor it started on at
		// 64.
		assertTrue(on(target::m_20186_) > 65.5, "the held rabbit hangs in the air: " + on(target::m_20186_));
		// Attack and use going down together: the client's key check sends action 2.
		game().client.f_91066_.f_92095_.m_7249_(true);
		game().client.f_91066_.f_92096_.m_7249_(true);
		// Three ticks with both keys down give the client's key check time to send the combined
		// action before the keys come up.
		tick(3);
		game().client.f_91066_.f_92096_.m_7249_(false);
		game().client.f_91066_.f_92095_.m_7249_(false);
		assertEquals("", vars().invisibleProvidenceTargetUUID, "the squeeze releases the grab");
		// The drop is measured from the health read while held, for example 200 to at most 185.
		assertTrue(held - on(target::m_21223_) >= 15.0F, "the secret squeeze hits hard: " + held + " -> " + on(target::m_21223_));
		assertTrue(on(target::m_20096_), "the rabbit is slammed to the ground");
	}

	/** A grabbed block thrown by the attack input travels one motion step a tick, so a target right in front is hit. */
	@Test
	void invisibleProvidenceThrowsAGrabbedBlockIntoTheTargetInItsPath() throws Exception {
		// The stone sits 2 blocks along +x from the player, where yaw -90 faces it.
		BlockPos stone = new BlockPos(2, 64, 0);
		game().server(() -> {
			level().m_7731_(stone, Blocks.f_50069_.m_49966_(), 3);
			dev().m_146922_(-90.0F); // facing the stone, looking down at it
			dev().m_146926_(30.0F);
		});
		// The rabbit at z 3.3 is 2.8 blocks ahead once the player turns back to yaw 0, so the
		// thrown block's path crosses it.
		Rabbit target = rabbit(0.5, 64.0, 3.3, 100.0F);
		try {
			cast(114);
			// Fifteen ticks let the hand reach and pick up the stone before the player turns.
			tick(15);
			game().server(() -> {
				dev().m_146922_(0.0F); // turning to the rabbit with the block held
				dev().m_146926_(0.0F);
			});
			tick(1);
			assertTrue(game().client.startAttack().isCanceled(), "the attack key throws the held block");
			tick(3);
			assertTrue(on(target::m_21223_) < 100.0F, "the thrown block hits the rabbit in its path");
		} finally {
			game().server(() -> level().m_7731_(stone, Blocks.f_50016_.m_49966_(), 3));
		}
	}

	@Test
	void flowAndChantChangeCast114() throws Exception {
		// Flow without Beatrice: a volley of hands shoves what is ahead.
		Rabbit front = rabbit(0.5, 64.0, 5.0, 200.0F);
		flowChant(true, false);
		double ce = ce();
		press(114);
		// Flow changes the cost: at least 500, well above what the normal hand costs.
		assertTrue(ce - ce() >= 500, "Flow Invisible Providence costs its cursed energy");
		tick(20);
		assertTrue(on(front::m_21223_) < 200.0F, "the Flow hands hit the rabbit ahead");
		// The first rabbit goes before the next part, so it cannot be taken as El Minya's target.
		game().server(() -> front.m_146870_());
		flowChant(false, false);
		// Clears the cooldown the Flow volley started, so cast 114 can run again at once.
		command("/zenmevio ResetCooldown Dev");

		// Flow with Beatrice: El Minya keeps firing crystals while the key is held.
		summonBeatrice();
		flowChant(true, false);
		ce = ce();
		cast(114);
		tick(15);
		assertTrue(said("El Minya: Flow."));
		// Energy read mid-stream; a further drop over the next 10 ticks shows the stream keeps
		// charging while held.
		double during = ce();
		tick(10);
		assertTrue(ce() < during, "each crystal drains cursed energy while held");
		release();
		// Three ticks after release let the last crystal finish, so the next 10 ticks must show no
		// change at all.
		tick(3);
		double after = ce();
		tick(10);
		assertEquals(after, ce(), 1e-6, "releasing the key ends the stream");

		// Chant with Beatrice: Ul Minya on the rabbit ahead.
		flowChant(false, true);
		command("/zenmevio ResetCooldown Dev");
		// The judged rabbit stands 7 blocks ahead with 1000 health, so Ul Minya's hit shows as a
		// drop and does not end in a death.
		Rabbit judged = rabbit(0.5, 64.0, 7.5, 1000.0F);
		ce = ce();
		press(114);
		assertTrue(ce - ce() >= 700, "Ul Minya costs its cursed energy");
		// The judgment lands only after the bind scene has played, hence 260 ticks before the
		// health is read.
		tick(260);
		assertTrue(on(judged::m_21223_) < 1000.0F, "Ul Minya's judgment hits the bound rabbit");
		tick(120); // let the scene end before the next test
	}

	// ---------------------------------------------------------------------------------------------- job 22

	@Test
	void job22_guiltywhipPullsTheTargetIn() throws Exception {
		// The rabbit stands 10 blocks ahead, so being pulled in by more than 4 means it ends under
		// 6 away.
		Rabbit target = rabbit(0.5, 64.0, 10.5, 100.0F);
		double before = distance(target);
		double ce = ce();
		press(115);
		assertTrue(said("Guiltywhip."));
		assertTrue(ce() < ce);
		assertTrue(on(target::m_21223_) < 100.0F, "the whip hurts");
		tick(20);
		assertTrue(distance(target) < before - 4.0, "the whip pulls the rabbit in: " + before + " -> " + distance(target));
	}

	@Test
	void guiltywhipGrappleSwingsReelsWithUseInputAndLetsGoOnRelease() throws Exception {
		// The anchor block sits 8 blocks up and 8 ahead, and the player is placed at the start
		// looking up by 40.
		BlockPos anchorBlock = new BlockPos(0, 72, 8);
		game().server(() -> {
			dev().m_284548_().m_7731_(anchorBlock, Blocks.f_50069_.m_49966_(), 2);
			dev().m_7678_(0.5, 64.0, 0.5, 0.0F, -40.0F);
		});
		try {
			// The anchor point is the middle of the stone's bottom face: block 0, 72, 8 gives 0.5,
			// 72.0, 8.5.
			Vec3 anchor = new Vec3(0.5, 72.0, 8.5);
			// The starting distance is measured from the player's eyes, so the reel check compares
			// like with like.
			double start = on(() -> dev().m_146892_().m_82554_(anchor));
			cast(115); // held: the rope stays while the key is down
			tick(2);
			assertTrue(said("Guiltywhip."));
			assertTrue(hooked(), "the whip hooks the block");
			// Holding use reels in: the client reports it with WhipInputMessage.
			game().client.f_91066_.f_92095_.m_7249_(true);
			tick(25);
			// The server stores the use input under AuraWhipHoldingUse, which shows the
			// WhipInputMessage arrived.
			assertTrue(on(() -> dev().getPersistentData().m_128471_("AuraWhipHoldingUse")), "the server got the use input");
			// Reeling must bring the eyes more than 2 blocks closer than at the start.
			assertTrue(on(() -> dev().m_146892_().m_82554_(anchor)) < start - 2.0, "reeling pulls the player toward the anchor");
			game().client.f_91066_.f_92095_.m_7249_(false);
			release();
			tick(2);
			// With the key up, the grapple stamp must be gone within two ticks.
			assertFalse(hooked(), "letting go of the key ends the swing");
		} finally {
			// The finally block removes the anchor stone even when an assertion fails.
			game().server(() -> dev().m_284548_().m_7731_(anchorBlock, Blocks.f_50016_.m_49966_(), 2));
		}
	}

	@Test
	void flowAndBeatriceChangeCast115_RecoilMurakVita() throws Exception {
		// Flow: Recoil zips the caster to the target.
		Rabbit far = rabbit(0.5, 64.0, 12.5, 100.0F);
		flowChant(true, false);
		double before = distance(far);
		press(115);
		assertTrue(said("Guiltywhip: Recoil."));
		tick(6);
		assertTrue(distance(far) < before - 4.0, "Recoil zips the player toward the rabbit");
		tick(20); // the zip runs out
		game().server(() -> far.m_146870_());
		flowChant(false, false);
		// The zip moved the player, so the start position is restored before Murak.
		setUpPosition();

		// Beatrice's moves: Murak lifts the target.
		summonBeatrice();
		Rabbit lifted = rabbit(0.5, 64.0, 6.5, 100.0F);
		press(115);
		assertTrue(said("Murak."));
		tick(15);
		// Either the lifting effect or a height above 64.5 counts, since Murak may lift the rabbit
		// either way.
		assertTrue(on(() -> lifted.m_21023_(MobEffects.f_19620_)) || on(lifted::m_20186_) > 64.5, "Murak lifts the rabbit");
		game().server(() -> lifted.m_146870_());

		// Beatrice's moves with Flow: Vita crushes it.
		flowChant(true, false);
		Rabbit crushed = rabbit(0.5, 64.0, 6.5, 100.0F);
		press(115);
		assertTrue(said("Vita."));
		// Vita's slowing effect shows at once, while its damage comes only after the crash six
		// ticks later.
		assertTrue(on(() -> crushed.m_21023_(MobEffects.f_19597_)), "Vita slows");
		tick(6);
		assertTrue(on(crushed::m_21223_) < 100.0F, "Vita's crash hurts");
	}

	// ---------------------------------------------------------------------------------------------- job 26

	@Test
	void job26_notEnoughCursedEnergyOrMoveOnCooldownCastsNothing() throws Exception {
		Rabbit target = rabbit(0.5, 64.0, 10.5, 100.0F);
		// Slot 3 is bound to the whip, so clientCooldown(3) reads the hotbar that belongs to cast
		// 115.
		bindSlot(3, 115);
		setCE(0);
		press(113);
		assertNull(beatrice(), "no summon without cursed energy");
		// Both 113 and 115 need 100 energy, so each refusal sends the same line.
		assertTrue(said("Need 100 CE."), "the player is told: " + received());
		clearSaid();
		press(115);
		assertTrue(said("Need 100 CE."));
		assertEquals(100.0F, on(target::m_21223_), 1e-4, "no whip without cursed energy");
		// A refused cast must leave the hotbar cooldown at exactly 0.
		assertEquals(0.0, clientCooldown(3), "a failed cast starts no cooldown");

		setCE(5000);
		press(115);
		assertTrue(said("Guiltywhip."));
		// Twenty-five ticks let the whip's pull finish before its results are read.
		tick(25);
		float hurt = on(target::m_21223_);
		double ce = ce();
		clearSaid();
		// The whip pulled the rabbit in, so it goes back to 10.5, and a second whip would reach it
		// if the cooldown let one through.
		game().server(() -> target.m_7678_(0.5, 64.0, 10.5, 180.0F, 0.0F));
		press(115);
		assertEquals(ce, ce(), 1e-6, "a move on cooldown takes no cursed energy");
		assertEquals(hurt, on(target::m_21223_), 1e-4, "a move on cooldown does nothing");
		assertFalse(said("Guiltywhip."));
		// A cooldown above 0 on slot 3 shows the client was told, not just the server.
		assertTrue(clientCooldown(3) > 0, "the hotbar shows the cooldown");
	}

	@Test
	void cooldownsArePerMoveAndRunOut() throws Exception {
		// The rabbit has 200 health so it survives both the whip and Murak.
		Rabbit target = rabbit(0.5, 64.0, 8.5, 200.0F);
		summonBeatrice();
		press(113); // base moveset: slot 3 is the whip
		press(115);
		assertTrue(said("Guiltywhip."));
		// Twenty-two ticks let the whip finish while its 6-second cooldown keeps running.
		tick(22);
		clearSaid();
		// The rabbit goes to 6 blocks ahead, where Murak reaches it.
		game().server(() -> target.m_7678_(0.5, 64.0, 6.5, 180.0F, 0.0F));
		press(113); // Beatrice's moves: slot 3 is Murak
		press(115);
		assertTrue(said("Murak."), "the whip's cooldown does not block Murak in the same slot: " + received());
		// With Beatrice gone, slot 3 is the whip again for the last cast.
		noBeatrice();
		// 130 ticks are 6.5 seconds at 20 ticks a second, half a second beyond the whip's
		// cooldown.
		tick(130); // whip.cooldown is 6 s
		clearSaid();
		// Back to 8 blocks ahead, so the whip finds its target again.
		game().server(() -> target.m_7678_(0.5, 64.0, 8.5, 180.0F, 0.0F));
		press(115);
		assertTrue(said("Guiltywhip."), "the whip casts again once its cooldown has run out");
	}

	// ---------------------------------------------------------------------------------------------- helpers

	private static <T> T on(Callable<T> work) throws Exception {
		// Runs the work through game().onServer and hands back its result, so reads of server
		// entities happen there and not on the test thread.
		return game().onServer(work);
	}

	/** Presses the ability key for a moment and lets go, as a quick tap does. */
	private static void press(int id) throws Exception {
		// Two ticks down and two up let the client send the press and the release, and let the
		// server act on each.
		cast(id);
		tick(2);
		release();
		tick(2);
	}

	private static void sneak(boolean on) throws Exception {
		// The key, the client player and the server player are all set, so both sides see the same
		// sneak state for the next cast.
		game().client.f_91066_.f_92090_.m_7249_(on);
		game().localPlayer().m_20260_(on);
		game().server(() -> dev().m_20260_(on));
	}

	/** The base mod's Flow and Chant toggles as its keys set them, then a tick. */
	private static void flowChant(boolean flow, boolean chant) throws Exception {
		// One tick after the toggles lets them take effect before the next cast reads them.
		setBase(flow, chant);
		tick(1);
	}

	private static boolean localBeakoBase() throws Exception {
		// Reads the client's copy of the variables, so it shows the server's sync reached the
		// client.
		return AuraMonsterModVariables.get(game().localPlayer()).beakoBaseMoveset;
	}

	/** Cursed energy brought to an exact amount with the base mod's command. */
	private static void setCE(double amount) throws Exception {
		// The command adds the difference: from 5200 to 5000 it adds -200, from 0 to 5000 it adds
		// 5000.
		command("/zenmevio Addon AddCursedEnergy @s " + (amount - ce()));
		tick(1);
		// Checking the exact amount after a tick catches a command that failed or was clamped.
		assertEquals(amount, ce(), 1e-6);
	}

	private static BeatriceEntity beatrice() throws Exception {
		return on(() -> {
			String id = AuraMonsterModVariables.get(dev()).beatriceUUID;
			// An empty or null id means no Beatrice is stored.
			if (id == null || id.isEmpty())
				return null;
			Entity e = dev().m_284548_().m_8791_(UUID.fromString(id));
			// The stored UUID counts only when it finds a living BeatriceEntity; any other entity,
			// or a dead one, gives null.
			return e instanceof BeatriceEntity b && b.m_6084_() ? b : null;
		});
	}

	/** Precondition: no Beatrice of Dev's anywhere near and no death cooldown. */
	private static void noBeatrice() throws Exception {
		game().server(() -> {
			ServerPlayer p = dev();
			ServerLevel level = p.m_284548_();
			// Every BeatriceEntity within 256 blocks of the player is removed, whoever it belongs
			// to.
			for (BeatriceEntity b : level.m_45976_(BeatriceEntity.class, new AABB(p.m_20182_(), p.m_20182_()).m_82400_(256.0)))
				b.m_146870_();
			AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(p);
			vars.beatriceUUID = "";
			vars.beakoBaseMoveset = false;
			vars.beatriceDeathCooldownTicks = 0;
			// The cleared fields are synced so the client's copy matches the server's as well.
			vars.syncPlayerVariables(p);
		});
	}

	/** An edit applied from the balance editor (/daniel), as its apply button sends it. */
	private static void balance(Map<String, Double> values, Set<String> resetKeys) throws Exception {
		AuraMonsterMod.PACKET_HANDLER.sendToServer(new DanielBalanceApplyMessage(values, Map.of(), resetKeys, false));
		tick(2);
		game().client.m_91152_(null);
	}

	private static boolean waitFor(int ticks, Callable<Boolean> condition) throws Exception {
		// The condition is checked before each tick and once more after the last, so waitFor(30)
		// allows up to 31 checks and returns true at the first one that holds.
		for (int i = 0; i < ticks; i++) {
			if (condition.call())
				return true;
			tick(1);
		}
		return condition.call();
	}

	private static double distance(Entity e) throws Exception {
		// The distance is taken on the server, between the entity and the server player.
		return on(() -> e.m_20270_(dev()));
	}

	private static void setUpPosition() throws Exception {
		game().server(() -> {
			// The player is placed at 0.5, 64, 0.5 facing yaw 0 and pitch 0, the point every
			// rabbit position in these tests is measured from.
			dev().m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
			dev().m_20256_(Vec3.f_82478_);
		});
		// One tick lets the new position and motion reach the client.
		tick(1);
	}

	/** Beatrice summoned by the player's own cast, then the summon cooldown cleared. */
	private static void summonBeatrice() throws Exception {
		// The sneak state is saved first, because a sneak cast of 113 would dismiss Beatrice or
		// show the status instead of summoning.
		boolean sneaking = on(() -> dev().m_6144_());
		sneak(false);
		press(113);
		assertNotNull(beatrice(), "Beatrice answers");
		// The summon's cooldown is cleared so the next cast in the test is not blocked.
		command("/zenmevio ResetCooldown Dev");
		sneak(sneaking);
		tick(1);
	}

	/** A key of the hotbar holding the ability, as the base menu binds it. */
	private static void bindSlot(int slot, int ability) throws Exception {
		game().server(() -> {
			ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(dev());
			// The key is built from the slot number: slot 3 writes "AbilityNum3".
			vars.setNumber("AbilityNum" + slot, ability);
			vars.syncPlayerVariables(dev());
		});
		tick(1);
	}

	/** The cooldown seconds the client shows on a hotbar slot. */
	private static double clientCooldown(int slot) throws Exception {
		// The key is built from the slot: slot 3 reads "abilitycooldown3" from the client's copy.
		return ZenmevioModVariables.get(game().localPlayer()).number("abilitycooldown" + slot);
	}

	private static List<String> received() throws Exception {
		// A copy taken on the server, which a failure message can print.
		return on(() -> new ArrayList<>(dev().received));
	}

	/** The whip's grapple stamp on the player: set while the rope holds the player. */
	private static boolean hooked() throws Exception {
		// Only the presence of the AuraWhipGrappleStamp key is checked, not its value.
		return on(() -> dev().getPersistentData().m_128441_("AuraWhipGrappleStamp"));
	}

	private static boolean said(String text) throws Exception {
		// A line matches when it contains the text anywhere, so "Need 100 CE." matches a longer
		// line that includes it.
		return on(() -> dev().received.stream().anyMatch(line -> line.contains(text)));
	}

	private static void clearSaid() throws Exception {
		game().server(() -> dev().received.clear());
	}

	private Rabbit rabbit(double x, double y, double z, float health) throws Exception {
		Rabbit r = on(() -> {
			Rabbit rabbit = EntityType.f_20517_.m_20615_(dev().m_284548_());
			// The rabbit faces yaw 180, back toward the player at the start point.
			rabbit.m_7678_(x, y, z, 180.0F, 0.0F);
			rabbit.m_21051_(Attributes.f_22276_).m_22100_(health);
			rabbit.m_21153_(health);
			dev().m_284548_().m_7967_(rabbit);
			return rabbit;
		});
		// Listed in spawned so tearDown clears it even when the test fails before its own
		// clean-up.
		spawned.add(r);
		return r;
	}
}

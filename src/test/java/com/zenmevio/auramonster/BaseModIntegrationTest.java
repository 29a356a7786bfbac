/*
 * Runs the base mod's own procedures, commands, menu and per-tick handling against the shared game
 * fixture to check how the Aura Monster addon changes their results: the technique reroll, menu
 * names and hotbar markers, descriptions and binds, RCT, the cooldown reset, the Maximum Output
 * icon, the stair flow aura, the Al Shamak domain and grab refusal. A test typically changes the
 * base mod's player variables on the server through baseSet, advances the game with tick, then
 * reads the result back through base(), aura() or the base mod's Return procedures on the local
 * player. Every test shares one game and one player, so most undo what they changed in a finally
 * block (balance keys, technique, health, binds, cooldowns, Beatrice, open domains).
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.block.entity.AlShamakSnowBlockEntity;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import zenmevio.entity.DomainExpansionEntityEntity;
import zenmevio.network.ZenmevioModVariables;
import zenmevio.procedures.AbilityReturnDescrisionProcedure;
import zenmevio.procedures.ButtonAbilityClick1Procedure;
import zenmevio.procedures.ButtonAbilityClick2Procedure;
import zenmevio.procedures.GrabProcedure;
import zenmevio.procedures.InstantBindingVowProcedure;
import zenmevio.procedures.KeysProcedure;
import zenmevio.procedures.RCTProcedure;
import zenmevio.procedures.RCTStopProcedure;
import zenmevio.procedures.ReturnAbilityChant2Procedure;
import zenmevio.procedures.ReturnAbilityFlow1Procedure;
import zenmevio.procedures.ReturnMaxiumOutput5Procedure;
import zenmevio.procedures.SetAbilityToBind1Procedure;
import zenmevio.procedures.SetAbilityToBind2Procedure;
import zenmevio.procedures.SetAbilityToBind3Procedure;
import zenmevio.procedures.StartDomainExpansionProcedure;
import zenmevio.world.inventory.MainMenuMenu;

/**
 * Jobs 14-18: the mixins into the base mod, reached the way the base mod reaches its own procedures (its commands,
 * its menu and key procedures, its per-tick handler, its domain entity's tick).
 */
class BaseModIntegrationTest {
	/**
	 * The two balance keys the roll tests set; resetting just these in finally returns them to
	 * their defaults, which later tests sharing the same balance config then see.
	 */
	private static final List<String> ROLL_KEYS = List.of("acquisition.random_roll_enabled", "acquisition.random_roll_chance");

	// --- 14: technique roll ---

	@Test
	void job14_rerollVowMayLandOnAuraMonster() throws Exception {
		game();
		try {
			// Both the switch and the chance are at 1.0, so the vow's reroll is expected to land
			// on AuraMonster every time rather than by chance.
			setBalance(Map.of("acquisition.random_roll_enabled", 1.0, "acquisition.random_roll_chance", 1.0));
			// The player is moved off AuraMonster first, since the next test shows that a reroll
			// starting from AuraMonster never lands on it again.
			command("/zenmevio Addon SetTechnique Dev Flame");
			vow();
			assertEquals("AuraMonster", base().Technique);
			assertFalse(base().RerollCustomCT, "an addon that takes the reroll clears the flag");
			// The addon's own variables record the technique too, both as the current one and as
			// the new one.
			assertEquals("AuraMonster", aura().ZenmevioTechnique);
			assertEquals("AuraMonster", aura().NewTechnique);
		} finally {
			// Restores the default roll settings and gives Dev AuraMonster back even when an
			// assertion fails, so the next test starts from the usual technique.
			AuraBalance.resetKeys(ROLL_KEYS);
			command("/zenmevio SetTechnique AuraMonster Dev");
		}
	}

	@Test
	void techniqueRollLeavesTheBaseRollWhenDisabledOrAlreadyAuraMonster() throws Exception {
		game();
		try {
			// The chance stays at 1.0 while the switch is 0.0, so a result other than AuraMonster
			// can only come from the switch, not from an unlucky roll.
			setBalance(Map.of("acquisition.random_roll_enabled", 0.0, "acquisition.random_roll_chance", 1.0));
			command("/zenmevio Addon SetTechnique Dev Flame");
			vow();
			assertNotEquals("AuraMonster", base().Technique, "roll disabled");
			assertTrue(base().RerollCustomCT, "the vow's flag stays for the base mod");

			// Only the switch is flipped on; the chance keeps the 1.0 set above, so the rule
			// against rolling back onto the current technique is all that keeps the roll off
			// AuraMonster.
			setBalance(Map.of("acquisition.random_roll_enabled", 1.0));
			command("/zenmevio Addon SetTechnique Dev AuraMonster");
			vow();
			assertNotEquals("AuraMonster", base().Technique, "a reroll away from AuraMonster does not land on it again");
		} finally {
			AuraBalance.resetKeys(ROLL_KEYS);
			command("/zenmevio SetTechnique AuraMonster Dev");
		}
	}

	// --- 15: names and markers ---

	@Test
	void job15_innateMenuNamesAndHotbarMarkersFollowTheForm() throws Exception {
		auraMonster(100000);
		dismissBeatrice();
		// Flow and Chant start off so the names and markers read below belong to the plain form;
		// Focus 1 is kept because the chant marker needs it, as the Focus 0 check at the end
		// shows.
		baseSet(v -> {
			v.Flow = false;
			v.Chant = false;
			v.Focus = 1;
			v.PresetSwich = false;
		});
		try {
			openInnateMenu();
			ZenmevioModVariables.PlayerVariables vars = base();
			assertEquals("Summon Beako", vars.AbilityName1);
			assertEquals("Invisible Providence", vars.AbilityName2);
			assertEquals("Guiltywhip", vars.AbilityName3);
			assertEquals("Shamak", vars.AbilityName4);
			assertEquals("Cor Leonis", vars.AbilityName5);
			assertEquals("Taboo", vars.AbilityName6);
			assertEquals(1, vars.GuiAbilityFlowChant1);
			assertEquals(0, vars.GuiAbilityFlowChant2);
			assertEquals(2, vars.GuiAbilityFlowChant3);
			assertEquals(3, vars.GuiAbilityFlowChant5);
			// The menu's second slot carries id 114, the Invisible Providence move that is bound
			// to key 1 below.
			assertEquals(114, vars.MenuAbilitySlotId2);

			// Invisible Providence (no mark without Flow) goes on key 1, Summon Beako (chant) on key 2
			onServer(p -> {
				SetAbilityToBind2Procedure.execute(p);
				ButtonAbilityClick1Procedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
				SetAbilityToBind1Procedure.execute(p);
				ButtonAbilityClick2Procedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
				MainMenuMenu.close(p);
			});
			// The Return procedures are called with the local player, so each change gets a tick
			// before they are asserted.
			tick(1);
			assertEquals(114, base().AbilityNum1);
			assertEquals(113, base().AbilityNum2);
			// Key 1 has no Flow mark because Flow is still off; key 2 does have a chant mark
			// because Focus is 1.
			assertFalse(ReturnAbilityFlow1Procedure.execute(game().localPlayer()));
			assertTrue(ReturnAbilityChant2Procedure.execute(game().localPlayer()));

			// Flow on with the menu closed: the hotbar shows Invisible Providence: Flow's mark
			baseSet(v -> v.Flow = true);
			tick(1);
			assertTrue(ReturnAbilityFlow1Procedure.execute(game().localPlayer()));
			baseSet(v -> v.Focus = 0);
			tick(1);
			assertFalse(ReturnAbilityChant2Procedure.execute(game().localPlayer()), "a chant needs Focus");
		} finally {
			baseSet(v -> {
				v.Flow = false;
				v.Focus = 0;
				v.AbilityNum1 = 0;
				v.AbilityNum2 = 0;
			});
			// The menu is closed again here as well, in case an assertion failed while it was
			// still open.
			onServer(MainMenuMenu::close);
			tick(1);
		}
	}

	// --- 16: descriptions and description-only binds ---

	@Test
	void job16_descriptionsShowAndACoolingMovePickedOnlyForItsDescriptionIsNotBound() throws Exception {
		auraMonster(100000);
		dismissBeatrice();
		baseSet(v -> {
			v.Flow = false;
			v.PresetSwich = false;
			v.AbilityToBind = 0;
			// Guiltywhip (115) sits on key 1, so abilitycooldown1 set below is the cooldown of
			// that very move; nothing is on key 2 and nothing is picked yet.
			v.AbilityNum1 = 115;
			v.AbilityNum2 = 0;
		});
		try {
			openInnateMenu();
			assertEquals("\u00A7dAura Monster\u00A7r", AbilityReturnDescrisionProcedure.execute(game().localPlayer(), 1),
					"nothing picked: the passive's description");

			// Guiltywhip sits on key 1 and cools down: the base menu refuses to pick it for binding
			baseSet(v -> v.abilitycooldown1 = 30);
			// Slot 3 is Guiltywhip; it is picked while it cools down, which the menu allows only
			// for showing its description.
			onServer(SetAbilityToBind3Procedure::execute);
			tick(1);
			assertEquals(115, base().AbilityToBind, "picked for its description");
			assertEquals("Catch a foe and drag them back toward you.",
					AbilityReturnDescrisionProcedure.execute(game().localPlayer(), 2));

			onServer(p -> ButtonAbilityClick2Procedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p));
			tick(1);
			// Clicking a key with a description-only pick binds nothing and also clears the pick.
			assertEquals(0, base().AbilityNum2, "a description-only pick binds nothing");
			assertEquals(0, base().AbilityToBind);

			// a move that is free binds as usual
			baseSet(v -> v.abilitycooldown1 = 0);
			// Once the cooldown is 0, picking and clicking in the same server call binds the move.
			onServer(p -> {
				SetAbilityToBind3Procedure.execute(p);
				ButtonAbilityClick2Procedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			});
			assertEquals(115, base().AbilityNum2);
		} finally {
			// Binds and cooldowns go back to zero so later tests' menus start empty.
			baseSet(v -> {
				v.abilitycooldown1 = 0;
				v.AbilityNum1 = 0;
				v.AbilityNum2 = 0;
				v.AbilityToBind = 0;
			});
			onServer(MainMenuMenu::close);
			tick(1);
		}
	}

	// --- 17: RCT, cooldown reset, Cor Leonis icon, stair flow aura ---

	@Test
	void job17_rctWithBeatriceHealsForCursedEnergyAndStops() throws Exception {
		auraMonster(100000);
		// Each test in this group stands at its own x (3000, 3100, 3200, 3300, 3400) so blocks and
		// entities left by one test are away from the next.
		standAt(3000, 3000, 6);
		summonBeatrice();
		try {
			// RCT state is cleared so the three calls below start a fresh RCT instead of
			// continuing one.
			baseSet(v -> {
				v.RCT = false;
				v.RCTNumber = 0;
				v.RCTVarient = 0;
			});
			onServer(p -> {
				// The RCTBoolSelect tag is dropped and health is set to 10, so the heal asserted
				// below is measured from a known value.
				p.getPersistentData().m_128473_("RCTBoolSelect");
				p.m_21153_(10.0F);
			});
			// The energy is read before the calls so the cost can be checked afterwards.
			double energy = base().CursedEnegry;
			onServer(p -> {
				for (int i = 0; i < 3; i++)
					RCTProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			});
			float health = player().m_21223_();
			// After three calls health is expected to lie between 10.05 and 10.5, a small heal and
			// not a large jump.
			assertTrue(health > 10.05F && health < 10.5F, "Beatrice's slow continuous heal, not the base one: " + health);
			assertTrue(base().CursedEnegry < energy, "paid with cursed energy");
			assertTrue(player().getPersistentData().m_128471_("AuraBeakoRctActive"));

			onServer(p -> RCTStopProcedure.execute(p.m_9236_(), p));
			assertFalse(player().getPersistentData().m_128441_("AuraBeakoRctActive"), "RCT stop ends Beatrice's RCT");
		} finally {
			// Health goes back to full before Beatrice is dismissed, so later tests do not start
			// hurt.
			onServer(p -> p.m_21153_(p.m_21233_()));
			dismissBeatrice();
		}
	}

	@Test
	void rctOfAnAuraMonsterNeedsBeatriceWhileOtherTechniquesKeepTheBaseRct() throws Exception {
		auraMonster(100000);
		standAt(3100, 3000, 6);
		dismissBeatrice();
		try {
			baseSet(v -> {
				v.RCT = false;
				v.RCTNumber = 0;
				// RCT is unlocked so the refusal below comes only from Beatrice being absent, not
				// from a locked RCT.
				v.RCTUnlocked = true;
			});
			onServer(p -> {
				// The notice tag and the received log are cleared first, so the action-bar line
				// asserted below can only come from this call.
				p.getPersistentData().m_128473_("AuraRctNoBeakoNoticeAt");
				p.m_21153_(10.0F);
				p.received.clear();
				RCTProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			});
			// Health still exactly 10 means nothing was healed.
			assertEquals(10.0F, player().m_21223_(), 1e-4);
			assertTrue(player().received.contains("action bar: beako is required for rct"), player().received.toString());

			// The same procedure run under another technique serves as the control.
			command("/zenmevio Addon SetTechnique Dev Flame");
			onServer(p -> RCTProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p));
			assertTrue(player().m_21223_() > 10.4F, "the base RCT heals other techniques");
		} finally {
			onServer(p -> {
				p.m_21153_(p.m_21233_());
				// Stops the RCT that the Flame run started, then the technique is restored.
				RCTStopProcedure.execute(p.m_9236_(), p);
			});
			command("/zenmevio SetTechnique AuraMonster Dev");
		}
	}

	@Test
	void job17_cooldownResetCommandAlsoClearsAuraMonsterCooldowns() throws Exception {
		auraMonster(100000);
		standAt(3200, 3000, 6);
		summonBeatrice();
		try {
			assertTrue(auraCooldownKeys() > 0, "summoning puts Beatrice's summon on cooldown");
			// A Beatrice death cooldown of 400 is set so the reset can be seen clearing the
			// addon's counter as well as its tagged cooldowns.
			onServer(p -> AuraMonsterModVariables.get(p).beatriceDeathCooldownTicks = 400);
			// The base mod's command reports 1 here; the addon's cooldowns must be cleared by that
			// same command.
			assertEquals(1, command("/zenmevio ResetCooldown Dev"));
			assertEquals(0, auraCooldownKeys());
			assertEquals(0, aura().beatriceDeathCooldownTicks);
		} finally {
			dismissBeatrice();
		}
	}

	@Test
	void job17_corLeonisBurdenLightsTheMaximumOutputIcon() throws Exception {
		auraMonster(100000);
		dismissBeatrice();
		standAt(3300, 3000, 6);
		// The ally stands 4.5 blocks in front of the player's spot, where Cor Leonis finds it.
		Rabbit ally = rabbit(3300.5, 100, 3004.5);
		try {
			cast(117);
			tick(3);
			assertEquals(ally.m_20149_(), aura().markedAllyUUID, "Cor Leonis marks the ally in sight");
			// Before Maximum Output is pressed the icon is off; the key press below then turns the
			// base flag on.
			assertFalse(ReturnMaxiumOutput5Procedure.execute(game().localPlayer()));
			KeysProcedure.execute(game().localPlayer(), KeysProcedure.Key.MAXOUTPUT, true);
			tick(1);
			assertTrue(base().MaximumOutput);

			// The cooldown is reset so Cor Leonis can be cast a second time straight away.
			command("/zenmevio ResetCooldown Dev");
			cast(117);
			tick(3);
			assertEquals(1, aura().corBurdenMode, "recast shifts the burden");
			assertFalse(base().MaximumOutput, "a burden mode change turns the base Maximum Output off");
			assertTrue(ReturnMaxiumOutput5Procedure.execute(game().localPlayer()), "the max output icon shows");
		} finally {
			baseSet(v -> v.MaximumOutput = false);
			// The ally is removed and a few ticks pass so its Cor Leonis mark is gone before the
			// next test.
			onServer(p -> ally.m_146870_());
			tick(3);
			command("/zenmevio ResetCooldown Dev");
		}
	}

	@Test
	void job17_flowAuraOfAnAuraMonsterGrowsOnStairs() throws Exception {
		auraMonster(100000);
		dismissBeatrice();
		standAt(3400, 3000, 6);
		// Places the stair block at y 99, just under the player's spot, which is what this test
		// needs for the stair flow aura.
		onServer(p -> p.m_284548_().m_7731_(new BlockPos(3400, 99, 3000), Blocks.f_50373_.m_49966_(), 3));
		baseSet(v -> {
			// The blue colour is chosen so the aura's resource name can be checked against it.
			v.CursedEnergyColour = "blue";
			v.Flow = true;
		});
		try {
			tick(1);
			assertTrue(base().FlowAuraActivated);
			assertEquals("photon:cursedenergyaurablue", player().getPersistentData().m_128461_("AuraStairFlowAuraAppliedColor"));
			// After 45 more ticks the scale has reached its full value of 2.25.
			tick(45);
			assertEquals(2.25, player().getPersistentData().m_128459_("AuraStairFlowAuraScale"), 1e-6, "full stair scale");

			baseSet(v -> v.Flow = false);
			tick(1);
			assertFalse(base().FlowAuraActivated);
			assertFalse(player().getPersistentData().m_128441_("AuraStairFlowAuraScale"));
		} finally {
			baseSet(v -> {
				v.Flow = false;
				// The colour goes back to empty, and a tick lets the aura tags clear.
				v.CursedEnergyColour = "";
			});
			tick(1);
		}
	}

	// --- 18: Al Shamak domain rules and grab under Ol Shamak ---

	@Test
	void job18_alShamakDomainIsSmallAndNeverClashes() throws Exception {
		AlShamakScene scene = openAlShamakBesideARivalDomain(5000, 5000);
		Rabbit starter = rabbit(5008.5, 100, 5006.5);
		try {
			DomainExpansionEntityEntity al = scene.alDomain();
			BlockPos c = al.m_20183_();
			Block snow = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("aura_monster_ct", "al_shamak_snow"));
			// The floor reaches offset 13 from the domain centre, one block down; the wall is at
			// 14, and 20 is outside.
			assertSame(snow, block(c.m_7918_(13, -1, 0)), "Al Shamak's floor reaches its own radius");
			assertTrue(serverGet(p -> p.m_9236_().m_7702_(c.m_7918_(13, -1, 0))) instanceof AlShamakSnowBlockEntity,
					"each floor block hosts the snow renderer's block entity");
			assertSame(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "black_concrete")), block(c.m_7918_(14, -1, 0)),
					"where its black concrete wall closes it");
			assertNotSame(snow, block(c.m_7918_(20, -1, 0)), "and no further than that");
			assertFalse(al.getPersistentData().m_128471_("DomainClashing"));
			assertEquals(0.0, scene.rivalDomain().getPersistentData().m_128459_("DomainClashingTick"),
					"no domain mends its walls inside the rabbit domain");

			// The domain count before the rabbit tries to open a domain of its own; it must be the
			// same afterwards.
			int before = serverGet(p -> domains(p).size());
			onServer(p -> StartDomainExpansionProcedure.execute(p.m_9236_(), starter.m_20185_(), starter.m_20186_(),
					starter.m_20189_(), starter));
			assertEquals(before, (int) serverGet(p -> domains(p).size()), "no domain opens against Al Shamak");
			assertFalse(starter.getPersistentData().m_128471_("DomainClashing"));
			assertFalse(al.getPersistentData().m_128471_("DomainClashing"));
		} finally {
			onServer(p -> starter.m_146870_());
			// Closes both domains and removes the rabbits, even when an assertion fails.
			closeAlShamakScene(scene);
		}
	}

	@Test
	void job18_grabIsRefusedOnAnOlShamakSeal() throws Exception {
		auraMonster(1000000);
		int x = 5200, z = 5000;
		standAt(x, z, 6);
		Rabbit prey = rabbit(x + 0.5, 100, z + 2.5);
		summonBeatrice();
		try {
			// the base grab takes a rabbit in front and lets go on the next press
			grab();
			assertTrue(base().GrabBool);
			grab();
			assertFalse(base().GrabBool);

			// Flow is on for this cast, and the action bar then names Ol Shamak.
			baseSet(v -> v.Flow = true);
			command("/zenmevio ResetCooldown Dev");
			cast(118);
			tick(2);
			assertTrue(player().received.stream().anyMatch(line -> line.equals("action bar: Ol Shamak.")), player().received.toString());
			grab();
			assertFalse(base().GrabBool, "the sealed rabbit cannot be grabbed");
			// The grab target counter stays 0, so nothing was grabbed.
			assertEquals(0.0, player().getPersistentData().m_128459_("GrabNum2"));
		} finally {
			baseSet(v -> v.Flow = false);
			onServer(p -> {
				prey.m_146870_();
			});
			tick(5);
			command("/zenmevio ResetCooldown Dev");
			dismissBeatrice();
		}
	}

	// --- helpers ---

	private static ZenmevioModVariables.PlayerVariables base() throws Exception {
		// Reads the base mod's variables of the fixture player directly, with no sync and no tick.
		return ZenmevioModVariables.get(player());
	}

	/** Changes the base mod's variables as its own keys and menus do, then syncs them. */
	private static void baseSet(Consumer<ZenmevioModVariables.PlayerVariables> change) throws Exception {
		onServer(p -> {
			ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(p);
			change.accept(vars);
			// Syncs right after the change so that the local player, which the Return procedures
			// read, gets the new values.
			vars.syncPlayerVariables(p);
		});
	}

	private static void setBalance(Map<String, Double> values) throws Exception {
		// BalanceConfigTest points the game dir at temporary folders, so it is set back to the
		// shared game's dir before apply saves the values.
		FMLPaths.setGameDir(game().gameDir);
		AuraBalance.apply(values);
	}

	private static void vow() throws Exception {
		// One tick after the vow lets the roll finish before the technique is read.
		onServer(p -> InstantBindingVowProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p));
		tick(1);
	}

	private static void grab() throws Exception {
		onServer(p -> GrabProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p));
	}

	/** The base mod's main menu on its technique page, as its menu key opens it. */
	private static void openInnateMenu() throws Exception {
		onServer(p -> MainMenuMenu.open(p, "Innate"));
		tick(2);
	}

	private static void summonBeatrice() throws Exception {
		// A summon is cast only when no Beatrice is recorded; the cooldown reset makes sure an
		// earlier summon's cooldown does not block it. The assertion covers both paths.
		calm();
		if (aura().beatriceUUID.isEmpty()) {
			command("/zenmevio ResetCooldown Dev");
			cast(113);
			tick(3);
		}
		assertFalse(aura().beatriceUUID.isEmpty(), "Beatrice summoned");
	}

	/**
	 * Holds the two rabbits and the two domains so closeAlShamakScene can close and remove them
	 * all.
	 */
	private record AlShamakScene(Rabbit target, Rabbit rival, DomainExpansionEntityEntity rivalDomain,
			DomainExpansionEntityEntity alDomain) {
	}

	/** A rabbit's domain is open; 21 blocks away Dev (with Beatrice) casts Al Shamak on another rabbit. */
	private static AlShamakScene openAlShamakBesideARivalDomain(int x, int z) throws Exception {
		auraMonster(1000000);
		standAt(x, z, 6);
		// Floors are laid at the rival's side and the target's side. The rival's domain starts at
		// z-14.5 and the target stands at z+6.5, which gives the 21 blocks.
		floor(x, z - 22, 8);
		floor(x, z + 6, 8);
		summonBeatrice();
		Rabbit target = rabbit(x + 0.5, 100, z + 6.5);
		Rabbit rival = rabbit(x + 0.5, 100, z - 15.5);
		// Starts the rival's domain and picks it out by matching its CurrentDomainOwner tag
		// against the rival's id.
		DomainExpansionEntityEntity rivalDomain = serverGet(p -> {
			StartDomainExpansionProcedure.execute(p.m_9236_(), x + 0.5, 100, z - 14.5, rival);
			return domains(p).stream().filter(d -> d.getPersistentData().m_128461_("CurrentDomainOwner").equals(rival.m_20149_()))
					.findFirst().orElseThrow();
		});
		// Casts Al Shamak, releases it a tick later, then waits 9 ticks for the domain to open.
		cast(118);
		tick(1);
		release();
		tick(9);
		// Whatever domain is not the rival's counts as Al Shamak's; null when none opened.
		DomainExpansionEntityEntity al = serverGet(p -> domains(p).stream().filter(d -> d != rivalDomain).findFirst().orElse(null));
		AlShamakScene scene = new AlShamakScene(target, rival, rivalDomain, al);
		// Without a domain the scene is still closed before failing, so the rival's domain does
		// not stay open for later tests.
		if (al == null) {
			closeAlShamakScene(scene);
			fail("Al Shamak opened no domain: " + player().received);
		}
		return scene;
	}

	private static void closeAlShamakScene(AlShamakScene scene) throws Exception {
		// cast again to close the domain
		command("/zenmevio ResetCooldown Dev");
		cast(118);
		tick(1);
		release();
		tick(2);
		onServer(p -> {
			// The rival's domain is told to stop through its forcestopdomain tag, and both rabbits
			// are removed.
			scene.rivalDomain().getPersistentData().m_128379_("forcestopdomain", true);
			scene.target().m_146870_();
			scene.rival().m_146870_();
		});
		// both domains close and put their blocks back
		for (int i = 0; i < 600 && domainsOpen(); i++)
			tick(1);
		assertFalse(domainsOpen(), "the domains closed");
		command("/zenmevio ResetCooldown Dev");
		dismissBeatrice();
	}

	private static boolean domainsOpen() throws Exception {
		// Shadow orbs still alive within range count as open too, so the wait lasts until both
		// they and the domain entities are gone.
		Boolean open = serverGet(p -> !domains(p).isEmpty() || !alOrbs(p).isEmpty());
		return open;
	}

	private static List<ShadowOrbEntity> alOrbs(ServerPlayer p) {
		// Searches a box grown by 128 blocks around the player, with the same filter that
		// domains() uses.
		return p.m_284548_().m_6443_(ShadowOrbEntity.class, p.m_20191_().m_82400_(128.0), Entity::m_6084_);
	}

	private static List<DomainExpansionEntityEntity> domains(ServerPlayer p) {
		return p.m_284548_().m_6443_(DomainExpansionEntityEntity.class, p.m_20191_().m_82400_(128.0), Entity::m_6084_);
	}

	private static Block block(BlockPos pos) throws Exception {
		// Reads the block at the position on the server thread.
		return serverGet(p -> p.m_284548_().m_8055_(pos).m_60734_());
	}

	private static int auraCooldownKeys() throws Exception {
		// Counts the player's persistent tags whose names start with either prefix; the reset test
		// expects at least one after a summon and none after the reset.
		return serverGet(p -> (int) p.getPersistentData().m_128431_().stream()
				.filter(k -> k.startsWith("AuraMoveCooldownUnits_") || k.startsWith("AuraMoveCooldownUntil_")).count());
	}
}

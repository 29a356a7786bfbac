/*
 * Integration tests of the gospel items, the Subaru armor sets, the creative tab contents and the
 * fragment chest loot, run against the shared game cached in G. Item use goes through use, which
 * fires the client's use-item hook and then calls the server's item use directly. The effects are
 * read back through count, lastMessage, opened and the player variables. Inventory and balance
 * values are global, so tests empty the inventory at start and end and reset the changed balance
 * keys with resetKeys in finally. Gospel openings take 60 ticks, so tests tick past that before
 * checking results or leaving.
 */
package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.command;
import static com.zenmevio.auramonster.GameFixture.game;

import host.Game;
import static com.zenmevio.auramonster.GameFixture.tick;
import static com.zenmevio.auramonster.GameFixture.vars;
import static org.junit.jupiter.api.Assertions.*;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.client.renderer.SubaruArmorRenderer;
import com.zenmevio.auramonster.client.screens.GospelHazeOverlay;
import com.zenmevio.auramonster.init.AuraMonsterModItems;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zenmevio.network.ZenmevioModVariables;

/** Jobs 9-13: gospel fragment and incomplete gospel use, the Subaru armor sets, creative tabs, fragment loot. */
class ItemsTest {
	/**
	 * Set once in startGame before any test runs, then used by every helper.
	 */
	private static Game G;

	@BeforeAll
	static void startGame() throws Exception {
		G = game();
	}

	/**
	 * The order matters: entries 2 to 4 are the three chest chances, taken by subList(2, 5) to
	 * line up with the loot tables in the same order.
	 */
	private static final List<String> GOSPEL_KEYS = List.of("forbidden.enabled", "forbidden.fragment_loot_enabled",
			"forbidden.stronghold_library_chance", "forbidden.end_city_chance", "forbidden.ancient_city_chance");

	/** Empty hands, inventory and armor, survival mode, main hand on slot 0. */
	private static void emptyInventory() throws Exception {
		G.server(() -> {
			ServerPlayer p = G.player();
			// Main inventory, armor and offhand lists are each filled with the empty stack.
			Collections.fill(p.m_150109_().f_35974_, ItemStack.f_41583_);
			Collections.fill(p.m_150109_().f_35975_, ItemStack.f_41583_);
			Collections.fill(p.m_150109_().f_35976_, ItemStack.f_41583_);
			p.m_150109_().f_35977_ = 0;
			p.m_150110_().f_35937_ = false;
		});
	}

	/**
	 * Replaces whatever the main-inventory slot held with a new stack of count copies.
	 */
	private static void put(int slot, RegistryObject<Item> item, int count) throws Exception {
		G.server(() -> G.player().m_150109_().f_35974_.set(slot, new ItemStack(item.get(), count)));
	}

	/** Right click with the main hand, as the client's use key does. */
	private static InteractionResult use() throws Exception {
		// The client-side use event must not be cancelled, otherwise the server call below would
		// test a use no player could make.
		assertFalse(G.client.startUseItem().isCanceled());
		// The server's game mode handles the main-hand use synchronously, and its
		// InteractionResult is returned.
		return G.onServer(() -> G.player().f_8941_.m_6261_(G.player(), G.player().m_9236_(),
				G.player().m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND));
	}

	/**
	 * Sums stack sizes over the main inventory and the offhand, but not the armor slots.
	 */
	private static int count(RegistryObject<Item> item) throws Exception {
		return G.onServer(() -> {
			int n = 0;
			for (List<ItemStack> part : List.of(G.player().m_150109_().f_35974_, G.player().m_150109_().f_35976_))
				for (ItemStack stack : part)
					if (stack.m_150930_(item.get()))
						n += stack.m_41613_();
			return n;
		});
	}

	private static String lastMessage() throws Exception {
		return G.onServer(() -> {
			List<String> received = G.player().received;
			// Returns "" when Dev has received nothing yet.
			return received.isEmpty() ? "" : received.get(received.size() - 1);
		});
	}

	private static int opened() throws Exception {
		// Counts every opening message in Dev's whole history, which is never cleared here, so
		// callers compare counts before and after.
		return G.onServer(() -> (int) G.player().received.stream().filter("action bar: the incomplete gospel opens"::equals).count());
	}

	@Test
	void job09_gospelFragmentsBecomeAnIncompleteGospel() throws Exception {
		emptyInventory();
		int required = AuraBalance.getInt("forbidden.fragments_per_gospel");
		// One short of the requirement, so use must leave the fragments untouched and create no
		// gospel.
		put(0, AuraMonsterModItems.GOSPEL_FRAGMENT, required - 1);
		use();
		assertEquals("action bar: you need " + required + " gospel fragments", lastMessage());
		assertEquals(required - 1, count(AuraMonsterModItems.GOSPEL_FRAGMENT));
		assertEquals(0, count(AuraMonsterModItems.INCOMPLETE_GOSPEL));

		// Two more in slot 5 make required + 1 in total, so after forming one gospel exactly 1
		// fragment is left.
		put(5, AuraMonsterModItems.GOSPEL_FRAGMENT, 2);
		use();
		assertEquals("action bar: the fragments form an incomplete gospel", lastMessage());
		assertEquals(1, count(AuraMonsterModItems.GOSPEL_FRAGMENT), "exactly the required number taken");
		assertEquals(1, count(AuraMonsterModItems.INCOMPLETE_GOSPEL));
		emptyInventory();
	}

	@Test
	void fragmentsInTheOffhandCountAndCreativeKeepsThem() throws Exception {
		emptyInventory();
		int required = AuraBalance.getInt("forbidden.fragments_per_gospel");
		put(0, AuraMonsterModItems.GOSPEL_FRAGMENT, 1);
		// The offhand holds the full requirement and slot 0 holds 1. Slot 0 is drained first, so
		// the offhand keeps 1.
		G.server(() -> G.player().m_150109_().f_35976_.set(0, new ItemStack(AuraMonsterModItems.GOSPEL_FRAGMENT.get(), required)));
		use();
		assertEquals(1, count(AuraMonsterModItems.INCOMPLETE_GOSPEL));
		assertEquals(1, count(AuraMonsterModItems.GOSPEL_FRAGMENT), "main inventory drained first, the offhand covers the rest");
		assertEquals(1, G.onServer(() -> G.player().m_21206_().m_41613_()));

		emptyInventory();
		// Creative mode is switched on here, and emptyInventory turns it off again.
		G.server(() -> G.player().m_150110_().f_35937_ = true);
		put(0, AuraMonsterModItems.GOSPEL_FRAGMENT, required);
		use();
		assertEquals(1, count(AuraMonsterModItems.INCOMPLETE_GOSPEL));
		assertEquals(required, count(AuraMonsterModItems.GOSPEL_FRAGMENT), "creative takes no fragments");
		emptyInventory();
	}

	@Test
	void job10_incompleteGospelOpensWithHazeAndGrantsTheTechnique() throws Exception {
		emptyInventory();
		command("/zenmevio Addon SetTechnique Dev Limitless");
		// The mod's own technique record is cleared so the gospel grants the technique anew.
		G.server(() -> AuraMonsterModVariables.get(G.player()).ZenmevioTechnique = "");
		put(0, AuraMonsterModItems.INCOMPLETE_GOSPEL, 1);
		use();
		assertEquals("action bar: the incomplete gospel opens", lastMessage());
		tick(2);
		assertEquals(0x9B2BFF, GospelHazeOverlay.skyColor());
		assertTrue(GospelHazeOverlay.skyFade() > 0.0F, "haze shown on the client");
		assertFalse(GospelHazeOverlay.skyActive());
		// 2 + 57 = 59 ticks after use, one short of the 60-tick opening, so the old technique must
		// remain.
		tick(57);
		assertEquals("Limitless", G.onServer(() -> ZenmevioModVariables.get(G.player()).Technique), "not before 60 ticks");
		assertEquals(1, count(AuraMonsterModItems.INCOMPLETE_GOSPEL));
		tick(1);
		assertEquals("AuraMonster", G.onServer(() -> ZenmevioModVariables.get(G.player()).Technique));
		assertEquals("AuraMonster", vars().ZenmevioTechnique);
		assertEquals(0, count(AuraMonsterModItems.INCOMPLETE_GOSPEL), "used up");
		assertTrue(G.onServer(() -> G.player().received.contains("action bar: the incomplete gospel answers you")));
		// One more tick lets the client receive the awakening sky.
		tick(1);
		assertTrue(GospelHazeOverlay.skyActive(), "awakening sky on the client");
		emptyInventory();
	}

	/** A gospel dropped while it opens, and picked up again after its opening time, opens again. */
	@Test
	void anIncompleteGospelDroppedWhileOpeningOpensAgainLater() throws Exception {
		GameFixture.standAt(300, 0, 12);
		emptyInventory();
		put(0, AuraMonsterModItems.INCOMPLETE_GOSPEL, 1);
		int opened = opened();
		use();
		ItemEntity dropped = G.onServer(() -> {
			ServerPlayer p = G.player();
			// set returns the stack that was in slot 0, and that stack is dropped. Dev is then
			// moved 8 blocks along x so he cannot pick it up at once.
			ItemEntity item = p.m_36176_(p.m_150109_().f_35974_.set(0, ItemStack.f_41583_), false);
			p.f_8906_.m_9774_(p.m_20185_() + 8.0, p.m_20186_(), p.m_20189_(), 0.0F, 0.0F);
			return item;
		});
		// 61 ticks run past the 60-tick opening while the gospel lies on the ground.
		tick(61);
		// Teleporting onto the item lets him pick it up within the next two ticks.
		G.server(() -> G.player().f_8906_.m_9774_(dropped.m_20185_(), dropped.m_20186_(), dropped.m_20189_(), 0.0F, 0.0F));
		tick(2);
		assertEquals(1, count(AuraMonsterModItems.INCOMPLETE_GOSPEL), "picked up again");
		use();
		// Two openings are counted: the first use and the use after pickup.
		assertEquals(opened + 2, opened(), "the gospel opens again");
		emptyInventory();
		// The second opening is left to finish so it cannot carry into later tests.
		tick(60);
	}

	@Test
	void incompleteGospelRaisesBeatriceBonusUpToItsCapOnceAtATimeAndStaysSilentWhenDisabled() throws Exception {
		GameFixture.auraMonster(1000);
		emptyInventory();
		G.server(() -> AuraMonsterModVariables.get(G.player()).beakoGospelHealthBonus = 0.0);
		double bonus = AuraBalance.get("beako.gospel_health_bonus");
		double health = AuraBalance.get("beako.health");
		// The cap is the bonus allowed above base health, e.g. health 20 with multiplier 2 gives
		// 20 × 2 − 20 = 20.
		double cap = health * AuraBalance.get("beako.gospel_health_cap_multiplier") - health;
		// A positive bonus below the cap is needed for the clamp case below to exist.
		assertTrue(bonus > 0 && cap > bonus);
		try {
			// A second use while the first is opening does nothing more.
			put(0, AuraMonsterModItems.INCOMPLETE_GOSPEL, 1);
			int opened = opened();
			use();
			// The second use falls inside the first opening.
			use();
			assertEquals(opened + 1, opened(), "the second use does not open it again");
			tick(60);
			assertEquals(bonus, vars().beakoGospelHealthBonus, 1e-9);
			assertEquals("action bar: beako's contract deepens", lastMessage());
			assertEquals(0, count(AuraMonsterModItems.INCOMPLETE_GOSPEL));

			// Clamped to the cap, then refused at the cap with the gospel kept.
			G.server(() -> AuraMonsterModVariables.get(G.player()).beakoGospelHealthBonus = cap - bonus / 2);
			put(0, AuraMonsterModItems.INCOMPLETE_GOSPEL, 1);
			use();
			tick(60);
			assertEquals(cap, vars().beakoGospelHealthBonus, 1e-9);
			put(0, AuraMonsterModItems.INCOMPLETE_GOSPEL, 1);
			use();
			tick(60);
			assertEquals(cap, vars().beakoGospelHealthBonus, 1e-9);
			assertEquals("action bar: beako's contract cannot deepen further", lastMessage());
			assertEquals(1, count(AuraMonsterModItems.INCOMPLETE_GOSPEL), "kept");

			// Disabled: silent at once, nothing queued.
			AuraBalance.set("forbidden.enabled", 0.0);
			G.server(() -> AuraMonsterModVariables.get(G.player()).beakoGospelHealthBonus = 0.0);
			use();
			assertEquals("action bar: the gospel stays silent", lastMessage());
			// The keys are reset before the 60 ticks, so a queued grant would complete enabled.
			// The bonus staying 0 therefore shows nothing was queued.
			AuraBalance.resetKeys(GOSPEL_KEYS);
			tick(60);
			assertEquals(0.0, vars().beakoGospelHealthBonus, 1e-9);
			assertEquals(1, count(AuraMonsterModItems.INCOMPLETE_GOSPEL));
		} finally {
			AuraBalance.resetKeys(GOSPEL_KEYS);
			G.server(() -> AuraMonsterModVariables.get(G.player()).beakoGospelHealthBonus = 0.0);
			emptyInventory();
		}
	}

	@Test
	void job11_subaruArmorAndTracksuitAreWornWithTheirMaterialValuesAndClientModels() throws Exception {
		emptyInventory();
		// The pieces line up by index with slots: chestplate, leggings, boots.
		List<RegistryObject<Item>> armor = List.of(AuraMonsterModItems.SUBARU_ARMOR_CHESTPLATE,
				AuraMonsterModItems.SUBARU_ARMOR_LEGGINGS, AuraMonsterModItems.SUBARU_ARMOR_BOOTS);
		List<RegistryObject<Item>> tracksuit = List.of(AuraMonsterModItems.SUBARU_TRACKSUIT_CHESTPLATE,
				AuraMonsterModItems.SUBARU_TRACKSUIT_LEGGINGS, AuraMonsterModItems.SUBARU_TRACKSUIT_BOOTS);
		EquipmentSlot[] slots = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
		try {
			for (List<RegistryObject<Item>> set : List.of(armor, tracksuit)) {
				for (int i = 0; i < 3; i++) {
					RegistryObject<Item> piece = set.get(i);
					EquipmentSlot slot = slots[i];
					// The slot's previous item is recorded, because using the new piece should
					// hand it back to the main hand.
					ItemStack wornBefore = G.onServer(() -> G.player().m_6844_(slot));
					put(0, piece, 1);
					use();
					assertTrue(G.onServer(() -> G.player().m_6844_(slot).m_150930_(piece.get())), piece.getId() + " worn");
					// What the slot held before comes back to the hand.
					assertEquals(wornBefore.m_41619_() ? null : wornBefore.m_41720_(),
							G.onServer(() -> G.player().m_21205_().m_41619_() ? null : G.player().m_21205_().m_41720_()));
				}
				// Defense 8 + 6 + 3, toughness 3.1 per piece.
				assertEquals(17, G.onServer(() -> G.player().m_21230_()), set.get(0).getId().toString());
				// Toughness sums to 3 × 3.1 = 9.3 for each set.
				assertEquals(9.3, G.onServer(() -> G.player().m_21133_(Attributes.f_22285_)), 1e-4);
			}

			// Client extensions: each piece hands its armor model to Forge's armor layer.
			HumanoidModel<?> base = new HumanoidModel<>(new ModelPart(List.of(), Map.of("head", part(), "hat", part(), "body", part(),
					"right_arm", part(), "left_arm", part(), "right_leg", part(), "left_leg", part())));
			// The local player sneaks so the tracksuit model's crouching flag can be checked.
			G.localPlayer().m_20260_(true);
			for (List<RegistryObject<Item>> set : List.of(armor, tracksuit)) {
				for (int i = 0; i < 3; i++) {
					Item item = set.get(i).get();
					List<IClientItemExtensions> extensions = new ArrayList<>();
					// Each item registers its client extensions through this callback, and exactly
					// one is expected.
					item.initializeClient(extensions::add);
					assertEquals(1, extensions.size(), set.get(i).getId().toString());
					HumanoidModel<?> model = extensions.get(0).getHumanoidArmorModel(G.localPlayer(), new ItemStack(item), slots[i], base);
					assertNotNull(model);
					assertNotSame(base, model);
					if (set == armor)
						assertInstanceOf(SubaruArmorRenderer.class, model);
					// Only the tracksuit model is required to crouch, so the armor set is exempt.
					assertTrue(model.f_102817_ || set == armor, "tracksuit model crouches with its wearer");
				}
			}
		} finally {
			// Sneaking is undone even when an assertion failed.
			G.localPlayer().m_20260_(false);
			emptyInventory();
		}
	}

	private static ModelPart part() {
		return new ModelPart(List.of(), Map.of());
	}

	@Test
	void job12_creativeTabAndVanillaTabAdditions() throws Exception {
		Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = G.tabContents;
		// The mod's own tab must hold these ten items in exactly this order.
		List<Item> own = items(tabs.get(ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("aura_monster_ct", "aura_monster"))));
		assertEquals(List.of(AuraMonsterModItems.SUBARU_CLOTH.get(), AuraMonsterModItems.SUBARU_ARMOR_CHESTPLATE.get(),
				AuraMonsterModItems.SUBARU_ARMOR_LEGGINGS.get(), AuraMonsterModItems.SUBARU_ARMOR_BOOTS.get(),
				AuraMonsterModItems.SUBARU_TRACKSUIT_CHESTPLATE.get(), AuraMonsterModItems.SUBARU_TRACKSUIT_LEGGINGS.get(),
				AuraMonsterModItems.SUBARU_TRACKSUIT_BOOTS.get(), AuraMonsterModItems.MANA_CRYSTAL.get(),
				AuraMonsterModItems.GOSPEL_FRAGMENT.get(), AuraMonsterModItems.INCOMPLETE_GOSPEL.get()), own);
		// One vanilla tab gets the crystal and the two gospel items, and another gets the six
		// armor pieces.
		assertEquals(List.of(AuraMonsterModItems.MANA_CRYSTAL.get(), AuraMonsterModItems.GOSPEL_FRAGMENT.get(),
				AuraMonsterModItems.INCOMPLETE_GOSPEL.get()), items(tabs.get(CreativeModeTabs.f_256968_)));
		assertEquals(List.of(AuraMonsterModItems.SUBARU_ARMOR_CHESTPLATE.get(), AuraMonsterModItems.SUBARU_ARMOR_LEGGINGS.get(),
				AuraMonsterModItems.SUBARU_ARMOR_BOOTS.get(), AuraMonsterModItems.SUBARU_TRACKSUIT_CHESTPLATE.get(),
				AuraMonsterModItems.SUBARU_TRACKSUIT_LEGGINGS.get(), AuraMonsterModItems.SUBARU_TRACKSUIT_BOOTS.get()),
				items(tabs.get(CreativeModeTabs.f_256797_)));
	}

	private static List<Item> items(List<ItemStack> stacks) {
		assertNotNull(stacks, "tab built");
		return stacks.stream().map(ItemStack::m_41720_).toList();
	}

	@Test
	void job13_gospelFragmentLootOnTheThreeChestTablesByChance() throws Exception {
		List<ResourceLocation> tables = List.of(new ResourceLocation("minecraft", "chests/stronghold_library"),
				new ResourceLocation("minecraft", "chests/end_city_treasure"), new ResourceLocation("minecraft", "chests/ancient_city"));
		try {
			// Each table follows its own chance: 1 always adds one fragment, 0 never.
			List<String> chances = GOSPEL_KEYS.subList(2, 5);
			// For each table in turn, only its chance is set to 1 and the other two to 0, so each
			// roll shows whether a table follows only its own key.
			for (int on = 0; on < 3; on++) {
				for (int i = 0; i < 3; i++)
					AuraBalance.set(chances.get(i), i == on ? 1.0 : 0.0);
				for (int i = 0; i < 3; i++)
					assertEquals(i == on ? List.of(AuraMonsterModItems.GOSPEL_FRAGMENT.get()) : List.of(), items(G.rollLoot(tables.get(i))),
							tables.get(i) + " with " + chances.get(on) + " = 1");
			}
			for (String key : chances)
				AuraBalance.set(key, 1.0);
			// With all three chances at 1, a table outside the three still gets no fragment.
			assertTrue(G.rollLoot(new ResourceLocation("minecraft", "chests/simple_dungeon")).isEmpty(), "other tables get none");

			AuraBalance.set("forbidden.stronghold_library_chance", 0.5);
			int hits = 0;
			// Each roll adds 0 or 1 fragment, so 400 rolls at 0.5 expect 200. The 120 to 280
			// window is eight standard deviations of 10 wide.
			for (int i = 0; i < 400; i++)
				hits += G.rollLoot(tables.get(0)).size();
			assertTrue(hits > 120 && hits < 280, "about half of 400 rolls: " + hits);
		} finally {
			AuraBalance.resetKeys(GOSPEL_KEYS);
		}
	}

	@Test
	void fragmentLootStopsWhenEitherSwitchIsOff() throws Exception {
		ResourceLocation library = new ResourceLocation("minecraft", "chests/stronghold_library");
		try {
			AuraBalance.set("forbidden.stronghold_library_chance", 1.0);
			// The chance stays at 1 throughout, so an empty roll can only come from the switch
			// under test.
			AuraBalance.set("forbidden.fragment_loot_enabled", 0.0);
			assertTrue(G.rollLoot(library).isEmpty(), "loot switch off");
			AuraBalance.set("forbidden.fragment_loot_enabled", 1.0);
			AuraBalance.set("forbidden.enabled", 0.0);
			assertTrue(G.rollLoot(library).isEmpty(), "forbidden library off");
		} finally {
			// All five gospel keys are reset, covering both switches changed here.
			AuraBalance.resetKeys(GOSPEL_KEYS);
		}
	}
}

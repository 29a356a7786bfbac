/*
 * Declares the mod's ten items under the aura_monster_ct namespace through one deferred register,
 * each built from a constructor reference only when Forge fires item registration. The armor and
 * tracksuit sets each use three nested classes, one per slot. AuraMonsterModTabs reads these
 * objects with get(), so item registration must finish before any tab contents are built.
 */
package com.zenmevio.auramonster.init;

import com.zenmevio.auramonster.item.GospelFragmentItem;
import com.zenmevio.auramonster.item.IncompleteGospelItem;
import com.zenmevio.auramonster.item.ManaCrystalItem;
import com.zenmevio.auramonster.item.SubaruArmorItem;
import com.zenmevio.auramonster.item.SubaruClothItem;
import com.zenmevio.auramonster.item.SubaruTracksuitItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Item registry: the Subaru cloth, the Subaru armor and tracksuit pieces, and
 * the mana crystal and gospel items.
 */
public final class AuraMonsterModItems {

    /**
     * The same namespace is used by the block, entity, loot-modifier, particle and tab registers,
     * so all of the mod's ids share one prefix.
     */
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "aura_monster_ct");

    /**
     * SUBARU_CLOTH appears only in the mod's own creative tab. AuraMonsterModTabs adds every other
     * item here to a vanilla tab as well.
     */
    public static final RegistryObject<Item> SUBARU_CLOTH = REGISTRY.register("subaru_cloth", SubaruClothItem::new);

    /**
     * Each armor slot maps to a separate nested class of SubaruArmorItem, and the registry path
     * ends in that slot's name.
     */
    public static final RegistryObject<Item> SUBARU_ARMOR_CHESTPLATE = REGISTRY.register("subaru_armor_chestplate", SubaruArmorItem.Chestplate::new);
    public static final RegistryObject<Item> SUBARU_ARMOR_LEGGINGS = REGISTRY.register("subaru_armor_leggings", SubaruArmorItem.Leggings::new);
    public static final RegistryObject<Item> SUBARU_ARMOR_BOOTS = REGISTRY.register("subaru_armor_boots", SubaruArmorItem.Boots::new);

    /** Tracksuit chestplate. */
    public static final RegistryObject<Item> SUBARU_TRACKSUIT_CHESTPLATE =
            REGISTRY.register("subaru_tracksuit_chestplate", SubaruTracksuitItem.Chestplate::new);
    /** Tracksuit leggings. */
    public static final RegistryObject<Item> SUBARU_TRACKSUIT_LEGGINGS =
            REGISTRY.register("subaru_tracksuit_leggings", SubaruTracksuitItem.Leggings::new);
    /** Tracksuit boots. */
    public static final RegistryObject<Item> SUBARU_TRACKSUIT_BOOTS =
            REGISTRY.register("subaru_tracksuit_boots", SubaruTracksuitItem.Boots::new);

    /**
     * Mana crystal. See {@link com.zenmevio.auramonster.item.ManaCrystalItem}.
     */
    public static final RegistryObject<Item> MANA_CRYSTAL = REGISTRY.register(
            "mana_crystal", ManaCrystalItem::new);

    /**
     * Gospel Fragment. See
     * {@link com.zenmevio.auramonster.item.GospelFragmentItem}.
     */
    public static final RegistryObject<Item> GOSPEL_FRAGMENT = REGISTRY.register(
            "gospel_fragment", GospelFragmentItem::new);

    /**
     * Incomplete Gospel. See
     * {@link com.zenmevio.auramonster.item.IncompleteGospelItem}.
     */
    public static final RegistryObject<Item> INCOMPLETE_GOSPEL = REGISTRY.register(
            "incomplete_gospel", IncompleteGospelItem::new);

    /**
     * The class is a holder of static registry fields only, so it is never instantiated.
     */
    private AuraMonsterModItems() {
    }
}

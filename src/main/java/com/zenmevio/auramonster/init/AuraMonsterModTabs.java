/*
 * Builds the mod's own creative tab and adds some of the mod's items to two vanilla tabs. The tab
 * is a deferred registry entry whose icon and item list are suppliers, evaluated only when the
 * game builds tab contents, after items exist. The mod-bus listener runs once per tab being filled
 * and adds items only when the tab key matches one of the two vanilla keys it checks. REGISTRY
 * must be attached to the mod event bus.
 */
package com.zenmevio.auramonster.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Creative tab holding all mod items; some items are also added to vanilla tabs.
 */
@Mod.EventBusSubscriber(modid = "aura_monster_ct", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AuraMonsterModTabs {

    /**
     * The registry key here comes from the vanilla Registries class, since creative tabs are
     * registered through the vanilla registry rather than a ForgeRegistries field.
     */
    public static final DeferredRegister<CreativeModeTab> REGISTRY =
            DeferredRegister.create(Registries.f_279569_, "aura_monster_ct");

    /**
     * Both the icon and the item list are lambdas, so reading the item RegistryObjects here does
     * not run at class load. An eager get() at that point could come before items are registered.
     */
    public static final RegistryObject<CreativeModeTab> AURA_MONSTER = REGISTRY.register("aura_monster", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.aura_monster_ct"))
                    .m_257737_(() -> new ItemStack(AuraMonsterModItems.SUBARU_ARMOR_CHESTPLATE.get()))
                    .m_257501_((parameters, output) -> {
                        // Items appear in the tab in the order they are output, so this list sets
                        // display order: ten entries, with cloth first and the gospel items last.
                        output.m_246326_(AuraMonsterModItems.SUBARU_CLOTH.get());
                        output.m_246326_(AuraMonsterModItems.SUBARU_ARMOR_CHESTPLATE.get());
                        output.m_246326_(AuraMonsterModItems.SUBARU_ARMOR_LEGGINGS.get());
                        output.m_246326_(AuraMonsterModItems.SUBARU_ARMOR_BOOTS.get());
                        // Tracksuit pieces.
                        output.m_246326_(AuraMonsterModItems.SUBARU_TRACKSUIT_CHESTPLATE.get());
                        output.m_246326_(AuraMonsterModItems.SUBARU_TRACKSUIT_LEGGINGS.get());
                        output.m_246326_(AuraMonsterModItems.SUBARU_TRACKSUIT_BOOTS.get());
                        // The last three items here are also added to the vanilla ingredients tab
                        // below, so they show up in two tabs.
                        output.m_246326_(AuraMonsterModItems.MANA_CRYSTAL.get());
                        output.m_246326_(AuraMonsterModItems.GOSPEL_FRAGMENT.get());
                        output.m_246326_(AuraMonsterModItems.INCOMPLETE_GOSPEL.get());
                    })
                    .withSearchBar()
                    .m_257652_());

    /**
     * This class only holds static registry fields and the event hook, so it is never
     * instantiated.
     */
    private AuraMonsterModTabs() {
    }

    // ==================== MOD-BUS BUILD-TAB HOOK ====================

    @SubscribeEvent
    public static void buildTabContents(BuildCreativeModeTabContentsEvent event) {
        // Vanilla ingredients tab.
        if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            // Only these three items go to the ingredients tab. SUBARU_CLOTH appears in no vanilla
            // tab.
            event.m_246326_(AuraMonsterModItems.MANA_CRYSTAL.get());
            event.m_246326_(AuraMonsterModItems.GOSPEL_FRAGMENT.get());
            event.m_246326_(AuraMonsterModItems.INCOMPLETE_GOSPEL.get());
        }
        // Vanilla combat tab: chestplate, leggings and boots of both armor sets.
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            // Both checks are separate ifs, so a tab key matching neither adds nothing, and adding
            // a new item to a vanilla tab means adding a line in the matching branch.
            event.m_246326_(AuraMonsterModItems.SUBARU_ARMOR_CHESTPLATE.get());
            event.m_246326_(AuraMonsterModItems.SUBARU_ARMOR_LEGGINGS.get());
            event.m_246326_(AuraMonsterModItems.SUBARU_ARMOR_BOOTS.get());
            event.m_246326_(AuraMonsterModItems.SUBARU_TRACKSUIT_CHESTPLATE.get());
            event.m_246326_(AuraMonsterModItems.SUBARU_TRACKSUIT_LEGGINGS.get());
            event.m_246326_(AuraMonsterModItems.SUBARU_TRACKSUIT_BOOTS.get());
        }
    }
}

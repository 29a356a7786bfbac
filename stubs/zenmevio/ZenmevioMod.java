// Stand-in for the base mod's main class (not served here): plain replacement written from this mod's callers.
package zenmevio;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import zenmevio.client.screens.AbilityHotbarOverlay;
import zenmevio.command.ZenmevioCommands;
import zenmevio.entity.DomainClashingEntityEntity;
import zenmevio.entity.DomainExpansionEntityEntity;
import zenmevio.network.AbilityKeyMessage;
import zenmevio.network.KeyMessage;
import zenmevio.network.MainMenuButtonMessage;
import zenmevio.network.ZenmevioModVariables;
import zenmevio.procedures.PlayerTickProcedure;

/**
 * The base mod's start. The host calls init once, with the mod bus, before it posts the registry events:
 * it registers the effects, the network messages and the FORGE-bus subscribers (capability, commands, player tick,
 * hotbar overlay).
 */
public class ZenmevioMod {
	public static final String MODID = "zenmevio";
	private static final String PROTOCOL_VERSION = "1";
	public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID),
			() -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);
	public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
	public static final RegistryObject<EntityType<DomainExpansionEntityEntity>> DOMAIN_EXPANSION_ENTITY = ENTITIES.register(
			"domain_expansion_entity", () -> EntityType.Builder.<DomainExpansionEntityEntity>m_20704_(DomainExpansionEntityEntity::new,
					MobCategory.MISC).m_20698_().m_20699_(0.5F, 0.5F).m_20712_("domain_expansion_entity"));
	public static final RegistryObject<EntityType<DomainClashingEntityEntity>> DOMAIN_CLASHING_ENTITY = ENTITIES.register(
			"domain_clashing_entity", () -> EntityType.Builder.<DomainClashingEntityEntity>m_20704_(DomainClashingEntityEntity::new,
					MobCategory.MISC).m_20698_().m_20699_(0.5F, 0.5F).m_20712_("domain_clashing_entity"));
	public static final ResourceKey<DamageType> INNATE = ResourceKey.m_135785_(DamageTypes.REGISTRY, new ResourceLocation(MODID, "innate"));
	private static final Holder<DamageType> INNATE_TYPE = new Holder.Reference<>(INNATE, new DamageType("innate", 0.1F));
	private static boolean started;

	static {
		// Effects the addon applies by id; the base mod's systems read their presence.
		for (String name : new String[] { "movement_stun", "no_fall_damage", "ability_disable", "shake_light", "shake_heavy",
				"slow_movement", "grayscale", "cutscene", "impact_frame", "stop_cursed_energy_regen", "red_dark_sky" })
			EFFECTS.register(name, () -> new MobEffect(MobEffectCategory.NEUTRAL, 0));
		// The base mod's weapon that the addon names as an Ol Shamak breaker.
		ITEMS.register("inverted_spear_of_heaven", () -> new Item(new Item.Properties().m_41487_(1)));
	}

	/** Damage of the type zenmevio:innate, dealt by attacker (may be null). */
	public static DamageSource innateDamage(Entity attacker) {
		return new DamageSource(INNATE_TYPE, attacker, attacker);
	}

	public static void init(IEventBus modBus) {
		if (started)
			return;
		started = true;
		EFFECTS.register(modBus);
		ENTITIES.register(modBus);
		ITEMS.register(modBus);
		PACKET_HANDLER.registerMessage(0, ZenmevioModVariables.PlayerVariablesSyncMessage.class,
				ZenmevioModVariables.PlayerVariablesSyncMessage::buffer, ZenmevioModVariables.PlayerVariablesSyncMessage::new,
				ZenmevioModVariables.PlayerVariablesSyncMessage::handler);
		PACKET_HANDLER.registerMessage(1, AbilityKeyMessage.class, AbilityKeyMessage::buffer, AbilityKeyMessage::new,
				AbilityKeyMessage::handler);
		PACKET_HANDLER.registerMessage(2, KeyMessage.class, KeyMessage::buffer, KeyMessage::new, KeyMessage::handler);
		PACKET_HANDLER.registerMessage(3, MainMenuButtonMessage.class, MainMenuButtonMessage::buffer, MainMenuButtonMessage::new,
				MainMenuButtonMessage::handler);
		MinecraftForge.EVENT_BUS.register(ZenmevioModVariables.class);
		MinecraftForge.EVENT_BUS.register(ZenmevioCommands.class);
		MinecraftForge.EVENT_BUS.register(PlayerTickProcedure.class);
		MinecraftForge.EVENT_BUS.register(AbilityHotbarOverlay.class);
	}
}

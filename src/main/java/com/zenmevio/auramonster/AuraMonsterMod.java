/*
 * Serves as the mod's entry point and shared plumbing. The constructor registers every deferred
 * registry and the sound registry on the mod event bus, and subscribes this instance to the game
 * event bus so that tick() runs. It also builds the mod's one network channel, which numbers
 * message types in the order they are registered. Finally, it keeps a queue of server tasks that
 * each wait a set number of server ticks before running.
 */
package com.zenmevio.auramonster;

import com.zenmevio.auramonster.init.AuraMonsterModBlocks;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.init.AuraMonsterModItems;
import com.zenmevio.auramonster.init.AuraMonsterModLootModifiers;
import com.zenmevio.auramonster.init.AuraMonsterModParticleTypes;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.init.AuraMonsterModTabs;
import com.zenmevio.auramonster.registry.AuraMonsterBlockEntities;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("aura_monster_ct")
public class AuraMonsterMod {
	public static final String MODID = "aura_monster_ct";
	public static final String TECHNIQUE_NAME = "AuraMonster";
	private static final Logger LOGGER = LoggerFactory.getLogger(MODID);
	private static final String PROTOCOL_VERSION = "1";
	/**
	 * Both predicates accept only a peer that reports the same protocol string, so any mismatch on
	 * either side is refused.
	 */
	public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
			new ResourceLocation(MODID, "main"),
			() -> PROTOCOL_VERSION,
			PROTOCOL_VERSION::equals,
			PROTOCOL_VERSION::equals
	);
	/**
	 * Each registration takes the next id, so client and server must register their message types
	 * in the same order for the ids to match.
	 */
	private static int messageId = 0;
	private static final ConcurrentLinkedQueue<Map.Entry<Runnable, Integer>> WORK_QUEUE = new ConcurrentLinkedQueue<>();

	public AuraMonsterMod() {
		MinecraftForge.EVENT_BUS.register(this);
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		AuraMonsterModBlocks.REGISTRY.register(bus);
		AuraMonsterModItems.REGISTRY.register(bus);
		AuraMonsterModLootModifiers.REGISTRY.register(bus);
		AuraMonsterModTabs.REGISTRY.register(bus);
		AuraMonsterModEntities.REGISTRY.register(bus);
		AuraMonsterModParticleTypes.REGISTRY.register(bus);
		AuraMonsterModSounds.register(bus);
		AuraMonsterBlockEntities.REGISTRY.register(bus);
	}

	public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder,
			Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> consumer) {
		PACKET_HANDLER.registerMessage(messageId++, messageType, encoder, decoder, consumer);
	}

	/**
	 * Work is queued only when the caller is on a server-group thread; calls from any other thread
	 * are dropped without notice. With a tick of 3, the action runs at the end of the third server
	 * tick, and a value of 1 or less runs on the next one.
	 */
	public static void queueServerWork(int tick, Runnable action) {
		if (Thread.currentThread().getThreadGroup() == SidedThreadGroups.SERVER)
			WORK_QUEUE.add(new AbstractMap.SimpleEntry<>(action, tick));
	}

	@SubscribeEvent
	public void tick(TickEvent.ServerTickEvent event) {
		// Filtering to the END phase makes each entry count down once per server tick rather than
		// twice.
		if (event.phase != TickEvent.Phase.END) return;
		// An entry is removed once it has run, even if it threw; the error is logged instead, so
		// one failing task cannot stop the rest of the queue.
		WORK_QUEUE.removeIf(entry -> {
			int next = entry.getValue() - 1;
			if (next <= 0) {
				try { entry.getKey().run(); } catch (Throwable t) { LOGGER.error("Queued server work failed", t); }
				return true;
			}
			entry.setValue(next);
			return false;
		});
	}
}

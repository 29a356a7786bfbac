// Stand-in host (Forge's loader and a single-player Minecraft are not served here): loads the mods as Forge does, runs one
// server on a thread of SidedThreadGroups.SERVER and its client side on the caller's thread. Used by Launcher and the tests.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;
import net.minecraftforge.network.NetworkLoopback;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class Game {
	/** Registries, buses and the client are global, as in one Minecraft process: one game per JVM. */
	private static Game current;

	public final Path gameDir;
	public final String playerName;
	public final MinecraftServer server;
	public final Minecraft client;
	/** What BuildCreativeModeTabContentsEvent put in each tab, and each mod tab's own display items. */
	public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabContents = new LinkedHashMap<>();
	private final ExecutorService serverThread = Executors.newSingleThreadExecutor(r -> new Thread(SidedThreadGroups.SERVER, r, "Server thread"));
	private final List<IEventBus> modBuses = new ArrayList<>();
	/** The server player the local player was made for. */
	private ServerPlayer played;

	public static synchronized Game start(Path gameDir, String playerName) throws Exception {
		if (current == null)
			current = new Game(gameDir, playerName);
		return current;
	}

	private Game(Path gameDir, String playerName) throws Exception {
		this.gameDir = gameDir;
		this.playerName = playerName;
		FMLPaths.setGameDir(gameDir);
		FMLEnvironment.dist = Dist.CLIENT;
		// Vanilla's bootstrap: its blocks, items, effects, sounds and entity types register when their classes load.
		for (String name : new String[] {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
				"net.minecraft.world.effect.MobEffects", "net.minecraft.sounds.SoundEvents", "net.minecraft.world.entity.EntityType"})
			Class.forName(name, true, Game.class.getClassLoader());
		client = new Minecraft(new Window(854, 480));
		loadMods();
		server = onServer(() -> new MinecraftServer(gameDir.resolve("world"), new RegistryAccess(), ResourceManager.SERVER_DATA));
		NetworkLoopback.serverThread = serverThread;
		NetworkLoopback.clientThread = client::execute;
		NetworkLoopback.clientPlayer = this::player;
		onServer(() -> {
			MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
			MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
			return null;
		});
		logIn();
	}

	/** Forge's part: each mod gets its bus, is constructed, its subscribers registered, then the loading events run. */
	private void loadMods() throws Exception {
		IEventBus baseBus = newModBus();
		zenmevio.ZenmevioMod.init(baseBus);
		newModBus();
		List<Class<?>> classes = modClasses("com.zenmevio.auramonster.AuraMonsterMod");
		for (Class<?> type : classes) {
			if (type.isAnnotationPresent(Mod.class))
				type.getConstructor().newInstance();
		}
		for (Class<?> type : classes) {
			Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
			// Client-only subscribers too: this game runs a client side.
			if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist))
				subscriber.bus().bus().register(type);
		}
		for (IEventBus bus : modBuses)
			RegisterEvent.postAll(bus);
		postToMods(new FMLCommonSetupEvent());
		Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
		postToMods(new EntityAttributeCreationEvent(attributes));
		attributes.forEach(DefaultAttributes::put);
		List<ResourceKey<CreativeModeTab>> tabs = new ArrayList<>(List.of(CreativeModeTabs.f_256797_, CreativeModeTabs.f_256968_));
		ForgeRegistry.of(Registries.f_279569_).entries().forEach((id, tab) -> {
			ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(Registries.f_279569_, id);
			tabs.add(key);
			tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(true));
			tabContents.put(key, new ArrayList<>(tab.m_261235_()));
		});
		for (ResourceKey<CreativeModeTab> key : tabs) {
			List<ItemStack> items = tabContents.computeIfAbsent(key, k -> new ArrayList<>());
			postToMods(new BuildCreativeModeTabContentsEvent(key, item -> items.add(new ItemStack(item))));
		}
		postToMods(new FMLClientSetupEvent());
		postToMods(new EntityRenderersEvent.RegisterLayerDefinitions(client.m_167973_()));
		postToMods(new EntityRenderersEvent.RegisterRenderers(client.m_91290_(), client.m_167982_()));
		postToMods(new RegisterParticleProvidersEvent(client.f_91061_));
	}

	private IEventBus newModBus() {
		IEventBus bus = new EventBus();
		modBuses.add(bus);
		FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(bus));
		return bus;
	}

	private void postToMods(Event event) {
		for (IEventBus bus : modBuses)
			bus.post(event);
	}

	/** The classes in the package of a mod's class and below, from its class-path root, as Forge's scan finds them. */
	private static List<Class<?>> modClasses(String modClass) throws IOException, URISyntaxException, ClassNotFoundException {
		Class<?> mod = Class.forName(modClass, false, Game.class.getClassLoader());
		Path root = Paths.get(mod.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<Class<?>> classes = new ArrayList<>();
		try (Stream<Path> files = Files.walk(root.resolve(mod.getPackageName().replace('.', '/')))) {
			for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
				String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
				// Mixin classes are only ever applied, never loaded; they carry no subscriber annotations.
				if (name.contains(".mixins."))
					continue;
				classes.add(Class.forName(name, false, Game.class.getClassLoader()));
			}
		}
		return classes;
	}

	private void logIn() throws Exception {
		client.f_91073_ = new ClientLevel(Level.f_46428_, new RegistryAccess());
		join(playerName);
		clientTick();
	}

	/** A player logs in on the server as op (loaded from its save, if it has one); only the first one has this client. */
	public ServerPlayer join(String name) throws Exception {
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
		return onServer(() -> {
			ServerPlayer p = new ServerPlayer(server, server.m_129783_(), profile);
			server.m_6846_().m_5749_(profile);
			server.m_6846_().m_11261_(p);
			return p;
		});
	}

	/** The logged-in player's server side (a new object after a respawn). */
	public ServerPlayer player() {
		return server == null ? null : server.m_6846_().m_11255_(playerName);
	}

	public LocalPlayer localPlayer() {
		return client.f_91074_;
	}

	/**
	 * A right click on an entity as the player's client sends it: for each hand, the click at the hit point
	 * (Forge's EntityInteractSpecific), then, unless that was taken, the plain interaction; the first hand taken ends it.
	 */
	public static InteractionResult rightClick(Player player, Entity target) {
		for (InteractionHand hand : InteractionHand.values()) {
			PlayerInteractEvent.EntityInteractSpecific at = new PlayerInteractEvent.EntityInteractSpecific(player, hand, target, Vec3.f_82478_);
			InteractionResult result = MinecraftForge.EVENT_BUS.post(at) ? at.getCancellationResult() : InteractionResult.PASS;
			if (!result.m_19077_())
				result = player.m_36157_(target, hand);
			if (result.m_19077_())
				return result;
		}
		return InteractionResult.PASS;
	}

	/** Runs work on the server thread and waits for it; failures come back to the caller. */
	public <T> T onServer(Callable<T> work) throws Exception {
		try {
			return serverThread.submit(work).get();
		} catch (ExecutionException e) {
			throw e.getCause() instanceof Exception cause ? cause : e;
		}
	}

	public void server(Runnable work) throws Exception {
		onServer(() -> {
			work.run();
			return null;
		});
	}

	/** n game ticks: the server's tick, then the client's tick and one frame. */
	public void tick(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			server(server::tickServer);
			clientTick();
		}
	}

	private void clientTick() throws Exception {
		server(this::mirror);
		client.tick();
		client.f_91063_.render(1.0F, 0, 0);
	}

	/** Runs a command typed by the player, as the chat box does; returns the command's result. */
	public int command(String line) throws Exception {
		return command(playerName, line);
	}

	/** Runs a command typed by the named player. */
	public int command(String name, String line) throws Exception {
		return onServer(() -> server.m_129892_().m_230957_(server.m_6846_().m_11255_(name).m_20203_(), line));
	}

	/**
	 * The client level mirrors the server level the player is in: its blocks are read through, its entities copied in
	 * (same id and UUID, position, rotation, motion, changed synced data and equipment) and the local player follows its
	 * server side.
	 * A new server player (the login, a respawn) gets a new local player, as vanilla's login and respawn packets make one.
	 */
	private void mirror() {
		ServerPlayer player = player();
		ClientLevel level = client.f_91073_;
		if (player == null || level == null)
			return;
		boolean newLocal = player != played;
		if (newLocal) {
			if (client.f_91074_ != null)
				level.removeEntity(client.f_91074_);
			client.f_91074_ = new LocalPlayer(level, player.m_36316_());
			client.f_91074_.m_20234_(player.m_19879_());
			client.f_91074_.m_20084_(player.m_20148_());
			level.m_7967_(client.f_91074_);
			played = player;
			if (client.f_91080_ instanceof DeathScreen)
				client.m_91152_(null);
		}
		LocalPlayer local = client.f_91074_;
		ServerLevel source = player.m_284548_();
		level.blockSource = source;
		AABB world = new AABB(-3.0E7D, -2048.0D, -3.0E7D, 3.0E7D, 2048.0D, 3.0E7D);
		List<Entity> serverEntities = source.m_6443_(Entity.class, world, e -> true);
		Map<Integer, Entity> byId = new HashMap<>();
		for (Entity entity : serverEntities)
			byId.put(entity.m_19879_(), entity);
		for (Entity mirrored : level.m_6443_(Entity.class, world, e -> e != local)) {
			if (!byId.containsKey(mirrored.m_19879_()))
				mirrored.m_146870_();
		}
		local.m_20234_(player.m_19879_());
		for (Entity entity : serverEntities) {
			Entity copy = entity == player ? local : level.m_6815_(entity.m_19879_());
			boolean fresh = copy == null || copy == local && newLocal;
			if (copy == null) {
				// Another player is made as vanilla's player info makes it, from its profile.
				copy = entity instanceof ServerPlayer other ? new RemotePlayer(level, other.m_36316_()) : entity.m_6095_().m_20615_(level);
				if (copy == null)
					continue;
				copy.m_20234_(entity.m_19879_());
				copy.m_20084_(entity.m_20148_());
				level.m_7967_(copy);
			}
			copy.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
			copy.m_20256_(entity.m_20184_());
			copy.m_20088_().copyFrom(entity.m_20088_(), fresh);
			if (copy instanceof LivingEntity living && entity instanceof LivingEntity original) {
				living.m_21153_(original.m_21223_());
				for (EquipmentSlot slot : EquipmentSlot.values())
					living.m_8061_(slot, original.m_6844_(slot).m_41777_());
			}
		}
	}

	/**
	 * Rolls an empty chest of a loot table and applies the global loot modifiers, as Forge's loot modifier manager
	 * does: data/forge/loot_modifiers/global_loot_modifiers.json names each modifier's JSON, decoded by its codec.
	 */
	public List<ItemStack> rollLoot(ResourceLocation table) throws Exception {
		ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
		LootContext context = new LootContext(table, server.m_129783_().f_46441_);
		for (JsonElement entry : json("data/forge/loot_modifiers/global_loot_modifiers.json").getAsJsonArray("entries")) {
			ResourceLocation id = new ResourceLocation(entry.getAsString());
			JsonObject modifier = json("data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json");
			Codec<? extends IGlobalLootModifier> codec = ForgeRegistry.of(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
					.getValue(new ResourceLocation(modifier.get("type").getAsString()));
			loot = codec.parse(JsonOps.INSTANCE, modifier).getOrThrow(false, error -> {}).apply(loot, context);
		}
		return loot;
	}

	private static JsonObject json(String resource) throws IOException {
		try (InputStream in = Game.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null)
				throw new IOException("missing " + resource);
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Shuts the server down as on quitting: ServerStoppingEvent, every player logs out (and is saved), then the world's data is saved. */
	public void stop() throws Exception {
		server(() -> {
			MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
			for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_()))
				server.m_6846_().m_11286_(player);
			server.saveAll();
		});
		serverThread.shutdown();
	}
}

package com.zenmevio.auramonster;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import host.Game;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.PacketDistributor;

import zenmevio.network.ZenmevioModVariables;
import zenmevio.procedures.AbilitysProcedure;

/**
 * The one game of the test JVM (registries and buses are global, as in one Minecraft process), started as the start
 * starts it: mods loaded, mixins applied by the agent, a server in a temporary folder and the player "Dev" logged in.
 */
final class GameFixture {
	private static Game game;

	private GameFixture() {
	}

	static synchronized Game game() throws Exception {
		if (game == null) {
			Path dir = Files.createTempDirectory("aura-game");
			game = Game.start(dir, "Dev");
		}
		return game;
	}

	static ServerPlayer player() throws Exception {
		return game().player();
	}

	/** A command typed by Dev; returns its result (0 when it failed). */
	static int command(String line) throws Exception {
		return game().command(line);
	}

	static void tick(int n) throws Exception {
		game().tick(n);
	}

	/** The base mod's ability key for an ability id, pressed on the client as a player would. */
	static void cast(int abilityId) throws Exception {
		AbilitysProcedure.setAbility(game().localPlayer(), abilityId, 1);
	}

	static void release() throws Exception {
		AbilitysProcedure.releaseKey(game().localPlayer());
	}

	/** Dev as an AuraMonster user with plenty of cursed energy and no cooldowns. */
	static void auraMonster(int cursedEnergy) throws Exception {
		command("/zenmevio SetTechnique AuraMonster Dev");
		command("/zenmevio Addon AddCursedEnergy @s " + cursedEnergy);
		command("/zenmevio ResetCooldown Dev");
		tick(2);
	}

	// --- helpers shared by the tests ---

	/** Dev's server side without the checked exception, for code on the server thread. */
	static ServerPlayer dev() {
		try {
			return player();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Dev's level (unchecked, for code on the server thread). */
	static ServerLevel level() {
		return dev().m_284548_();
	}

	/** Dev's AuraMonster variables, fetched on the server thread. */
	static AuraMonsterModVariables.PlayerVariables vars() throws Exception {
		return game().onServer(() -> AuraMonsterModVariables.get(dev()));
	}

	/** Dev's AuraMonster variables, fetched on the calling thread (so also from code on the server thread). */
	static AuraMonsterModVariables.PlayerVariables aura() throws Exception {
		return AuraMonsterModVariables.get(player());
	}

	/** Dev's cursed energy, read on the server thread. */
	static double ce() throws Exception {
		return game().onServer(() -> ZenmevioModVariables.get(dev()).CursedEnegry);
	}

	/** The base mod's Flow and Chant toggles, set on the server and synced as its keys do. */
	static void setBase(boolean flow, boolean chant) throws Exception {
		game().server(() -> {
			ZenmevioModVariables.PlayerVariables base = ZenmevioModVariables.get(dev());
			base.Flow = flow;
			base.Chant = chant;
			base.syncPlayerVariables(dev());
		});
	}

	/** No Chant, no Flow, not sneaking: ability 113 summons or dismisses Beatrice. */
	static void calm() throws Exception {
		setBase(false, false);
		game().server(() -> dev().m_20260_(false));
	}

	/** Presses and releases the ability key as a player does, with ticks for the server to cast it. */
	static void castOnce(int id) throws Exception {
		cast(id);
		tick(2);
		release();
		tick(1);
	}

	/** {@link #castOnce}, then Dev's cooldowns reset. */
	static void castAndRelease(int id) throws Exception {
		castOnce(id);
		command("/zenmevio ResetCooldown Dev");
	}

	/** Ability 113 tapped, sneaking (sends Beatrice away) or not (summons her); then the cooldown reset and {@code settle} ticks. */
	static void press113(boolean sneaking, int settle) throws Exception {
		Game host = game();
		host.server(() -> host.player().m_20260_(sneaking));
		cast(113);
		tick(3);
		release();
		host.server(() -> host.player().m_20260_(false));
		command("/zenmevio ResetCooldown Dev");
		tick(settle);
	}

	/**
	 * Beatrice out with her moveset, or not out at all and no Cor Leonis mark left: dismiss (sneak 113) and summon
	 * (113) as needed, each press followed by {@code settle} ticks.
	 */
	static void beatriceOut(boolean beatrice, int settle) throws Exception {
		if (!aura().beatriceUUID.isEmpty() && (!beatrice || aura().beakoBaseMoveset))
			press113(true, settle);
		if (beatrice && aura().beatriceUUID.isEmpty())
			press113(false, settle);
		if (!beatrice && !aura().markedAllyUUID.isEmpty()) {
			Game host = game();
			host.server(() -> host.player().m_20260_(true));
			castAndRelease(117);
			host.server(() -> host.player().m_20260_(false));
		}
	}

	/** Calm, and Beatrice sent away (sneak 113) if she is out, with the cooldowns reset around it. */
	static void dismissBeatrice() throws Exception {
		calm();
		if (!aura().beatriceUUID.isEmpty()) {
			command("/zenmevio ResetCooldown Dev");
			onServer(p -> p.m_20260_(true));
			cast(113);
			tick(3);
			onServer(p -> p.m_20260_(false));
			command("/zenmevio ResetCooldown Dev");
		}
		assertTrue(aura().beatriceUUID.isEmpty(), "Beatrice dismissed");
	}

	/** Dev as AuraMonster on a stone floor of that radius at the origin, not sneaking, looking south, full health. */
	static void auraMonsterAtOrigin(int floorRadius) throws Exception {
		auraMonster(100000);
		Game host = game();
		host.server(() -> {
			ServerPlayer p = host.player();
			ServerLevel level = p.m_284548_();
			for (int x = -floorRadius; x <= floorRadius; x++)
				for (int z = -floorRadius; z <= floorRadius; z++)
					level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
			p.m_20260_(false);
			p.f_8906_.m_9774_(0.5, 64.0, 0.5, 0.0F, 0.0F);
			p.m_21153_(p.m_21233_());
		});
	}

	/** A stone floor of radius r at y 99 around (x, z). */
	static void floor(int x, int z, int r) throws Exception {
		onServer(p -> {
			for (int dx = -r; dx <= r; dx++)
				for (int dz = -r; dz <= r; dz++)
					p.m_284548_().m_7731_(new BlockPos(x + dx, 99, z + dz), Blocks.f_50069_.m_49966_(), 3);
		});
	}

	/** Dev stands on a stone floor of radius r at (x, 100, z), looking along +z, his chat cleared. */
	static void standAt(int x, int z, int r) throws Exception {
		floor(x, z, r);
		onServer(p -> {
			p.f_8906_.m_9774_(x + 0.5, 100, z + 0.5, 0.0F, 0.0F);
			p.received.clear();
		});
		tick(1);
	}

	/** A mob of that type spawned at (x, y, z) in Dev's level. */
	static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) throws Exception {
		return serverGet(p -> {
			T mob = type.m_20615_(p.m_284548_());
			mob.m_7678_(x, y, z, 0.0F, 0.0F);
			p.m_284548_().m_7967_(mob);
			return mob;
		});
	}

	static Rabbit rabbit(double x, double y, double z) throws Exception {
		return spawn(EntityType.f_20517_, x, y, z);
	}

	/** A rabbit that far along +z from Dev, facing him. */
	static Rabbit rabbitAhead(double distance) throws Exception {
		Game host = game();
		return host.onServer(() -> {
			ServerPlayer p = host.player();
			Rabbit rabbit = EntityType.f_20517_.m_20615_(p.m_9236_());
			rabbit.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_() + distance, 180.0F, 0.0F);
			p.m_9236_().m_7967_(rabbit);
			return rabbit;
		});
	}

	static void logOut(ServerPlayer other) throws Exception {
		var server = game().server;
		game().server(() -> server.m_6846_().m_11286_(other));
	}

	/** A message from the server to Dev's client. */
	static void send(Object message) throws Exception {
		Game host = game();
		host.server(() -> {
			ServerPlayer p = host.player();
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> p), message);
		});
	}

	interface ServerWork<T> {
		T run(ServerPlayer player) throws Exception;
	}

	interface ServerAction {
		void run(ServerPlayer player) throws Exception;
	}

	interface ServerTask {
		void run() throws Exception;
	}

	/** Work with Dev on the server thread, waited for; returns its result. */
	static <T> T serverGet(ServerWork<T> work) throws Exception {
		return game().onServer(() -> work.run(player()));
	}

	/** Work with Dev on the server thread, waited for. */
	static void onServer(ServerAction work) throws Exception {
		game().onServer(() -> {
			work.run(player());
			return null;
		});
	}

	/** Work on the server thread, waited for; an assertion failing there fails the test as itself. */
	static void srv(ServerTask work) throws Exception {
		try {
			game().onServer(() -> {
				work.run();
				return null;
			});
		} catch (java.util.concurrent.ExecutionException e) {
			if (e.getCause() instanceof Error error)
				throw error;
			throw e;
		}
	}

	/** Ticks until a screen of that type other than `previous` is open on the client. */
	static Screen awaitScreen(Class<? extends Screen> type, Screen previous) throws Exception {
		for (int i = 0; i < 20; i++) {
			Screen screen = game().client.f_91080_;
			if (type.isInstance(screen) && screen != previous)
				return screen;
			tick(1);
		}
		throw new AssertionError("no new " + type.getSimpleName() + " opened; open: " + game().client.f_91080_);
	}

	static AbstractWidget widget(Screen screen, String message) {
		return screen.m_6702_().stream().filter(w -> w.m_6035_().getString().equals(message)).findFirst()
				.orElseThrow(() -> new AssertionError("no widget \"" + message + "\" among "
						+ screen.m_6702_().stream().map(w -> w.m_6035_().getString()).toList()));
	}

	/** Characters typed into the screen's focused widget. */
	static void type(Screen screen, String text) {
		for (char c : text.toCharArray())
			screen.m_5534_(c, 0);
	}

	/** The balance editor's setting rows: the widgets after its nine fixed controls. */
	static List<AbstractWidget> rows(Screen screen) {
		List<AbstractWidget> all = screen.m_6702_();
		return all.subList(9, all.size());
	}

	/** A private field's value, read by reflection. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}
}

package com.zenmevio.auramonster;

import host.Game;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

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
}

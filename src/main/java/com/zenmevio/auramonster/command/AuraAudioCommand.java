/*
 * Registers two commands. "auramonsterclient" is open to anyone; it makes the invoking player open
 * the audio settings screen by sending a packet that carries the server-wide audio settings and
 * that player's own audio choices. "auramonsteradmin" requires permission level 2. Run alone, it
 * opens the same screen with the admin flag set. Its "pocket clear" and "pocket restore" branches
 * force-clear pocket rooms, either all of them or one owner's, report the count with logging
 * enabled, and return that count as the command result.
 */
package com.zenmevio.auramonster.command;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.helpers.AuraAudioSettings;
import com.zenmevio.auramonster.network.AuraAudioOpenMessage;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.procedures.BeakoPocketDoorProcedure;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber
public class AuraAudioCommand {
	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		event.getDispatcher()
				.register(Commands.m_82127_("auramonsterclient").executes(ctx -> open(ctx.getSource().m_81375_(), false)));
		event.getDispatcher().register(
				Commands.m_82127_("auramonsteradmin").requires(source -> source.m_6761_(2))
						.executes(ctx -> open(ctx.getSource().m_81375_(), true))
						.then(Commands.m_82127_("pocket")
								.then(Commands.m_82127_("clear").executes(ctx -> {
									int count = BeakoPocketDoorProcedure
											.forceClearAllPockets(ctx.getSource().m_81377_());
									ctx.getSource().m_288197_(
											() -> net.minecraft.network.chat.Component
													.m_237113_("cleared pocket rooms: " + count),
											true);
									return count;
								}).then(Commands.m_82129_("owner", StringArgumentType.word()).executes(ctx -> {
									String owner = StringArgumentType.getString(ctx, "owner");
									int count = BeakoPocketDoorProcedure
											.forceClearPocket(ctx.getSource().m_81377_(), owner);
									ctx.getSource().m_288197_(
											() -> net.minecraft.network.chat.Component
													.m_237113_("cleared pocket rooms for " + owner + ": " + count),
											true);
									return count;
								})))
								.then(Commands.m_82127_("restore").executes(ctx -> {
									int count = BeakoPocketDoorProcedure
											.forceClearAllPockets(ctx.getSource().m_81377_());
									ctx.getSource().m_288197_(
											() -> net.minecraft.network.chat.Component
													.m_237113_("restored pocket rooms: " + count),
											true);
									return count;
								}).then(Commands.m_82129_("owner", StringArgumentType.word()).executes(ctx -> {
									String owner = StringArgumentType.getString(ctx, "owner");
									int count = BeakoPocketDoorProcedure
											.forceClearPocket(ctx.getSource().m_81377_(), owner);
									ctx.getSource().m_288197_(
											() -> net.minecraft.network.chat.Component
													.m_237113_("restored pocket rooms for " + owner + ": " + count),
											true);
									return count;
								})))));
	}

	/**
	 * Server-wide settings come from the player's server, and the per-player choices come from the
	 * variables attached to that player; only that player receives the packet. Returns 1 as the
	 * success count.
	 */
	private static int open(ServerPlayer player, boolean admin) {
		AuraAudioSettings settings = AuraAudioSettings.get(player.f_8924_);
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
				new AuraAudioOpenMessage(admin, settings.songs, settings.voices, settings.aishiteru, settings.language,
						vars.audioSongs, vars.audioVoices, vars.audioAishiteru, vars.audioLanguage));
		return 1;
	}
}

/*
 * Registers the /daniel command tree for command sources at permission level 2. The bare command
 * and the reset and reload subcommands all end in open. open reloads AuraBalance and sends its
 * entries to the executing player in a DanielBalanceOpenMessage. The debug damage branch reloads
 * balance values and sends AuraDamageDebug's report to the executing player as chat lines. Each
 * handler returns 1.
 */
package com.zenmevio.auramonster.command;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.network.DanielBalanceOpenMessage;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber
public class DanielBalanceCommand {
    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("daniel")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> open(ctx.getSource().m_81375_()))
                .then(Commands.m_82127_("reset").executes(ctx -> {
                    // Resetting comes before open, and open then reloads, so the screen is sent
                    // whatever values exist after both steps.
                    AuraBalance.resetAll();
                    ServerPlayer player = ctx.getSource().m_81375_();
                    player.m_213846_(Component.m_237113_("aura monster balance reset"));
                    return open(player);
                }))
                .then(Commands.m_82127_("reload").executes(ctx -> {
                    AuraBalance.reload();
                    ServerPlayer player = ctx.getSource().m_81375_();
                    player.m_213846_(Component.m_237113_("aura monster balance reloaded"));
                    return open(player);
                }))
                .then(Commands.m_82127_("debug")
                        .then(Commands.m_82127_("damage")
                                .executes(ctx -> debugDamage(ctx.getSource().m_81375_(), ctx.getSource().m_81375_(), ctx.getSource().m_81375_()))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                                            // With only a player given, that player is both caster
                                            // and target, while the report still goes to the
                                            // executing player.
                                            return debugDamage(ctx.getSource().m_81375_(), player, player);
                                        })
                                        .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                                .executes(ctx -> debugDamage(
                                                        ctx.getSource().m_81375_(),
                                                        EntityArgument.m_91474_(ctx, "player"),
                                                        EntityArgument.m_91452_(ctx, "target")))))))
        );
    }

    private static int open(ServerPlayer player) {
        // The reload runs on every open, so the entries sent are read fresh rather than from an
        // earlier load.
        AuraBalance.reload();
        AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new DanielBalanceOpenMessage(AuraBalance.entries()));
        return 1;
    }

    private static int debugDamage(ServerPlayer receiver, ServerPlayer player, Entity target) {
        // The reload here lets a debug report reflect balance changes without first running the
        // reload subcommand.
        AuraBalance.reload();
        receiver.m_213846_(Component.m_237113_("aura monster damage debug for "
                + player.m_36316_().getName() + " -> " + target.m_5446_().getString()));
        for (String line : AuraDamageDebug.report(player, target)) {
            receiver.m_213846_(Component.m_237113_(line));
        }
        return 1;
    }
}

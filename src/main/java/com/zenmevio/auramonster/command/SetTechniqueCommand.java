/*
 * Marks a chosen player's technique as AuraMonster in two ways. It writes both technique fields in
 * the player's capability and syncs them, then runs the addon SetTechnique command for that player
 * through ZenmeVioBridge. The bridge command runs even if the capability is absent.
 */
package com.zenmevio.auramonster.command;

import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers /zenmevio SetTechnique AuraMonster <name> for permission level 2 and above.
 */
@Mod.EventBusSubscriber
public class SetTechniqueCommand {
    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("zenmevio").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("SetTechnique")
                        .then(Commands.m_82127_("AuraMonster").then(Commands.m_82129_("name", EntityArgument.m_91466_()).executes(ctx -> {
                            Entity source = ctx.getSource().m_81373_();
                            ServerPlayer target = EntityArgument.m_91474_(ctx, "name");
                            // The fields are changed only when the player has the capability; if
                            // it is missing, this block is skipped silently.
                            target.getCapability(AuraMonsterModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
                                variables.NewTechnique = "AuraMonster";
                                variables.ZenmevioTechnique = "AuraMonster";
                                variables.syncPlayerVariables(target);
                            });
                            ZenmeVioBridge.run(target, "/zenmevio Addon SetTechnique @s AuraMonster");
                            // The result is 0 when the command source has no entity, even though
                            // the player has already been updated by then.
                            return source == null ? 0 : 1;
                        })))));
    }
}

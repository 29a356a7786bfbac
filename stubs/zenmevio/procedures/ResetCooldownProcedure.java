// Stand-in for the base mod's ResetCooldownProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;
import zenmevio.network.ZenmevioModVariables;

/** Run by /zenmevio ResetCooldown <name>: every ability slot of that player is ready again. */
public class ResetCooldownProcedure {
	public static void execute(CommandContext<CommandSourceStack> arguments) {
		Entity target;
		try {
			target = EntityArgument.m_91452_(arguments, "name");
		} catch (CommandSyntaxException e) {
			return;
		}
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(target);
		for (int slot = 1; slot <= 22; slot++)
			vars.setNumber("abilitycooldown" + slot, 0);
		vars.syncPlayerVariables(target);
	}
}

// Stand-in for the base mod's commands (not served here): plain replacement written from this mod's callers.
package zenmevio.command;

import java.lang.reflect.Field;
import java.util.Comparator;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import zenmevio.ZenmevioMod;
import zenmevio.network.ZenmevioModVariables;
import zenmevio.procedures.ResetCooldownProcedure;

/**
 * The base mod's /zenmevio commands: the "Addon" ones that addons drive, "Datapack ReturnAndPrint" that
 * prints a player variable, and ResetCooldown.
 */
public class ZenmevioCommands {
	/** Addon abilities take the ids after the base mod's own: menu entry n offers ability ADDON_ABILITIES + n. */
	private static final int ADDON_ABILITIES = 112;

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		LiteralArgumentBuilder<CommandSourceStack> addon = Commands.m_82127_("Addon")
				.then(Commands.m_82127_("SetTechnique").then(Commands.m_82129_("target", EntityArgument.m_91449_())
						.then(Commands.m_82129_("technique", StringArgumentType.word()).executes(ZenmevioCommands::setTechnique))))
				.then(Commands.m_82127_("AddCursedEnergy").then(Commands.m_82129_("target", EntityArgument.m_91449_())
						.then(Commands.m_82129_("amount", StringArgumentType.word()).executes(ZenmevioCommands::addCursedEnergy))))
				.then(Commands.m_82127_("SetCooldown").then(Commands.m_82129_("seconds", StringArgumentType.word())
						.executes(ZenmevioCommands::setCooldown)))
				.then(Commands.m_82127_("DealDamageInnate").then(Commands.m_82129_("target", EntityArgument.m_91449_())
						.then(Commands.m_82129_("attacker_amount", new RestOfLine()).executes(ZenmevioCommands::dealDamageInnate))))
				.then(Commands.m_82127_("InnateMenuControl").then(Commands.m_82129_("target", EntityArgument.m_91449_())
						.executes(ZenmevioCommands::innateMenuControl)));
		for (int entry = 1; entry <= 6; entry++) {
			int menuEntry = entry;
			addon.then(Commands.m_82127_("SetAbility" + entry).then(Commands.m_82129_("target", EntityArgument.m_91449_())
					.then(Commands.m_82129_("marker", StringArgumentType.word()).then(Commands.m_82129_("name", new RestOfLine())
							.executes(context -> setAbility(context, menuEntry))))));
		}
		event.getDispatcher().register(Commands.m_82127_("zenmevio").requires(source -> source.m_6761_(2))
				.then(addon)
				.then(Commands.m_82127_("Datapack").then(Commands.m_82127_("ReturnAndPrint")
						.then(Commands.m_82129_("target", EntityArgument.m_91449_())
								.then(Commands.m_82129_("field", StringArgumentType.word()).executes(ZenmevioCommands::returnAndPrint)))))
				.then(Commands.m_82127_("ResetCooldown").then(Commands.m_82129_("name", EntityArgument.m_91449_())
						.executes(context -> {
							ResetCooldownProcedure.execute(context);
							return 1;
						}))));
	}

	private static ZenmevioModVariables.PlayerVariables target(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		return ZenmevioModVariables.get(EntityArgument.m_91452_(context, "target"));
	}

	private static int setTechnique(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ZenmevioModVariables.PlayerVariables vars = target(context);
		vars.Technique = StringArgumentType.getString(context, "technique");
		vars.syncPlayerVariables(EntityArgument.m_91452_(context, "target"));
		return 1;
	}

	/** Adds (or with a negative amount takes) cursed energy; it never goes below 0. */
	private static int addCursedEnergy(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		double amount = number(context, "amount");
		ZenmevioModVariables.PlayerVariables vars = target(context);
		vars.CursedEnegry = Math.max(0, vars.CursedEnegry + amount);
		vars.syncPlayerVariables(EntityArgument.m_91452_(context, "target"));
		return 1;
	}

	/** Puts the runner's held slot on cooldown for that many seconds (none while NoCooldown is on). */
	private static int setCooldown(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		Entity entity = context.getSource().m_81373_();
		if (entity == null)
			return 0;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		int slot = (int) vars.AbilityNumHeld;
		if (slot < 1 || slot > 22)
			return 0;
		double seconds = ZenmevioModVariables.MapVariables.get(entity.m_9236_()).NoCooldown ? 0 : Math.max(0, number(context, "seconds"));
		vars.setNumber("abilitycooldown" + slot, seconds);
		vars.syncPlayerVariables(entity);
		return 1;
	}

	/**
	 * "<attacker> <amount>": the attacker is named as it is called (a player's name, or a nearby entity's),
	 * and the target takes innate damage from it; an attacker not found deals it without a source entity.
	 */
	private static int dealDamageInnate(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		Entity target = EntityArgument.m_91452_(context, "target");
		String text = StringArgumentType.getString(context, "attacker_amount").trim();
		int split = text.lastIndexOf(' ');
		if (split < 0)
			throw new CommandSyntaxException("Expected an attacker and an amount", text, 0);
		String name = text.substring(0, split).trim();
		float amount;
		try {
			amount = Float.parseFloat(text.substring(split + 1));
		} catch (NumberFormatException e) {
			throw new CommandSyntaxException("Invalid amount", text, split + 1);
		}
		Entity attacker = context.getSource().m_81377_().m_6846_().m_11255_(name);
		if (attacker == null)
			attacker = target.m_9236_().m_6249_(target, target.m_20191_().m_82400_(64.0),
					entity -> name.equals(entity.m_7755_().getString())).stream()
					.min(Comparator.comparingDouble(entity -> entity.m_20280_(target))).orElse(null);
		target.m_6469_(ZenmevioMod.innateDamage(attacker), amount);
		return 1;
	}

	/** Names a menu entry and gives it its chant/flow marker. */
	private static int setAbility(CommandContext<CommandSourceStack> context, int entry) throws CommandSyntaxException {
		ZenmevioModVariables.PlayerVariables vars = target(context);
		vars.setNumber("GuiAbilityFlowChant" + entry, number(context, "marker"));
		vars.setText("AbilityName" + entry, StringArgumentType.getString(context, "name").trim());
		vars.syncPlayerVariables(EntityArgument.m_91452_(context, "target"));
		return 1;
	}

	/** In the innate menu of an addon's technique, the six entries offer the addon's six abilities. */
	private static int innateMenuControl(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ZenmevioModVariables.PlayerVariables vars = target(context);
		if (!"Innate".equals(vars.Menu))
			return 0;
		for (int entry = 1; entry <= 6; entry++)
			vars.setNumber("MenuAbilitySlotId" + entry, ADDON_ABILITIES + entry);
		vars.syncPlayerVariables(EntityArgument.m_91452_(context, "target"));
		return 1;
	}

	/** Prints a player variable's value: text as it is, numbers and flags as Java writes them. */
	private static int returnAndPrint(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ZenmevioModVariables.PlayerVariables vars = target(context);
		String name = StringArgumentType.getString(context, "field");
		Object value;
		try {
			Field field = ZenmevioModVariables.PlayerVariables.class.getField(name);
			value = field.get(vars);
		} catch (ReflectiveOperationException e) {
			throw new CommandSyntaxException("Unknown variable " + name, name, 0);
		}
		context.getSource().m_288197_(() -> Component.m_237113_(String.valueOf(value)), false);
		return 1;
	}

	private static double number(CommandContext<CommandSourceStack> context, String argument) throws CommandSyntaxException {
		String text = StringArgumentType.getString(context, argument);
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new CommandSyntaxException("Invalid number " + text, text, 0);
		}
	}

	/** Takes everything left on the line, spaces included. */
	private static class RestOfLine implements ArgumentType<String> {
		@Override
		public String parse(StringReader reader) {
			String rest = reader.getString().substring(reader.getCursor());
			reader.setCursor(reader.getString().length());
			return rest;
		}
	}
}

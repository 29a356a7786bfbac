// Stand-in for Minecraft's Commands (not served here): plain replacement written from this mod's callers.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's command dispatcher, holding the vanilla commands this mod runs (/effect). */
public class Commands {
	private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public Commands() {
		// Only /effect is registered here, while the game's dispatcher holds all the vanilla
		// commands.
		registerEffect(dispatcher);
	}

	public CommandDispatcher<CommandSourceStack> m_82094_() {
		return dispatcher;
	}

	public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	/** Runs one command line, with or without its leading slash; failures go to the source, and give 0. */
	public int m_230957_(CommandSourceStack source, String command) {
		String line = command.startsWith("/") ? command.substring(1) : command;
		try {
			return dispatcher.execute(line, source);
		} catch (CommandSyntaxException e) {
			source.m_81352_(Component.m_237113_(e.getMessage()));
		} catch (RuntimeException e) {
			LOGGER.error("Command exception: /{}", line, e);
			source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
		}
		return 0;
	}

	/**
	 * /effect give <targets> <effect> [seconds] [amplifier] [hideParticles] and /effect clear <targets> [effect],
	 * for permission level 2. Seconds default to 30, the amplifier to 0.
	 */
	private static void registerEffect(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Each target here takes a single entity, while the game's /effect accepts any number of
		// entities and reports how many it changed.
		dispatcher.register(m_82127_("effect").requires(source -> source.m_6761_(2))
				.then(m_82127_("clear")
						.then(m_82129_("targets", EntityArgument.m_91449_())
								.executes(ctx -> clear(ctx, null))
								.then(m_82129_("effect", new EffectArgument())
										.executes(ctx -> clear(ctx, ctx.getArgument("effect", MobEffect.class))))))
				.then(m_82127_("give")
						.then(m_82129_("targets", EntityArgument.m_91449_())
								.then(m_82129_("effect", new EffectArgument())
										.executes(ctx -> give(ctx, 30, 0, false))
										.then(m_82129_("seconds", IntegerArgumentType.integer(1, 1000000))
												.executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "seconds"), 0, false))
												.then(m_82129_("amplifier", IntegerArgumentType.integer(0, 255))
														.executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "seconds"),
																IntegerArgumentType.getInteger(ctx, "amplifier"), false))
														.then(m_82129_("hideParticles", BoolArgumentType.bool())
																.executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "seconds"),
																		IntegerArgumentType.getInteger(ctx, "amplifier"),
																		BoolArgumentType.getBool(ctx, "hideParticles"))))))))));
	}

	private static int give(CommandContext<CommandSourceStack> ctx, int seconds, int amplifier, boolean hideParticles) throws CommandSyntaxException {
		Entity target = EntityArgument.m_91452_(ctx, "targets");
		MobEffect effect = ctx.getArgument("effect", MobEffect.class);
		// Seconds are always turned into ticks, and the default is always 30 seconds. The game
		// instead uses the seconds as ticks for instant effects and gives those a default of one
		// tick.
		if (!(target instanceof LivingEntity living)
				|| !living.m_7292_(new MobEffectInstance(effect, seconds * 20, amplifier, false, !hideParticles, true)))
			throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
		// Feedback here is plain literal text, not the game's translatable messages.
		ctx.getSource().m_288197_(() -> Component.m_237113_("Applied effect " + ForgeRegistries.MOB_EFFECTS.getKey(effect)
				+ " to " + target.m_5446_().getString()), true);
		return 1;
	}

	/** Without an effect, every effect is removed. */
	private static int clear(CommandContext<CommandSourceStack> ctx, MobEffect effect) throws CommandSyntaxException {
		Entity target = EntityArgument.m_91452_(ctx, "targets");
		boolean removed = target instanceof LivingEntity living && (effect == null ? living.m_21219_() : living.m_21195_(effect));
		if (!removed)
			throw new CommandSyntaxException(effect == null ? "Target has no effects to remove" : "Target doesn't have the requested effect");
		ctx.getSource().m_288197_(() -> Component.m_237113_((effect == null ? "Removed every effect from "
				: "Removed effect " + ForgeRegistries.MOB_EFFECTS.getKey(effect) + " from ") + target.m_5446_().getString()), true);
		return 1;
	}

	/** An effect id ("minecraft:slowness", "slowness", "zenmevio:movement_stun") looked up in the effect registry. */
	private static class EffectArgument implements ArgumentType<MobEffect> {
		@Override
		public MobEffect parse(StringReader reader) throws CommandSyntaxException {
			int start = reader.getCursor();
			String token = reader.readToken();
			ResourceLocation id = ResourceLocation.m_135820_(token);
			MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
			if (effect == null) {
				reader.setCursor(start);
				throw new CommandSyntaxException("Can't find element '" + token + "' of type 'minecraft:mob_effect'", reader.getString(), start);
			}
			return effect;
		}
	}
}

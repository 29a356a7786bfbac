// Stand-in for Minecraft's EntityArgument (not served here): plain replacement written from this mod's callers.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * One target: a player name, @s (the source's entity) or @p (the player nearest to the source). It is
 * resolved while the line is parsed, so a name that matches nobody is a syntax error.
 */
public class EntityArgument implements ArgumentType<Entity> {
	private final boolean playersOnly;

	private EntityArgument(boolean playersOnly) {
		this.playersOnly = playersOnly;
	}

	/** One entity. */
	public static EntityArgument m_91449_() {
		return new EntityArgument(false);
	}

	/** One player. */
	public static EntityArgument m_91466_() {
		return new EntityArgument(true);
	}

	public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		return context.getArgument(name, Entity.class);
	}

	public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		if (context.getArgument(name, Entity.class) instanceof ServerPlayer player)
			return player;
		throw new CommandSyntaxException("No player was found");
	}

	@Override
	public Entity parse(StringReader reader) throws CommandSyntaxException {
		return parse(reader, null);
	}

	@Override
	public <S> Entity parse(StringReader reader, S source) throws CommandSyntaxException {
		int start = reader.getCursor();
		String token = reader.readToken();
		Entity found = source instanceof CommandSourceStack stack ? resolve(token, stack) : null;
		if (found == null || playersOnly && !(found instanceof ServerPlayer)) {
			reader.setCursor(start);
			throw new CommandSyntaxException(playersOnly ? "No player was found" : "No entity was found", reader.getString(), start);
		}
		return found;
	}

	private static Entity resolve(String token, CommandSourceStack source) {
		if (token.equals("@s"))
			return source.m_81373_();
		if (token.equals("@p"))
			return nearestPlayer(source);
		return source.m_81377_().m_6846_().m_11255_(token);
	}

	private static ServerPlayer nearestPlayer(CommandSourceStack source) {
		ServerLevel level = source.m_81372_();
		if (level == null)
			return null;
		ServerPlayer nearest = null;
		double best = Double.MAX_VALUE;
		for (ServerPlayer player : level.m_6907_()) {
			double distance = player.m_20238_(source.m_81371_());
			if (distance < best) {
				best = distance;
				nearest = player;
			}
		}
		return nearest;
	}
}

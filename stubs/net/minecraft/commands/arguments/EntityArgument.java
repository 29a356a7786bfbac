// Stand-in for Minecraft's EntityArgument (not served here): plain replacement written from this mod's callers.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * One target: a player name, an entity's UUID, @s (the source's entity), @p (the player nearest to the source) or
 * @e with the options type=, sort=nearest and limit=1. The line keeps it as typed; like the game's selector, it is
 * resolved when the command asks for it, so a target that matches nobody fails the command as it runs.
 */
public class EntityArgument implements ArgumentType<String> {
	/** One entity. */
	public static EntityArgument m_91449_() {
		return new EntityArgument();
	}

	/** One player. */
	public static EntityArgument m_91466_() {
		return new EntityArgument();
	}

	public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		return find(context, name, "No entity was found");
	}

	public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		if (find(context, name, "No player was found") instanceof ServerPlayer player)
			return player;
		throw new CommandSyntaxException("No player was found");
	}

	private static Entity find(CommandContext<CommandSourceStack> context, String name, String failure) throws CommandSyntaxException {
		Entity found;
		try {
			found = resolve(context.getArgument(name, String.class), context.getSource());
		} catch (IllegalArgumentException e) {
			throw new CommandSyntaxException(e.getMessage());
		}
		if (found == null)
			throw new CommandSyntaxException(failure);
		return found;
	}

	@Override
	public String parse(StringReader reader) throws CommandSyntaxException {
		return reader.readToken();
	}

	private static Entity resolve(String token, CommandSourceStack source) {
		if (token.equals("@s"))
			return source.m_81373_();
		if (token.equals("@p"))
			return nearestPlayer(source);
		if (token.equals("@e") || token.startsWith("@e["))
			return selectEntity(token, source);
		UUID uuid;
		try {
			uuid = UUID.fromString(token);
		} catch (IllegalArgumentException notUuid) {
			return source.m_81377_().m_6846_().m_11255_(token);
		}
		for (ServerLevel level : source.m_81377_().m_129785_()) {
			Entity entity = level.m_8791_(uuid);
			if (entity != null)
				return entity;
		}
		return null;
	}

	/** @e[...]: the living entities of every level, of the type given, the nearest to the source first when sorted. */
	private static Entity selectEntity(String token, CommandSourceStack source) {
		ResourceLocation type = null;
		boolean nearest = false;
		int limit = Integer.MAX_VALUE;
		if (token.length() > 2) {
			for (String option : token.substring(3, token.length() - 1).split(",")) {
				String[] pair = option.split("=", 2);
				switch (pair[0]) {
					case "type" -> type = ResourceLocation.m_135820_(pair[1]);
					case "sort" -> nearest = pair[1].equals("nearest");
					case "limit" -> limit = Integer.parseInt(pair[1]);
					default -> throw new IllegalArgumentException("Unknown option '" + pair[0] + "'");
				}
			}
		}
		// This argument takes one entity, so the selector must say limit=1.
		if (limit != 1)
			throw new IllegalArgumentException("Only one entity is allowed, but the provided selector allows more than one");
		List<Entity> found = new ArrayList<>();
		for (ServerLevel level : source.m_81377_().m_129785_()) {
			for (Entity entity : level.m_8583_()) {
				if (entity.m_6084_() && (type == null || type.equals(EntityType.m_20613_(entity.m_6095_()))))
					found.add(entity);
			}
		}
		if (nearest)
			found.sort(Comparator.comparingDouble(entity -> entity.m_20238_(source.m_81371_())));
		return found.isEmpty() ? null : found.get(0);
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

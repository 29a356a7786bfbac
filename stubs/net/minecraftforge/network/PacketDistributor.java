// Stand-in for Forge's PacketDistributor (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Picks the players a message goes to. */
public class PacketDistributor<T> {
	public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));

	/** Every player in that dimension. */
	public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(dimension -> {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		ServerLevel level = server == null ? null : server.m_129880_(dimension);
		return level == null ? List.of() : List.copyOf(level.m_6907_());
	});

	/** The players that see the entity (here: all in its level), and the entity itself when it is a player. */
	public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> {
		List<ServerPlayer> players = new ArrayList<>();
		if (entity.m_9236_() instanceof ServerLevel level)
			players.addAll(level.m_6907_());
		if (entity instanceof ServerPlayer self && !players.contains(self))
			players.add(self);
		return players;
	});

	private final Function<T, List<ServerPlayer>> targets;

	private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
		this.targets = targets;
	}

	public PacketTarget with(Supplier<T> input) {
		return new PacketTarget(() -> targets.apply(input.get()));
	}

	public static class PacketTarget {
		private final Supplier<List<ServerPlayer>> players;

		PacketTarget(Supplier<List<ServerPlayer>> players) {
			this.players = players;
		}

		public List<ServerPlayer> players() {
			return players.get();
		}
	}
}

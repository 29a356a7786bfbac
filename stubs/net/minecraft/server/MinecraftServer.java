// Stand-in for Minecraft's MinecraftServer (not served here): plain replacement written from this mod's callers.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The single-player server: its levels by dimension, the players and the commands. The start calls
 * {@link #tickServer()} twenty times a second on its server thread.
 */
public class MinecraftServer {
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList(this);
	private final Commands commands = new Commands();
	private final RegistryAccess registryAccess;
	private final ResourceManager resourceManager;
	private final Path worldDir;
	private int tickCount;

	public MinecraftServer(Path worldDir, RegistryAccess registryAccess, ResourceManager resourceManager) {
		this.worldDir = worldDir;
		this.registryAccess = registryAccess;
		this.resourceManager = resourceManager;
		// Forge's lookups of the running server (PacketDistributor.DIMENSION) find this one.
		ServerLifecycleHooks.handleServerAboutToStart(this);
		ServerLevel overworld = new ServerLevel(this, Level.f_46428_);
		levels.put(Level.f_46428_, overworld);
		levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_));
		// The overworld starts as a stone platform around the spawn, so players stand on something.
		BlockPos spawn = overworld.m_220360_();
		for (int dx = -16; dx <= 16; dx++) {
			for (int dz = -16; dz <= 16; dz++)
				overworld.m_7731_(spawn.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_(), 2);
		}
	}

	public Path getWorldPath() {
		return worldDir;
	}

	public RegistryAccess m_206579_() {
		return registryAccess;
	}

	public ResourceManager m_177941_() {
		return resourceManager;
	}

	public ServerLevel m_129783_() {
		return levels.get(Level.f_46428_);
	}

	public ServerLevel m_129880_(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public Iterable<ServerLevel> m_129785_() {
		return new ArrayList<>(levels.values());
	}

	public PlayerList m_6846_() {
		return playerList;
	}

	public Commands m_129892_() {
		return commands;
	}

	public int m_129921_() {
		return tickCount;
	}

	/** One game tick: Forge's server tick events around the ticking of every level. */
	public void tickServer() {
		tickCount++;
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
		for (ServerLevel level : m_129785_())
			level.tick();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
	}

	/** Writes every level's saved data to the world's data folder. */
	public void saveAll() {
		for (ServerLevel level : m_129785_())
			level.m_8895_().m_78151_();
	}
}

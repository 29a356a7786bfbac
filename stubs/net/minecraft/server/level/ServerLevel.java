// Stand-in for Minecraft's ServerLevel (not served here): plain replacement written from this mod's callers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final DimensionDataStorage dataStorage;
	private final StructureManager structureManager = new StructureManager();
	private final List<ServerPlayer> players = new ArrayList<>();
	private final long seed;

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension, false, server.m_206579_());
		this.server = server;
		this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve("data").toFile());
		this.seed = server.getWorldPath().toString().hashCode();
	}

	@Override
	public MinecraftServer m_7654_() {
		return server;
	}

	@Override
	public Scoreboard m_6188_() {
		return server.m_129783_() == this ? super.m_6188_() : server.m_129783_().m_6188_();
	}

	public DimensionDataStorage m_8895_() {
		return dataStorage;
	}

	public StructureManager m_215010_() {
		return structureManager;
	}

	public long m_7328_() {
		return seed;
	}

	public BlockPos m_220360_() {
		return new BlockPos(0, 64, 0);
	}

	@Override
	public List<ServerPlayer> m_6907_() {
		return players;
	}

	public Entity m_8791_(UUID uuid) {
		return entityByUuid(uuid);
	}

	public Iterable<Entity> m_8583_() {
		List<Entity> alive = new ArrayList<>();
		for (Entity entity : allEntities()) {
			if (!entity.m_213877_())
				alive.add(entity);
		}
		return alive;
	}

	@Override
	public boolean m_7967_(Entity entity) {
		if (!super.m_7967_(entity))
			return false;
		if (entity instanceof ServerPlayer player)
			players.add(player);
		return true;
	}

	/** Takes the entity out of this level, telling Forge it left. */
	public void removeEntity(Entity entity) {
		forgetEntity(entity);
		players.remove(entity);
		MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
	}

	/** Spawns count particles around a point; nobody sees them here, the count is returned. */
	public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx,
			double dy, double dz, double speed) {
		return count;
	}

	/** One tick: time passes and every entity ticks (the mod's block entities have no ticker). */
	public void tick() {
		gameTime++;
		for (Entity entity : allEntities()) {
			if (!entity.m_213877_())
				tickNonPassenger(entity);
			// Players stay in the level while dead; the player list respawns them.
			if (entity.m_213877_())
				removeEntity(entity);
		}
	}
}

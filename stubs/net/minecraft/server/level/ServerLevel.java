// Stand-in for Minecraft's ServerLevel (not served here): plain replacement written from this mod's callers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.network.NetworkLoopback;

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

	/** Sends the sound to the players within 16 blocks (more when louder) but the one who played it himself. */
	@Override
	public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
			float volume, float pitch) {
		double range = 16.0D * Math.max(1.0F, volume);
		for (ServerPlayer player : players) {
			if (player != except && player.m_20275_(x, y, z) < range * range)
				toClient(player, level -> level.playSound(x, y, z, sound, source, volume, pitch));
		}
	}

	/** Sends count particles around a point to the players within 32 blocks; returns how many players it went to. */
	public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx,
			double dy, double dz, double speed) {
		int sent = 0;
		for (ServerPlayer player : players) {
			if (player.m_20275_(x, y, z) < 32.0D * 32.0D) {
				toClient(player, level -> level.addParticles(particle, x, y, z, count, dx, dy, dz, speed));
				sent++;
			}
		}
		return sent;
	}

	/** A packet to the player: when it is the local client's, its level handles it on the client thread. */
	private static void toClient(ServerPlayer player, Consumer<ClientLevel> packet) {
		if (NetworkLoopback.isLocalClient(player))
			NetworkLoopback.clientThread.execute(() -> packet.accept(Minecraft.m_91087_().f_91073_));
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

// Stand-in for Minecraft's ClientLevel (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The client's copy of a level: entities the host mirrors in, ticked each client tick. */
public class ClientLevel extends Level {
	/** The server level whose blocks this client level shows (set by the host's mirror). */
	public Level blockSource;

	public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
		super(dimension, true, registryAccess);
	}

	@Override
	public BlockState m_8055_(BlockPos pos) {
		return blockSource == null ? super.m_8055_(pos) : blockSource.m_8055_(pos);
	}

	public Iterable<Entity> m_104735_() {
		return allEntities();
	}

	public List<BlockEntity> blockEntitiesForRendering() {
		return blockSource == null ? allBlockEntities() : blockSource.allBlockEntities();
	}

	@Override
	public List<AbstractClientPlayer> m_6907_() {
		List<AbstractClientPlayer> players = new ArrayList<>();
		for (Entity entity : allEntities()) {
			if (entity instanceof AbstractClientPlayer player && !player.m_213877_())
				players.add(player);
		}
		return players;
	}

	@Override
	public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
		Minecraft.m_91087_().f_91061_.createParticle(particle, this, x, y, z, dx, dy, dz);
	}

	/** Drops an entity at once (the local player that a respawn replaces). */
	public void removeEntity(Entity entity) {
		forgetEntity(entity);
	}

	/** A sound the server sent: played at its place through the client's sound manager. */
	public void playSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
	}

	/** Particles the server sent: count of them spread about the point by the given distances, each moving at the speed. */
	public void addParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy,
			double dz, double speed) {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		for (int i = 0; i < count; i++)
			m_7106_(particle, x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
					random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
	}

	/** One client tick: time advances, every entity ticks, removed ones are forgotten. */
	public void tick() {
		gameTime++;
		for (Entity entity : allEntities()) {
			if (!entity.m_213877_())
				tickNonPassenger(entity);
			if (entity.m_213877_())
				forgetEntity(entity);
		}
	}
}

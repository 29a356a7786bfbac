// Stand-in for Minecraft's PlayerList (not served here): plain replacement written from this mod's callers.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players on the server, their joining, leaving (each saved in the world's playerdata/) and respawning, and who is op. */
public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Set<UUID> ops = new HashSet<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public List<ServerPlayer> m_11314_() {
		return players;
	}

	public ServerPlayer m_11259_(UUID uuid) {
		for (ServerPlayer player : players) {
			if (player.m_20148_().equals(uuid))
				return player;
		}
		return null;
	}

	public ServerPlayer m_11255_(String name) {
		for (ServerPlayer player : players) {
			if (player.m_36316_().getName().equalsIgnoreCase(name))
				return player;
		}
		return null;
	}

	public void m_5749_(GameProfile profile) {
		ops.add(profile.getId());
	}

	public boolean m_11303_(GameProfile profile) {
		return ops.contains(profile.getId());
	}

	/** A player joins: loaded from its save (position, health, persistent data, capabilities), into its level, then Forge's login event. */
	public void m_11261_(ServerPlayer player) {
		File file = file(player);
		if (file.exists()) {
			try {
				player.m_20258_(NbtIo.m_128937_(file));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		players.add(player);
		player.m_284548_().m_7967_(player);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	/** A player leaves: Forge's logout event, then it is saved and taken out of its level. */
	public void m_11286_(ServerPlayer player) {
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		File file = file(player);
		file.getParentFile().mkdirs();
		try {
			NbtIo.m_128944_(player.m_20240_(new CompoundTag()), file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		player.m_284548_().removeEntity(player);
		players.remove(player);
		player.m_9230_();
	}

	private File file(ServerPlayer player) {
		return server.getWorldPath().resolve("playerdata").resolve(player.m_20149_() + ".dat").toFile();
	}

	/**
	 * Replaces the player with a fresh copy at the spawn (keeping its id and name); Forge's clone
	 * event lets mods carry data over, then the respawn event follows.
	 */
	public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
		ServerLevel level = server.m_129783_();
		old.m_284548_().removeEntity(old);
		players.remove(old);
		old.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
		ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
		fresh.m_20234_(old.m_19879_());
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
		players.add(fresh);
		level.m_7967_(fresh);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
		return fresh;
	}
}

/*
 * Sends sound cues from the server for Al Shamak's domain music and rabbits, and for Ul Minya and
 * Ul Shamak. Each start or stop builds one network message carrying the domain UUID, a position
 * and, for Al Shamak, radius and muffling settings read from AuraBalance. The message is then sent
 * to each chosen player. Starts reach only players inside a cube around the position, while stops
 * go to every player the level lists, so a stop also reaches players who have moved since the
 * start. Rabbit sounds instead send a vanilla sound packet per player: at full volume inside the
 * domain, and as a faded, lowered copy further out.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.network.AlShamakMusicMessage;
import com.zenmevio.auramonster.network.UlMinyaSoundMessage;
import com.zenmevio.auramonster.network.UlShamakSoundMessage;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public final class AuraMonsterMusic {
	private AuraMonsterMusic() {
	}

	/**
	 * The reach is the cube half-width from audibleRadius, which is the domain radius plus the
	 * outside range.
	 */
	public static void startAlShamak(ServerLevel level, UUID domainId, Vec3 center) {
		sendAlShamak(level, domainId, center, true, audibleRadius());
	}

	public static void stopAlShamak(ServerLevel level, UUID domainId, Vec3 center) {
		if (level == null || domainId == null)
			return;
		// A null center still sends the stop, with zeroed coordinates, so the domain id alone is
		// enough to end the music. The stop sends alshamak.music_fade_ticks in the slot where a
		// start sends 0.
		AlShamakMusicMessage packet = new AlShamakMusicMessage(false, domainId, center == null ? 0 : center.f_82479_,
				center == null ? 0 : center.f_82480_, center == null ? 0 : center.f_82481_,
				AuraBalance.getInt("alshamak.music_fade_ticks"), AuraBalance.get("alshamak.radius"),
				outsideAudioRange(),
				(float) AuraBalance.get("alshamak.outside_music_muffle"));
		for (ServerPlayer player : level.m_6907_())
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), packet);
	}

	public static void playAlShamakRabbit(ServerLevel level, Vec3 source, Vec3 domainCenter, double radius,
			String soundId, float volume, float pitch) {
		SoundEvent event = sound(soundId);
		if (level == null || source == null || domainCenter == null || event == null)
			return;
		// The search cube spans the domain radius plus the outside range. Players in its corners
		// lie beyond that distance, and the fade check drops them.
		double outside = outsideAudioRange();
		double audible = radius + outside;
		double mixStart = radius;
		float outsideRabbit = (float) AuraBalance.get("alshamak.outside_rabbit_muffle");
		for (ServerPlayer player : level.m_45976_(ServerPlayer.class,
				new AABB(domainCenter, domainCenter).m_82400_(audible))) {
			if (skipAlShamakEffects(player))
				continue;
			double distance = Math.sqrt(player.m_20275_(domainCenter.f_82479_, domainCenter.f_82480_, domainCenter.f_82481_));
			// The 1.5-block slack lets players at the domain edge hear the rabbit from its true
			// position instead of the muffled copy.
			if (distance <= radius + 1.5) {
				sendSound(player, event, SoundSource.HOSTILE, source.f_82479_, source.f_82480_, source.f_82481_,
						volume, pitch);
				continue;
			}
			// Outside the domain: quieter, lower-pitched copy played at the listener's own position
			double fade = 1 - Math.max(0, distance - mixStart) / Math.max(1, outside);
			if (fade <= 0)
				continue;
			float distanceVolume = (float) (volume * outsideRabbit * fade * fade);
			// Near-silent copies are dropped rather than sent.
			if (distanceVolume <= 0.003F)
				continue;
			sendSound(player, event, SoundSource.HOSTILE, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					distanceVolume, pitch * 0.72F);
		}
	}

	public static void startUlMinya(ServerLevel level, UUID domainId, Vec3 position, int windupTicks) {
		if (level == null || domainId == null || position == null)
			return;
		UlMinyaSoundMessage packet = new UlMinyaSoundMessage(domainId, position.f_82479_, position.f_82480_,
				position.f_82481_, windupTicks);
		for (ServerPlayer player : level.m_45976_(ServerPlayer.class,
				new AABB(position, position).m_82400_(48))) {
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), packet);
		}
	}

	public static void startUlShamak(ServerLevel level, UUID domainId, Vec3 position) {
		if (level == null || domainId == null || position == null)
			return;
		UlShamakSoundMessage packet = new UlShamakSoundMessage(true, domainId, position.f_82479_, position.f_82480_,
				position.f_82481_);
		for (ServerPlayer player : level.m_45976_(ServerPlayer.class, new AABB(position, position).m_82400_(40)))
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), packet);
	}

	public static void stopUlShamak(ServerLevel level, UUID domainId) {
		if (level == null || domainId == null)
			return;
		// Only the playing flag and the id differ from the start message. The coordinates are
		// zeroed.
		UlShamakSoundMessage packet = new UlShamakSoundMessage(false, domainId, 0, 0, 0);
		for (ServerPlayer player : level.m_6907_())
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), packet);
	}

	private static void sendAlShamak(ServerLevel level, UUID domainId, Vec3 center, boolean playing, double audible) {
		if (level == null || domainId == null || center == null)
			return;
		double domainRadius = AuraBalance.get("alshamak.radius");
		AlShamakMusicMessage packet = new AlShamakMusicMessage(playing, domainId, center.f_82479_, center.f_82480_,
				center.f_82481_, 0,
				domainRadius, outsideAudioRange(),
				(float) AuraBalance.get("alshamak.outside_music_muffle"));
		for (ServerPlayer player : level.m_45976_(ServerPlayer.class,
				new AABB(center, center).m_82400_(audible))) {
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), packet);
		}
	}

	private static boolean skipAlShamakEffects(ServerPlayer player) {
		return player == null || player.m_5833_();
	}

	private static double outsideAudioRange() {
		return Math.max(0, AuraBalance.get("alshamak.outside_audio_radius"));
	}

	private static double audibleRadius() {
		return AuraBalance.get("alshamak.radius") + outsideAudioRange();
	}

	/**
	 * Returns null when the id cannot be parsed, so playAlShamakRabbit skips the sound instead of
	 * throwing.
	 */
	private static SoundEvent sound(String id) {
		try {
			return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	private static void sendSound(ServerPlayer player, SoundEvent sound, SoundSource source, double x, double y,
			double z, float volume, float pitch) {
		// The packet's seed comes from the player's level random source.
		player.f_8906_.m_9829_(new ClientboundSoundPacket(Holder.m_205709_(sound), source, x, y, z, volume, pitch,
				player.m_9236_().f_46441_.m_188505_()));
	}
}

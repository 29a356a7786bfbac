// Stand-in for Minecraft's ClientboundSoundPacket (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound to play at a position on the client. */
public record ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
		float volume, float pitch, long seed) implements Packet<ClientGamePacketListener> {
	/** Played at its position through the client level, as the server's other sounds are. */
	@Override
	public void handle(ClientLevel level) {
		level.playSound(x, y, z, sound.m_203334_(), source, volume, pitch);
	}
}

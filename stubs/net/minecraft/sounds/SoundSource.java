// Stand-in for Minecraft's SoundSource (not served here): plain replacement written from this mod's callers.
package net.minecraft.sounds;

public enum SoundSource {
	MASTER, MUSIC, RECORDS, HOSTILE, PLAYERS, AMBIENT
}

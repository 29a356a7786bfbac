// Stand-in for Minecraft's SoundEvent (not served here): plain replacement written from this mod's callers.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound by its id; what it sounds like is the client's business (dropped here). */
public class SoundEvent {
	private final ResourceLocation location;

	private SoundEvent(ResourceLocation location) {
		this.location = location;
	}

	// createVariableRangeEvent
	public static SoundEvent m_262824_(ResourceLocation location) {
		return new SoundEvent(location);
	}

	// getLocation
	public ResourceLocation m_11660_() {
		return location;
	}

	@Override
	public String toString() {
		return "SoundEvent[" + location + "]";
	}
}

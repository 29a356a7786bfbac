// Stand-in for Minecraft's SoundInstance (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** A sound to play: what, where, how loud and how it falls off. */
public interface SoundInstance {
	ResourceLocation m_7904_();

	/** Looks the sound event up and picks the sound this instance plays. */
	WeighedSoundEvents m_6775_(SoundManager soundManager);

	Sound m_5891_();

	SoundSource m_8070_();

	boolean m_7775_();

	boolean m_7796_();

	int m_7766_();

	float m_7769_();

	float m_7783_();

	double m_7772_();

	double m_7780_();

	double m_7778_();

	Attenuation m_7438_();

	/** Whether the sound may start at zero volume. */
	default boolean m_7784_() {
		return false;
	}

	/** Whether the sound may start at all. */
	default boolean m_7767_() {
		return true;
	}

	enum Attenuation {
		NONE,
		LINEAR
	}
}

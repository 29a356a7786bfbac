// Stand-in for Minecraft's AbstractSoundInstance (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound instance whose settings live in fields that subclasses set. */
public abstract class AbstractSoundInstance implements SoundInstance {
	private final ResourceLocation location;
	private final SoundSource source;
	private final RandomSource random;
	private Sound sound;
	protected float f_119573_ = 1.0F;
	protected float f_119574_ = 1.0F;
	protected double f_119575_;
	protected double f_119576_;
	protected double f_119577_;
	protected boolean f_119578_;
	protected int f_119579_;
	protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
	protected boolean f_119582_;

	protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
		this.location = event.m_11660_();
		this.source = source;
		this.random = random;
	}

	@Override
	public ResourceLocation m_7904_() {
		return location;
	}

	@Override
	public WeighedSoundEvents m_6775_(SoundManager soundManager) {
		WeighedSoundEvents events = soundManager.m_120384_(location);
		// A missing event leaves the sound null here, whereas the game's class stores an empty
		// placeholder sound instead.
		sound = events == null ? null : events.m_213718_(random);
		return events;
	}

	@Override
	public Sound m_5891_() {
		return sound;
	}

	@Override
	public SoundSource m_8070_() {
		return source;
	}

	@Override
	public boolean m_7775_() {
		return f_119578_;
	}

	@Override
	public boolean m_7796_() {
		return f_119582_;
	}

	@Override
	public int m_7766_() {
		return f_119579_;
	}

	@Override
	public float m_7769_() {
		// Unlike the game's class, volume and pitch are returned as set and are not scaled by the
		// chosen sound's own sampled values.
		return f_119573_;
	}

	@Override
	public float m_7783_() {
		return f_119574_;
	}

	@Override
	public double m_7772_() {
		return f_119575_;
	}

	@Override
	public double m_7780_() {
		return f_119576_;
	}

	@Override
	public double m_7778_() {
		return f_119577_;
	}

	@Override
	public SoundInstance.Attenuation m_7438_() {
		return f_119580_;
	}
}

// Stand-in for Minecraft's RandomSource (not served here): plain replacement written from this mod's callers.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
	private final Random random;

	private RandomSource(Random random) {
		this.random = random;
	}

	// create(), seeded from the clock
	public static RandomSource m_216327_() {
		return new RandomSource(new Random());
	}

	// create(seed)
	public static RandomSource m_216335_(long seed) {
		return new RandomSource(new Random(seed));
	}

	public boolean m_188499_() {
		return random.nextBoolean();
	}

	public double m_188500_() {
		return random.nextDouble();
	}

	public float m_188501_() {
		return random.nextFloat();
	}

	public int m_188503_(int bound) {
		return random.nextInt(bound);
	}

	public long m_188505_() {
		return random.nextLong();
	}
}

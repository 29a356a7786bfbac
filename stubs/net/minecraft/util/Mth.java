// Stand-in for Minecraft's Mth (not served here): plain replacement written from this mod's callers.
package net.minecraft.util;

public class Mth {
	/**
	 * Exact Math.sin here, unlike Minecraft's Mth, which reads a precomputed sine table, so
	 * results can differ slightly.
	 */
	public static float m_14031_(float radians) {
		return (float) Math.sin(radians);
	}

	/**
	 * Exact Math.cos, where Minecraft uses the same sine table.
	 */
	public static float m_14089_(float radians) {
		return (float) Math.cos(radians);
	}

	public static float m_14116_(float value) {
		return (float) Math.sqrt(value);
	}

	public static int m_14107_(double value) {
		return (int) Math.floor(value);
	}

	public static int m_14165_(double value) {
		return (int) Math.ceil(value);
	}

	public static int m_14045_(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	public static float m_14036_(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	public static double m_14008_(double value, double min, double max) {
		return value < min ? min : Math.min(value, max);
	}

	public static double m_14136_(double y, double x) {
		return Math.atan2(y, x);
	}

	// wrapDegrees into [-180, 180)
	public static float m_14177_(float degrees) {
		float wrapped = degrees % 360.0F;
		if (wrapped >= 180.0F)
			wrapped -= 360.0F;
		if (wrapped < -180.0F)
			wrapped += 360.0F;
		return wrapped;
	}

	public static float m_14179_(float delta, float start, float end) {
		return start + delta * (end - start);
	}

	public static double m_14139_(double delta, double start, double end) {
		return start + delta * (end - start);
	}

	// lerpInt
	public static int m_269140_(float delta, int start, int end) {
		return start + m_14143_(delta * (end - start));
	}

	public static int m_14143_(float value) {
		return (int) Math.floor(value);
	}
}

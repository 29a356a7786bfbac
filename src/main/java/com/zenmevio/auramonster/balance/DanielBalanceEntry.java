/*
 * Holds one tunable setting, which is either a number with a default, bounds and a step, or a text
 * value flagged by text.
 */
package com.zenmevio.auramonster.balance;

public record DanielBalanceEntry(String key, String category, String label, double value, double defaultValue,
		double min, double max, double step, String textValue, String defaultTextValue, boolean text) {
	/**
	 * Builds a numeric entry whose text fields are empty and whose text flag is false.
	 */
	public DanielBalanceEntry(String key, String category, String label, double value, double defaultValue,
			double min, double max, double step) {
		this(key, category, label, value, defaultValue, min, max, step, "", "", false);
	}

	/**
	 * Builds a text entry whose default equals its starting value and whose numeric fields are all
	 * zero.
	 */
	public static DanielBalanceEntry text(String key, String category, String label, String value) {
		return new DanielBalanceEntry(key, category, label, 0, 0, 0, 0, 0, value, value, true);
	}
}

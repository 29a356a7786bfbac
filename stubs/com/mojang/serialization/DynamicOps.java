// Stand-in for DataFixerUpper's DynamicOps (not served here): plain replacement written from this mod's callers.
package com.mojang.serialization;

/** Reads a serialized form T; only the reads that decoding needs. */
public interface DynamicOps<T> {
	/** The value stored under key in a map-like input. */
	DataResult<T> get(T input, String key);
}

// Stand-in for DataFixerUpper's Codec (not served here): plain replacement written from this mod's callers.
package com.mojang.serialization;

/** Decodes a value of type A from any serialized form that a DynamicOps reads. */
public interface Codec<A> {
	<T> DataResult<A> parse(DynamicOps<T> ops, T input);

	default MapCodec<A> fieldOf(String name) {
		return new MapCodec<>(name, this);
	}
}

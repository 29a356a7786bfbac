// Stand-in for DataFixerUpper's MapCodec (not served here): plain replacement written from this mod's callers.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** A codec for one named field of a map-like input. */
public final class MapCodec<A> {
	private final String name;
	private final Codec<A> codec;

	MapCodec(String name, Codec<A> codec) {
		this.name = name;
		this.codec = codec;
	}

	public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
		return ops.get(input, name).flatMap(value -> codec.parse(ops, value));
	}

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}
}

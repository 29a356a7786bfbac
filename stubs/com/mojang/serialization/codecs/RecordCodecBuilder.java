// Stand-in for DataFixerUpper's RecordCodecBuilder (not served here): plain replacement written from this mod's callers.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

/**
 * One piece of a record codec: decodes a value F from the record's map-like input; getter reads
 * it back from a record O.
 */
public abstract class RecordCodecBuilder<O, F> {
	private final Function<O, F> getter;

	private RecordCodecBuilder(Function<O, F> getter) {
		this.getter = getter;
	}

	public abstract <T> DataResult<F> decode(DynamicOps<T> ops, T input);

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
		return new RecordCodecBuilder<>(getter) {
			@Override
			public <T> DataResult<F> decode(DynamicOps<T> ops, T input) {
				return field.decode(ops, input);
			}
		};
	}

	/** The whole record: the fields decoded in order, then combined by the constructor. */
	static <O, F, R> RecordCodecBuilder<O, R> combine(RecordCodecBuilder<O, F> part, Function<F, R> constructor) {
		return new RecordCodecBuilder<>(null) {
			@Override
			public <T> DataResult<R> decode(DynamicOps<T> ops, T input) {
				return part.decode(ops, input).map(constructor);
			}
		};
	}

	public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
		RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
		return new Codec<>() {
			@Override
			public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
				return record.decode(ops, input);
			}
		};
	}

	/** Type marker for the record builders of O. */
	public static final class Mu<O> {
		private Mu() {
		}
	}

	public static final class Instance<O> {
		private Instance() {
		}

		public <T1> Products.P1<Mu<O>, T1> group(RecordCodecBuilder<O, T1> t1) {
			return new Products.P1<>(t1);
		}

		public <T1, R> RecordCodecBuilder<O, R> apply1(RecordCodecBuilder<O, T1> t1, Function<T1, R> constructor) {
			return combine(t1, constructor);
		}
	}
}

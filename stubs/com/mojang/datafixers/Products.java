// Stand-in for DataFixerUpper's Products (not served here): plain replacement written from this mod's callers.
package com.mojang.datafixers;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** The fields grouped by RecordCodecBuilder.Instance.group, waiting for the record's constructor. */
public final class Products {
	private Products() {
	}

	public static final class P1<F, T1> {
		private final RecordCodecBuilder<?, T1> t1;

		public P1(RecordCodecBuilder<?, T1> t1) {
			this.t1 = t1;
		}

		@SuppressWarnings("unchecked")
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> constructor) {
			return instance.apply1((RecordCodecBuilder<O, T1>) t1, constructor);
		}
	}
}

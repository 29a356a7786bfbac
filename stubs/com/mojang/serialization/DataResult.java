// Stand-in for DataFixerUpper's DataResult (not served here): plain replacement written from this mod's callers.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a decoded value or an error message. */
public final class DataResult<R> {
	private final R value;
	private final String error;

	private DataResult(R value, String error) {
		this.value = value;
		this.error = error;
	}

	public static <R> DataResult<R> success(R value) {
		return new DataResult<>(value, null);
	}

	public static <R> DataResult<R> error(Supplier<String> message) {
		return new DataResult<>(null, message.get());
	}

	public Optional<R> result() {
		return error == null ? Optional.ofNullable(value) : Optional.empty();
	}

	public Optional<String> errorMessage() {
		return Optional.ofNullable(error);
	}

	public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
		return error == null ? success(function.apply(value)) : new DataResult<>(null, error);
	}

	public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> function) {
		return error == null ? function.apply(value) : new DataResult<>(null, error);
	}

	public Optional<R> resultOrPartial(Consumer<String> onError) {
		if (error != null)
			onError.accept(error);
		return result();
	}

	/** There are no partial results here, so allowPartial changes nothing. */
	public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
		if (error == null)
			return value;
		onError.accept(error);
		throw new RuntimeException(error);
	}

	@Override
	public String toString() {
		return error == null ? "DataResult[" + value + "]" : "DataResult.Error[" + error + "]";
	}
}

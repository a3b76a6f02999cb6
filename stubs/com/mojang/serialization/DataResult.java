// Stand-in for Mojang's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Errors hold no partial value here; Mojang's DataResult lets an error keep one, which map and
 * flatMap carry along.
 */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return error == null ? Optional.of(value) : Optional.empty(); }
    public boolean isError() { return error != null; }
    public Optional<String> errorMessage() { return error == null ? Optional.empty() : Optional.of(error.get()); }
    public <U> DataResult<U> map(Function<? super R, ? extends U> function) { return error == null ? success(function.apply(value)) : error(error); }
    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> function) { return error == null ? function.apply(value) : error(error); }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return value;
    }
}

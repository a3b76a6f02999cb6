// Stand-in for Mojang's Codec: reads a value from a data tree and writes it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

import com.mojang.datafixers.util.Pair;

public interface Codec<A> {
    Codec<String> STRING = of(DynamicOps::createString, DynamicOps::getStringValue);
    Codec<IntStream> INT_STREAM = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(IntStream input, DynamicOps<T> ops) {
            List<T> values = new ArrayList<>();
            input.forEach(value -> values.add(ops.createNumeric(value)));
            return DataResult.success(ops.createList(values));
        }

        @Override
        public <T> DataResult<IntStream> parse(DynamicOps<T> ops, T input) {
            return ops.getList(input).flatMap(values -> {
                int[] ints = new int[values.size()];
                for (int i = 0; i < ints.length; i++) {
                    DataResult<Number> number = ops.getNumberValue(values.get(i));
                    if (number.isError()) return DataResult.error(() -> number.errorMessage().orElseThrow());
                    ints[i] = number.getOrThrow().intValue();
                }
                return DataResult.success(IntStream.of(ints));
            });
        }
    };

    <T> DataResult<T> encode(A input, DynamicOps<T> ops);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /**
     * encodeStart just calls encode here; in Mojang's Codec, encode also takes a prefix, and
     * encodeStart passes the ops' empty value as that prefix.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops); }

    private static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops) { return DataResult.success(encoder.encode(ops, input)); }
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decoder.decode(ops, input); }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return comapFlatMap(value -> DataResult.success(to.apply(value)), from);
    }

    default <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<? extends B>> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(B input, DynamicOps<T> ops) { return self.encode(from.apply(input), ops); }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) { return self.parse(ops, input).flatMap(value -> (DataResult<B>) to.apply(value)); }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name) ? self.parse(ops, input.get(name)) : DataResult.error(() -> "No key " + name);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encode(input, ops).map(value -> {
                    prefix.put(name, value);
                    return prefix;
                });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name) ? self.parse(ops, input.get(name)).map(Optional::of) : DataResult.success(Optional.empty());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (input.isEmpty()) return DataResult.success(prefix);
                return self.encode(input.get(), ops).map(value -> {
                    prefix.put(name, value);
                    return prefix;
                });
            }
        };
    }

    /** Both values are read from, and written into, the same map. */
    static <F, S> Codec<Pair<F, S>> pair(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Pair<F, S> input, DynamicOps<T> ops) {
                return first.encode(input.getFirst(), ops).flatMap(a -> second.encode(input.getSecond(), ops).flatMap(b ->
                        ops.getMap(a).flatMap(left -> ops.getMap(b).map(right -> {
                            Map<String, T> merged = new LinkedHashMap<>(left);
                            merged.putAll(right);
                            return ops.createMap(merged);
                        }))));
            }

            @Override
            public <T> DataResult<Pair<F, S>> parse(DynamicOps<T> ops, T input) {
                return first.parse(ops, input).flatMap(a -> second.parse(ops, input).map(b -> Pair.of(a, b)));
            }
        };
    }

    interface Encoder<A> { <T> T encode(DynamicOps<T> ops, A value); }

    interface Decoder<A> { <T> DataResult<A> decode(DynamicOps<T> ops, T input); }
}

// Stand-in for Forge's LazyOptional: a capability value that may be absent.
package net.minecraftforge.common.util;

import java.util.function.Consumer;

public class LazyOptional<T> {
    private static final LazyOptional<Object> EMPTY = new LazyOptional<>(null);
    private final T value;

    private LazyOptional(T value) { this.value = value; }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    /**
     * Takes a value; Forge's of takes a NonNullSupplier, called lazily.
     */
    public static <T> LazyOptional<T> of(T value) { return new LazyOptional<>(value); }

    public java.util.Optional<T> resolve() { return java.util.Optional.ofNullable(value); }

    public void ifPresent(Consumer<? super T> consumer) { if (value != null) consumer.accept(value); }
}

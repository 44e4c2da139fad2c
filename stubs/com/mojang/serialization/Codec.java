// Stand-in for DataFixerUpper's Codec: a typed marker only (nothing here encodes with codecs).
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = new Codec<>() { };

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new Codec<>() { };
    }
}

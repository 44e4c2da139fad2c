/*
 * Pairs a write function and a read function for one payload type over a buffer. of turns two
 * lambdas into a codec, and the encoder and decoder must agree on field order.
 */
package fr.evbeno.rebox.network;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** Ecrit et relit un payload sur un buffer. */
public interface PacketCodec<B, T> {

    void encode(B buf, T value);

    T decode(B buf);

    static <B, T> PacketCodec<B, T> of(BiConsumer<B, T> encoder, Function<B, T> decoder) {
        return new PacketCodec<>() {
            @Override
            public void encode(B buf, T value) {
                encoder.accept(buf, value);
            }

            @Override
            public T decode(B buf) {
                return decoder.apply(buf);
            }
        };
    }
}

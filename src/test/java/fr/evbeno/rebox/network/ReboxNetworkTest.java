package fr.evbeno.rebox.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class ReboxNetworkTest {
    @Test
    void payloadsEncodeWithTheirTypeIdAndDecodeBack() {
        ReboxNetwork.register();
        FriendlyByteBuf buf = ReboxNetwork.encode(new RollDoneC2S(1234567890123L));
        assertEquals(RollDoneC2S.TYPE.id(), buf.m_130281_());
        assertEquals(1234567890123L, RollDoneC2S.STREAM_CODEC.decode(buf).openingId());
        // The inventory button's payload is declared, so it encodes instead of throwing.
        assertEquals(OpenPreviewC2S.TYPE.id(), ReboxNetwork.encode(new OpenPreviewC2S()).m_130281_());
    }
}

package fr.evbeno.rebox.network;

import net.minecraft.resources.ResourceLocation;

/**
 * A Rebox packet payload. Each concrete S2C/C2S type implements this interface;
 * {@link #type()} identifies it on the wire. Payloads are declared with their
 * codec and handler in {@link ReboxNetwork#register}.
 */
public interface ReboxPayload {

    /**
     * This must return the same Type the payload was declared with, because codec and handler are
     * both chosen by its id.
     */
    Type<? extends ReboxPayload> type();

    /** The registered packet id, carried by each payload's static field. */
    record Type<T extends ReboxPayload>(ResourceLocation id) {
    }
}

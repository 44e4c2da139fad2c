/*
 * Particle options carrying a particle type, a colour, a size and a lifetime. They have three
 * forms: the command text "colour size life", a Codec built on that same text, and a buffer form
 * of int, float, then an int written by m_130130_. The type is never part of the text, so codec
 * and the deserializer take it as a parameter.
 */
package fr.evbeno.rebox.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/** Options d'une particule de skin : sa forme (le type), sa teinte 0xRRGGBB, sa taille et sa duree. */
public final class SkinTintOptions implements ParticleOptions {

    private final ParticleType<SkinTintOptions> type;
    private final int colour;
    private final float size;
    private final int life;

    private SkinTintOptions(ParticleType<SkinTintOptions> type, int colour, float size, int life) {
        this.type = type;
        this.colour = colour;
        this.size = size;
        this.life = life;
    }

    public static SkinTintOptions of(ParticleType<SkinTintOptions> type, int colour, float size, int life) {
        return new SkinTintOptions(type, colour, size, life);
    }

    /** Read from and written as the command text "colour size life". */
    public static Codec<SkinTintOptions> codec(ParticleType<SkinTintOptions> type) {
        // Decodes by parsing the string with read and encodes with the same text form. Colour
        // 16711680, size 0.5 and life 20 round-trip through "16711680 0.5 20".
        return Codec.STRING.xmap(text -> read(type, new StringReader(text)), SkinTintOptions::m_5942_);
    }

    @SuppressWarnings("deprecation")
    public static final ParticleOptions.Deserializer<SkinTintOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public SkinTintOptions m_5739_(ParticleType<SkinTintOptions> type, StringReader reader) throws CommandSyntaxException {
            return read(type, reader);
        }

        @Override
        public SkinTintOptions m_6507_(ParticleType<SkinTintOptions> type, FriendlyByteBuf buf) {
            // Fields are read in the order m_7711_ writes them: colour, size, life.
            return of(type, buf.readInt(), buf.readFloat(), buf.m_130242_());
        }
    };

    /** "colour size life", as the command gives it after the particle id. */
    private static SkinTintOptions read(ParticleType<SkinTintOptions> type, StringReader reader) {
        // The colour is parsed as a decimal int. A word that is not a number throws
        // NumberFormatException from the parse call.
        int colour = Integer.parseInt(word(reader));
        float size = Float.parseFloat(word(reader));
        return of(type, colour, size, Integer.parseInt(word(reader)));
    }

    private static String word(StringReader reader) {
        // Skips at most one space before each word, which lets the first word follow the space
        // after the particle id.
        if (reader.canRead() && reader.peek() == ' ') reader.skip();
        return reader.readUnquotedString();
    }

    @Override
    public ParticleType<SkinTintOptions> m_6012_() {
        return type;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeInt(colour);
        buf.writeFloat(size);
        buf.m_130130_(life);
    }

    @Override
    public String m_5942_() {
        // Uses Java's default number-to-text conversion, e.g. 0.5f prints as "0.5", which
        // parseFloat reads back.
        return colour + " " + size + " " + life;
    }

    public int colour() {
        return colour;
    }

    public float size() {
        return size;
    }

    public int life() {
        return life;
    }
}

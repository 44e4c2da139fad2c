// Stand-in for Minecraft's FormattedCharSequence: text as code points with their styles.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds each code point to the sink until it returns false; true when all were fed. */
    boolean m_13731_(FormattedCharSink sink);
}

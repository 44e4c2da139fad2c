// Stand-in for Minecraft's FormattedText: text made of styled pieces.
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

@FunctionalInterface
public interface FormattedText {
    /** Host-facing: feeds each piece of text with its resolved style, parents' style applied. */
    void visit(BiConsumer<String, Style> out, Style parent);

    /** The plain text of the whole tree. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((text, style) -> sb.append(text), Style.f_131099_);
        return sb.toString();
    }

    static FormattedText m_130775_(String text) {
        return (out, parent) -> out.accept(text, parent);
    }

    static FormattedText m_130773_(FormattedText... parts) {
        return (out, parent) -> {
            for (FormattedText p : parts) p.visit(out, parent);
        };
    }
}

package fr.evbeno.rebox.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Texte a codes legacy ({@code &} ou {@code §}) vers un composant : couleurs 0-9 a-f,
 * formats k-o, reset r.
 */
public final class LegacyText {

    private LegacyText() {
    }

    public static MutableComponent parse(String legacy) {
        MutableComponent out = Component.m_237119_();
        append(out, legacy, Style.f_131099_);
        return out;
    }

    /**
     * Appends {@code legacy} to {@code out} as styled parts, starting from {@code style}, and
     * returns the style in force at the end (DaText carries it across its markers).
     */
    static Style append(MutableComponent out, String legacy, Style style) {
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < legacy.length(); i++) {
            char c = legacy.charAt(i);
            ChatFormatting f = (c == '&' || c == '§') && i + 1 < legacy.length()
                    ? ChatFormatting.m_126645_(Character.toLowerCase(legacy.charAt(i + 1))) : null;
            // An unknown code ("&z", "& ") stays as text.
            if (f == null) {
                run.append(c);
                continue;
            }
            flush(out, run, style);
            // A colour clears the formats, r clears everything, as in the game's legacy chat.
            style = style.m_131164_(f);
            i++;
        }
        flush(out, run, style);
        return style;
    }

    private static void flush(MutableComponent out, StringBuilder run, Style style) {
        if (run.length() == 0) return;
        out.m_7220_(Component.m_237113_(run.toString()).m_130948_(style));
        run.setLength(0);
    }
}

// Stand-in for Minecraft Font: only the members this mod calls. Fixed 6 px advance, 9 px lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    private static final int ADVANCE = 6;
    public final int f_92710_ = 9;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** Text without its § formatting codes. */
    static String plain(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '§') i++;
            else b.append(s.charAt(i));
        }
        return b.toString();
    }

    static String plain(FormattedCharSequence seq) {
        StringBuilder b = new StringBuilder();
        seq.m_13731_((index, style, codePoint) -> {
            b.appendCodePoint(codePoint);
            return true;
        });
        return plain(b.toString());
    }

    public int m_92895_(String s) {
        String p = plain(s);
        // Every code point is 6 px wide here, while the game measures each glyph's own advance, so
        // narrow and wide letters take the same room.
        return p.codePointCount(0, p.length()) * ADVANCE;
    }

    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); }

    public int m_92724_(FormattedCharSequence seq) { return m_92895_(plain(seq)); }

    public FormattedText m_92854_(FormattedText text, int maxWidth) {
        return FormattedText.m_130775_(cut(text.getString(), maxWidth));
    }

    /** Word-wrapped lines no wider than maxWidth (a longer word is broken). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (m_92895_(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) out.add(sequence(line));
                line = word;
                while (m_92895_(line) > maxWidth) {
                    String head = cut(line, maxWidth);
                    if (head.isEmpty()) head = line.substring(0, 1);
                    out.add(sequence(head));
                    line = line.substring(head.length());
                }
            }
            out.add(sequence(line));
        }
        return out;
    }

    /**
     * Draws nothing and returns 0, where the game's drawInBatch returns the x at which the text
     * ends.
     */
    public int m_271703_(String text, float x, float y, int colour, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return 0;
    }

    public int m_272077_(Component text, float x, float y, int colour, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return 0;
    }

    private static FormattedCharSequence sequence(String s) {
        return Language.m_128107_().m_5536_(FormattedText.m_130775_(s));
    }

    /** Longest prefix of s (formatting codes kept) that fits in maxWidth. */
    private String cut(String s, int maxWidth) {
        int w = 0, i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == '§') { i += 2; continue; }
            if (w + ADVANCE > maxWidth) break;
            w += ADVANCE;
            i += Character.charCount(s.codePointAt(i));
        }
        return s.substring(0, Math.min(i, s.length()));
    }
}

// Stand-in for Minecraft's Language: only the members this mod calls (no translations are loaded).
package net.minecraft.locale;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static final Language INSTANCE = new Language();

    public static Language m_128107_() {
        return INSTANCE;
    }

    /** The text as a sequence of styled code points, left to right. */
    public FormattedCharSequence m_5536_(FormattedText text) {
        List<Integer> points = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((s, style) -> s.codePoints().forEach(cp -> {
            points.add(cp);
            styles.add(style);
        }), Style.f_131099_);
        return sink -> {
            for (int i = 0; i < points.size(); i++) if (!sink.m_6411_(i, styles.get(i), points.get(i))) return false;
            return true;
        };
    }
}

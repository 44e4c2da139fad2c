// Stand-in for Minecraft's Language: only the members this mod calls, and the translations the host loads.
package net.minecraft.locale;

import com.google.gson.Gson;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    public static Language m_128107_() {
        return INSTANCE;
    }

    /** Host-facing: adds the entries of a language file (a JSON object of key to text). */
    @SuppressWarnings("unchecked")
    public void load(InputStream in) {
        entries.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
    }

    /** The translation of a key; a vanilla item or block without one reads as its id in words. */
    public String get(String key) {
        String t = entries.get(key);
        if (t != null || !key.matches("(item|block)\\.minecraft\\.[a-z_]+")) return t == null ? key : t;
        StringBuilder out = new StringBuilder();
        for (String w : key.substring(key.lastIndexOf('.') + 1).split("_"))
            out.append(out.length() == 0 ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return out.toString();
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

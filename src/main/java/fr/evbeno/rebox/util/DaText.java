package fr.evbeno.rebox.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Les textes du mod : codes legacy, plus les marqueurs {@code {/commande}} (clic : la lance)
 * et {@code {?/commande}} (clic : la propose dans le chat).
 */
public final class DaText {

    /** Mise en avant ({@code &e}). */
    public static final Style KEY = Style.f_131099_.m_131164_(ChatFormatting.YELLOW);
    /** Corps de texte ({@code &7}). */
    public static final Style BODY = Style.f_131099_.m_131164_(ChatFormatting.GRAY);

    private static final Pattern MARKER = Pattern.compile("\\{(\\??)(/[^}]*)}");

    private DaText() {
    }

    /** Une ligne de chat ou de barre d'action. */
    public static MutableComponent info(String legacy) {
        return parse(Component.m_237119_(), legacy);
    }

    /** Une ligne secondaire (aide, lore) : le texte sans code est en BODY. */
    public static MutableComponent body(String legacy) {
        return parse(Component.m_237119_().m_130948_(BODY), legacy);
    }

    public static MutableComponent key(String text) {
        return Component.m_237113_(text).m_130948_(KEY);
    }

    public static MutableComponent key(Component text) {
        return text.m_6881_().m_130948_(KEY);
    }

    public static MutableComponent plain(String text) {
        return Component.m_237113_(text).m_130948_(BODY);
    }

    private static MutableComponent parse(MutableComponent out, String legacy) {
        Matcher m = MARKER.matcher(legacy);
        Style style = Style.f_131099_;
        int at = 0;
        while (m.find()) {
            style = LegacyText.append(out, legacy.substring(at, m.start()), style);
            String command = m.group(2);
            ClickEvent.Action action = m.group(1).isEmpty()
                    ? ClickEvent.Action.RUN_COMMAND : ClickEvent.Action.SUGGEST_COMMAND;
            // The command shows in KEY; the text after the marker keeps the style before it.
            out.m_7220_(Component.m_237113_(command)
                    .m_130948_(KEY.m_131142_(new ClickEvent(action, command))));
            at = m.end();
        }
        LegacyText.append(out, legacy.substring(at), style);
        return out;
    }
}

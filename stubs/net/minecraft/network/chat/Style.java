// Stand-in for Minecraft's Style: colour, the bold/italic/underline/strike/obfuscated flags (null = inherit), click event.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style f_131099_ = new Style(null, new Boolean[5], null);
    private static final int BOLD = 0, ITALIC = 1, UNDERLINED = 2, STRIKETHROUGH = 3, OBFUSCATED = 4;
    private final TextColor color;
    private final Boolean[] flags;
    private final ClickEvent clickEvent;

    private Style(TextColor color, Boolean[] flags, ClickEvent clickEvent) {
        this.color = color;
        this.flags = flags;
        this.clickEvent = clickEvent;
    }

    private Style with(int flag, Boolean value) {
        Boolean[] f = flags.clone();
        f[flag] = value;
        return new Style(color, f, clickEvent);
    }

    public Style m_131148_(TextColor c) { return new Style(c, flags, clickEvent); }
    public Style m_131136_(Boolean b) { return with(BOLD, b); }
    public Style m_131155_(Boolean b) { return with(ITALIC, b); }
    public Style m_131142_(ClickEvent e) { return new Style(color, flags, e); }

    /** A legacy code on top, as '§' codes work: a colour also clears the flags, RESET clears all. */
    public Style m_131164_(ChatFormatting f) {
        return f.m_126664_() ? new Style(TextColor.m_131266_(f.m_126665_()), new Boolean[5], clickEvent) : applyFormat(f);
    }

    /** Host-facing: a format on top (a colour replaces only the colour, RESET clears all). */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case RESET -> f_131099_;
            case BOLD -> with(BOLD, true);
            case ITALIC -> with(ITALIC, true);
            case UNDERLINE -> with(UNDERLINED, true);
            case STRIKETHROUGH -> with(STRIKETHROUGH, true);
            case OBFUSCATED -> with(OBFUSCATED, true);
            default -> m_131148_(TextColor.m_131266_(f.m_126665_()));
        };
    }

    /** Host-facing: this style with the unset parts taken from {@code parent}. */
    public Style applyTo(Style parent) {
        Boolean[] f = flags.clone();
        for (int i = 0; i < f.length; i++) if (f[i] == null) f[i] = parent.flags[i];
        return new Style(color != null ? color : parent.color, f, clickEvent != null ? clickEvent : parent.clickEvent);
    }

    /** Host-facing accessors. */
    public TextColor getColor() { return color; }
    public ClickEvent getClickEvent() { return clickEvent; }

    /** The flags as set (null = inherit), in the order of {@link #FLAG_NAMES}; for the JSON form. */
    Boolean[] flags() { return flags; }

    static final String[] FLAG_NAMES = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

    Style withFlags(Boolean[] f) { return new Style(color, f, clickEvent); }
}

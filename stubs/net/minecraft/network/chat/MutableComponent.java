// Stand-in for Minecraft's MutableComponent: a text (literal or translation key), a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private Style style = Style.f_131099_;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130948_(Style s) {
        // Merges s over the current style, keeping the parts s leaves unset; the game's setStyle
        // replaces the style whole.
        style = s.applyTo(style);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting f) {
        style = style.applyFormat(f);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... fs) {
        for (ChatFormatting f : fs) style = style.applyFormat(f);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text, translatable);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    /** Host-facing: the style, the translation key or literal text, the siblings. */
    public Style getStyle() { return style; }
    public boolean isTranslatable() { return translatable; }
    public String text() { return text; }
    public List<Component> siblings() { return siblings; }

    @Override
    public void visit(BiConsumer<String, Style> out, Style parent) {
        Style s = style.applyTo(parent);
        String shown = translatable ? net.minecraft.locale.Language.m_128107_().get(text) : text;
        if (!shown.isEmpty()) out.accept(shown, s);
        for (Component c : siblings) c.visit(out, s);
    }

    @Override
    public String toString() {
        // Plain text here; the game's toString prints a debug form with contents, style and
        // siblings.
        return getString();
    }
}

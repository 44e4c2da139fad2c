// Stand-in for Minecraft's Component: only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Locale;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    /** Reads as its translation where the host loaded one, else as its key. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    MutableComponent m_6881_();

    default FormattedCharSequence m_7532_() {
        return Language.m_128107_().m_5536_(this);
    }

    /** The game's JSON text form: text/translate, colour, flags, clickEvent, extra. */
    class Serializer {
        public static String m_130703_(Component c) {
            return json(c).toString();
        }

        public static MutableComponent m_130701_(String json) {
            return read(JsonParser.parseString(json));
        }

        private static JsonObject json(Component c) {
            JsonObject o = new JsonObject();
            if (!(c instanceof MutableComponent m)) {
                o.addProperty("text", c.getString());
                return o;
            }
            o.addProperty(m.isTranslatable() ? "translate" : "text", m.text());
            Style s = m.getStyle();
            // Colours go out as #RRGGBB; the game writes a colour set from a named format by its
            // name, like red.
            if (s.getColor() != null) o.addProperty("color", s.getColor().toString());
            for (int i = 0; i < Style.FLAG_NAMES.length; i++) {
                if (s.flags()[i] != null) o.addProperty(Style.FLAG_NAMES[i], s.flags()[i]);
            }
            if (s.getClickEvent() != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", s.getClickEvent().getAction().name().toLowerCase(Locale.ROOT));
                click.addProperty("value", s.getClickEvent().getValue());
                o.add("clickEvent", click);
            }
            if (!m.siblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                m.siblings().forEach(x -> extra.add(json(x)));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement x : e.getAsJsonArray()) {
                    if (first == null) first = read(x);
                    else first.m_7220_(read(x));
                }
                // An empty array gives an empty text here; the game throws JsonParseException.
                return first == null ? m_237119_() : first;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c = o.has("translate") ? m_237115_(o.get("translate").getAsString())
                    : m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            Style s = Style.f_131099_;
            if (o.has("color")) {
                String col = o.get("color").getAsString();
                // An unknown colour name throws here; the game's parser leaves the colour unset.
                ChatFormatting named = col.startsWith("#") ? null : ChatFormatting.valueOf(col.toUpperCase(Locale.ROOT));
                s = s.m_131148_(TextColor.m_131266_(named != null ? named.m_126665_() : Integer.parseInt(col.substring(1), 16)));
            }
            Boolean[] flags = new Boolean[Style.FLAG_NAMES.length];
            for (int i = 0; i < flags.length; i++) {
                if (o.has(Style.FLAG_NAMES[i])) flags[i] = o.get(Style.FLAG_NAMES[i]).getAsBoolean();
            }
            s = s.withFlags(flags);
            if (o.has("clickEvent")) {
                JsonObject click = o.getAsJsonObject("clickEvent");
                // Other actions such as open_url are not in this stub's enum and throw; the game
                // reads them.
                s = s.m_131142_(new ClickEvent(ClickEvent.Action.valueOf(click.get("action").getAsString().toUpperCase(Locale.ROOT)),
                        click.get("value").getAsString()));
            }
            c.m_130948_(s);
            if (o.has("extra")) o.getAsJsonArray("extra").forEach(x -> c.m_7220_(read(x)));
            return c;
        }
    }
}

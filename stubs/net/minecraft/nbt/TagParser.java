// Stand-in for Minecraft's TagParser: reads the SNBT that the tags' toString() writes.
package net.minecraft.nbt;

import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern TYPED_INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bBsSlL]");
    /**
     * An unsuffixed decimal needs no dot here, so 012 or 1e5 reads as a double; the game reads
     * those as strings.
     */
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:[eE][-+]?[0-9]+)?[fFdD]?");
    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    public static CompoundTag m_129359_(String text) {
        TagParser p = new TagParser(text);
        Tag t = p.value();
        p.skip();
        // Fails with an unchecked IllegalArgumentException; the game's parseTag throws the checked
        // CommandSyntaxException.
        if (!(t instanceof CompoundTag c) || p.pos < text.length()) throw p.error("Expected a single compound");
        return c;
    }

    private IllegalArgumentException error(String msg) {
        return new IllegalArgumentException(msg + " at position " + pos + ": " + s);
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private boolean eat(char c) {
        skip();
        if (pos < s.length() && s.charAt(pos) == c) { pos++; return true; }
        return false;
    }

    private void expect(char c) {
        if (!eat(c)) throw error("Expected '" + c + "'");
    }

    private Tag value() {
        skip();
        if (eat('{')) {
            CompoundTag c = new CompoundTag();
            if (eat('}')) return c;
            do {
                skip();
                String key = pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\'') ? quoted() : bare();
                if (key.isEmpty()) throw error("Expected key");
                expect(':');
                c.m_128365_(key, value());
            } while (eat(','));
            expect('}');
            return c;
        }
        if (eat('[')) {
            if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) return array();
            ListTag l = new ListTag();
            if (eat(']')) return l;
            // Mixed element types are kept; the game's parser throws on them.
            do l.add(value()); while (eat(','));
            expect(']');
            return l;
        }
        if (pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\'')) return StringTag.m_129297_(quoted());
        String tok = bare();
        if (tok.isEmpty()) throw error("Expected value");
        return typed(tok);
    }

    private Tag array() {
        char kind = s.charAt(pos);
        pos += 2;
        java.util.List<Long> vals = new java.util.ArrayList<>();
        if (!eat(']')) {
            do {
                String tok = bare();
                // Any b or l suffix is dropped whatever the array kind, and no range is checked;
                // the game throws unless each element's typed number matches the array kind, so
                // [B;1] fails there.
                if (tok.endsWith("b") || tok.endsWith("B") || tok.endsWith("l") || tok.endsWith("L")) tok = tok.substring(0, tok.length() - 1);
                vals.add(Long.parseLong(tok));
            } while (eat(','));
            expect(']');
        }
        return new ArrTag(kind == 'B' ? 7 : kind == 'I' ? 11 : 12, vals.stream().mapToLong(Long::longValue).toArray());
    }

    private Tag typed(String tok) {
        try {
            if (INT.matcher(tok).matches()) return new NumTag(3, Integer.parseInt(tok));
            if (TYPED_INT.matcher(tok).matches()) {
                String n = tok.substring(0, tok.length() - 1);
                return switch (Character.toLowerCase(tok.charAt(tok.length() - 1))) {
                    case 'b' -> new NumTag(1, Byte.parseByte(n));
                    case 's' -> new NumTag(2, Short.parseShort(n));
                    default -> new NumTag(4, Long.parseLong(n));
                };
            }
            if (DECIMAL.matcher(tok).matches()) {
                char last = Character.toLowerCase(tok.charAt(tok.length() - 1));
                if (last == 'f') return new NumTag(5, Float.parseFloat(tok.substring(0, tok.length() - 1)));
                return new NumTag(6, Double.parseDouble(last == 'd' ? tok.substring(0, tok.length() - 1) : tok));
            }
        } catch (NumberFormatException ignored) {
            // Out of range: read as a string, as the game does.
        }
        if (tok.equalsIgnoreCase("true")) return new NumTag(1, (byte) 1);
        if (tok.equalsIgnoreCase("false")) return new NumTag(1, (byte) 0);
        return StringTag.m_129297_(tok);
    }

    private String bare() {
        skip();
        int start = pos;
        while (pos < s.length() && isBare(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    private static boolean isBare(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || "_-.+".indexOf(c) >= 0;
    }

    private String quoted() {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == q) return sb.toString();
            if (c == '\\') {
                if (pos >= s.length()) break;
                c = s.charAt(pos++);
                if (c != q && c != '\\') throw error("Invalid escape");
            }
            sb.append(c);
        }
        throw error("Unclosed string");
    }
}

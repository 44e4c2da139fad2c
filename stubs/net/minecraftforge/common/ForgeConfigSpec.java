// Stand-in for Forge ForgeConfigSpec: only the members this mod calls, kept in a plain TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Keeps the values in a TOML file handled by the small parser below. The file is read only when
 * the host calls load, while Forge also reloads a config when its file changes.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String[]> sectionComments;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, String[]> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Host-facing: reads the file; a missing key or a value of the wrong type or out of range takes
     * its default, and the file is then (re)written.
     */
    public void load(Path file) throws IOException {
        Map<String, Object> raw = Files.exists(file) ? Toml.read(Files.readString(file)) : Map.of();
        boolean rewrite = false;
        for (ConfigValue<?> v : values) rewrite |= !v.accept(raw.get(String.join(".", v.path)));
        this.file = file;
        if (rewrite) save();
    }

    private void save() {
        StringBuilder sb = new StringBuilder();
        String section = null;
        for (ConfigValue<?> v : values) {
            String sec = String.join(".", v.path.subList(0, v.path.size() - 1));
            if (!sec.equals(section)) {
                section = sec;
                if (sb.length() > 0) sb.append('\n');
                comment(sb, sectionComments.get(sec), "");
                if (!sec.isEmpty()) sb.append('[').append(sec).append("]\n");
            }
            comment(sb, v.comment, "\t");
            sb.append('\t').append(v.path.get(v.path.size() - 1)).append(" = ").append(Toml.write(v.value)).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void comment(StringBuilder sb, String[] lines, String indent) {
        if (lines != null) for (String l : lines) sb.append(indent).append("#").append(l).append('\n');
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String[]> sectionComments = new HashMap<>();
        private String[] comment;

        /** Comments the next push or define. */
        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            sectionComments.put(String.join(".", path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            // Popping with nothing pushed fails here with the list's IndexOutOfBoundsException,
            // where Forge's builder checks the count first and reports the excess pop.
            path.remove(path.size() - 1);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String key, T def) {
            return new ConfigValue<>(this, key, def, o -> def.getClass().isInstance(o) ? (T) o : null);
        }

        public BooleanValue define(String key, boolean def) {
            return new BooleanValue(this, key, def);
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return new IntValue(this, key, def, min, max);
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return new DoubleValue(this, key, def, min, max);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String key, List<? extends T> def, Predicate<Object> element) {
            return new ConfigValue<List<? extends T>>(this, key, def, o -> o instanceof List<?> l && l.stream().allMatch(element) ? castList(l) : null);
        }

        @SuppressWarnings("unchecked")
        private static <T> List<? extends T> castList(List<?> l) {
            return (List<? extends T>) l;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values, sectionComments);
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String[] comment;
        private final T def;
        private final Function<Object, T> check;
        private ForgeConfigSpec spec;
        private T value;

        ConfigValue(Builder b, String key, T def, Function<Object, T> check) {
            this.path = new ArrayList<>(b.path);
            path.add(key);
            this.comment = b.comment;
            b.comment = null;
            this.def = def;
            this.check = check;
            b.values.add(this);
        }

        /** Takes the file's value, or the default when it is missing or invalid (returns false then). */
        boolean accept(Object raw) {
            T v = raw == null ? null : check.apply(raw);
            value = v != null ? v : def;
            return v != null;
        }

        private void loaded() {
            // As in Forge: a spec never loaded from its file has no values.
            if (spec == null || spec.file == null) throw new IllegalStateException("Cannot get config value before config is loaded");
        }

        public T get() {
            loaded();
            return value;
        }

        public void set(T v) {
            loaded();
            value = v;
        }

        public void save() {
            loaded();
            spec.save();
        }

        public T getDefault() {
            return def;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder b, String key, boolean def) {
            super(b, key, def, o -> o instanceof Boolean v ? v : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder b, String key, int def, int min, int max) {
            // A number out of range takes the default, here and in the double check below, while
            // Forge moves it to the nearer bound. For example, with range 1 ~ 10 a stored 15 gives
            // the default here but 10 in Forge.
            super(range(b, min, max), key, def, o -> (o instanceof Long || o instanceof Integer)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max ? ((Number) o).intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder b, String key, double def, double min, double max) {
            super(range(b, min, max), key, def, o -> o instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    /** Adds the range line to the pending comment, as the file shows it. */
    private static Builder range(Builder b, Object min, Object max) {
        List<String> lines = new ArrayList<>(b.comment == null ? List.of() : List.of(b.comment));
        lines.add("Range: " + min + " ~ " + max);
        return b.comment(lines.toArray(String[]::new));
    }

    /** The plain TOML subset the files use: [a.b] tables, key = value, strings, numbers, booleans, arrays. */
    private static final class Toml {
        private final String s;
        private int i;

        private Toml(String s) {
            this.s = s;
        }

        static Map<String, Object> read(String text) {
            Toml t = new Toml(text);
            Map<String, Object> out = new HashMap<>();
            String section = "";
            while (t.skip(true)) {
                if (text.charAt(t.i) == '[') {
                    int end = text.indexOf(']', t.i);
                    section = unquote(text.substring(t.i + 1, end)) + ".";
                    t.i = end + 1;
                } else {
                    int eq = text.indexOf('=', t.i);
                    if (eq < 0) throw new IllegalArgumentException("Bad config line at " + t.i);
                    String key = unquote(text.substring(t.i, eq));
                    t.i = eq + 1;
                    out.put(section + key, t.value());
                }
            }
            return out;
        }

        private static String unquote(String k) {
            return k.trim().replace("\"", "");
        }

        private boolean skip(boolean lines) {
            while (i < s.length()) {
                char c = s.charAt(i);
                if (c == '#') while (i < s.length() && s.charAt(i) != '\n') i++;
                else if (c == ' ' || c == '\t' || c == '\r' || (lines && c == '\n')) i++;
                else break;
            }
            return i < s.length();
        }

        private Object value() {
            skip(false);
            char q = s.charAt(i);
            if (q == '"' || q == '\'') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != q; i++) {
                    char c = s.charAt(i);
                    if (c == '\\' && q == '"') {
                        c = s.charAt(++i);
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
                    }
                    b.append(c);
                }
                i++;
                return b.toString();
            }
            if (q == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (skip(true) && s.charAt(i) != ']') {
                    list.add(value());
                    if (skip(true) && s.charAt(i) == ',') i++;
                }
                i++;
                return list;
            }
            int start = i;
            while (i < s.length() && ",]#\n".indexOf(s.charAt(i)) < 0) i++;
            String tok = s.substring(start, i).trim();
            if (tok.equals("true") || tok.equals("false")) return Boolean.valueOf(tok);
            try {
                return Long.valueOf(tok.replace("_", ""));
            } catch (NumberFormatException e) {
                try {
                    return Double.valueOf(tok);
                } catch (NumberFormatException e2) {
                    return tok;
                }
            }
        }

        static String write(Object v) {
            if (v instanceof String str)
                return '"' + str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t") + '"';
            if (v instanceof List<?> l) return l.stream().map(Toml::write).collect(Collectors.joining(", ", "[", "]"));
            return String.valueOf(v);
        }
    }
}

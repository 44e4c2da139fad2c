package fr.evbeno.rebox.util;

import java.util.Locale;

/** Nombres a la francaise. */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    /** 1500 → "1 500". */
    public static String groupThousands(long n) {
        // Locale.ROOT's "%,d" groups with commas, which are then turned into spaces: -1234567 →
        // "-1 234 567".
        return String.format(Locale.ROOT, "%,d", n).replace(',', ' ');
    }
}

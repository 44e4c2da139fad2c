// Stand-in for Minecraft's Util: only the members this mod calls.
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    public static OS m_137581_() {
        return OS.UNKNOWN;
    }

    public enum OS {
        UNKNOWN;

        /** No browser here: the link is only logged. */
        public void m_137646_(String uri) {
            org.slf4j.LoggerFactory.getLogger(Util.class).info("Open link: {}", uri);
        }
    }
}

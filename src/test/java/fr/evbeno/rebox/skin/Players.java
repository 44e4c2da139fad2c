package fr.evbeno.rebox.skin;

import fr.evbeno.rebox.Host;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Test helpers: a player online in the host, and the position a screen drew a text at. */
public final class Players {
    private Players() {
    }

    public static ServerPlayer online(String name) {
        Host.run();
        ServerPlayer p = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(name);
        if (p == null) {
            Host.run("join " + name);
            p = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(name);
        }
        return p;
    }

    /** "click x y" on the first text of the `screen` output that contains {@code text}. */
    public static String clickOn(String screen, String text) {
        Matcher m = Pattern.compile("\\((-?\\d+), (-?\\d+)\\) [^\\n]*" + Pattern.quote(text)).matcher(screen);
        if (!m.find()) throw new AssertionError("no " + text + " in\n" + screen);
        return "click " + m.group(1) + " " + m.group(2);
    }
}

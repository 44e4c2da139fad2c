package fr.evbeno.rebox.client.skin;

import fr.evbeno.rebox.client.ClientNav;
import fr.evbeno.rebox.client.screen.TitlesScreen;
import fr.evbeno.rebox.network.TitlesS2C;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Client cache for the Titles sheet — the decoded {@link TitlesS2C}
 * snapshot, written by the network handler and read by {@link TitlesScreen}.
 */
public final class ClientTitles {

    private static List<TitlesS2C.Entry> entries = List.of();
    /**
     * "" means no title is worn.
     */
    private static String worn = "";
    private static double price;

    private ClientTitles() {
    }

    /**
     * Store a fresh snapshot, then refresh the Titles screen if it is open,
     * otherwise open it.
     */
    public static void receive(TitlesS2C msg) {
        // List.copyOf throws if the message holds a null entry.
        entries = List.copyOf(msg.entries);
        worn = msg.worn;
        price = msg.price;
        Minecraft mc = Minecraft.m_91087_();
        // A snapshot doubles as an open request: it refreshes an open Titles screen or opens a new
        // one.
        if (mc.f_91080_ instanceof TitlesScreen open) {
            open.refresh();
        } else {
            ClientNav.open(new TitlesScreen());
        }
    }

    public static List<TitlesS2C.Entry> entries() {
        return entries;
    }

    /** The worn title ({@code ""} = none). */
    public static String worn() {
        return worn;
    }

    /** The title price from the last snapshot. */
    public static double price() {
        return price;
    }

    public static void clear() {
        entries = List.of();
        worn = "";
        price = 0;
    }
}

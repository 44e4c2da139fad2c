/*
 * Appends one timestamped line per Rebox event to rebox-data/audit.log under the game directory.
 * Each public method formats an event tag, a player label and a detail, then passes them to write.
 * write is synchronized, so calls within this process add whole lines one after another. A failed
 * write is only logged as a warning, and the caller carries on.
 */
package fr.evbeno.rebox.util;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxTier;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Journal des mouvements de Rebox : une ligne par evenement dans
 * {@code rebox-data/audit.log}, a relire par un admin.
 */
public final class ReboxAudit {

    /**
     * Local time to the second, with no time zone in the text.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ReboxAudit() {
    }

    public static void open(ServerPlayer player, ReboxTier tier, int count, String rewards) {
        write("OPEN", who(player), tier.id() + " x" + count + " : " + rewards);
    }

    public static void receive(ServerPlayer player, ReboxTier tier, int count, String source) {
        write("RECEIVE", who(player), tier.id() + " x" + count + " (" + source + ")");
    }

    public static void overflow(ServerPlayer player, ReboxTier tier, int count) {
        // Shares the QUEUED tag with queued; the suffix tells a full inventory from an offline
        // player.
        write("QUEUED", who(player), tier.id() + " x" + count + " (inventaire plein)");
    }

    public static void queued(String name, @Nullable UUID uuid, String tierId, int count) {
        // Without a uuid the label reads "name (uuid inconnu)".
        write("QUEUED", name + " (" + (uuid != null ? uuid : "uuid inconnu") + ")", tierId + " x" + count + " (hors ligne)");
    }

    public static void lot(ServerPlayer player, String tierId, String lotName) {
        write("LOT", who(player), tierId + " : " + lotName);
    }

    /** "3x Diamant". */
    public static String describe(ItemStack stack) {
        // The stack count, then the text of the stack's name component.
        return stack.m_41613_() + "x " + stack.m_41786_().getString();
    }

    private static String who(ServerPlayer player) {
        // Player label as "name (uuid)", the same shape queued builds by hand.
        return player.m_36316_().getName() + " (" + player.m_20148_() + ")";
    }

    private static synchronized void write(String event, String who, String what) {
        Path file = FMLPaths.GAMEDIR.get().resolve("rebox-data").resolve("audit.log");
        // Time, event, label and detail separated by spaces, ended with the platform line
        // separator so each event stays on its own line.
        String line = LocalDateTime.now().format(TIME) + " " + event + " " + who + " " + what + System.lineSeparator();
        try {
            Files.createDirectories(file.getParent());
            // CREATE with APPEND starts the log if it is missing and otherwise adds to its end; it
            // never truncates.
            Files.writeString(file, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception e) {
            // The audit never blocks a delivery.
            Rebox.LOGGER.warn("[Rebox] Audit non ecrit ({}): {}", line.strip(), e.toString());
        }
    }
}

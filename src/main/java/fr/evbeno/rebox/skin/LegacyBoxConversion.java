package fr.evbeno.rebox.skin;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.data.ReboxDeliveryData;
import fr.evbeno.rebox.util.DaText;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Conversion des boîtes cosmétiques historiques.
 *
 * Les boîtes cosmétiques existantes (non-tierisées, {@link PlayerSkins#boxes},
 * et à paliers, {@link PlayerSkins#boxesByTier}) deviennent des
 * « Rebox Cosmétique » (palier COSMETIQUE), mises en file de livraison.
 */
public final class LegacyBoxConversion {

    private LegacyBoxConversion() { }

    /**
     * Convertit toutes les boîtes cosmétiques du joueur en Rebox Cosmétique ;
     * sans effet s'il n'en a pas. Vide ensuite ses boîtes et sauve le store.
     */
    public static void convert(MinecraftServer server, ServerPlayer player) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        // Boîtes legacy (non-tierisées) + boîtes déjà tierisées : tout devient
        // une réserve de Rebox Cosmétique.
        int untiered = Math.max(0, ps.boxes);
        int total = untiered + ps.totalBoxes();
        if (total <= 0) return;
        String name = player.m_36316_().getName();
        // Captured before the tier map is cleared below.
        String detail = ps.boxesByTier == null ? "{}" : ps.boxesByTier.toString();
        // Queued before the counts are zeroed, so a failure here leaves the boxes in place.
        ReboxDeliveryData.get(server)
                .queue(server, name, player.m_20148_(), ReboxTier.COSMETIQUE, total);
        ps.boxes = 0;
        if (ps.boxesByTier != null) ps.boxesByTier.clear();
        SkinStore.markDirty();
        // Saved at once so the zeroed counts persist and the boxes are not converted again after a
        // restart.
        SkinStore.saveIfDirty();
        Rebox.LOGGER.info(
                "[Rebox] Conversion : {} detenait {} box(es) cosmetique(s) a paliers {}{}, converties en {} Rebox Cosmetique.",
                name, total, detail, untiered > 0 ? " dont " + untiered + " sans palier" : "", total);
        player.m_213846_(DaText.info("&7Tes &e" + total + " box cosmétique(s)"
                + " à paliers &7deviennent &e" + total + " Rebox Cosmétique&7."
                + " Elles s'ouvrent d'un clic droit, depuis l'inventaire."));
    }
}

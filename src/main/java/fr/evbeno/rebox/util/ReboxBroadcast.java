package fr.evbeno.rebox.util;

import fr.evbeno.rebox.ReboxTier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Génère le texte des annonces publiques (une ligne, ou un encadré
 * multi-ligne pour les annonces spéciales) sous forme de composants prêts à
 * envoyer dans le chat.
 */
public final class ReboxBroadcast {
    private ReboxBroadcast() {
    }

    /**
     * 38 bars form the top and bottom rule of special announcements.
     */
    private static final String RULE = "▬".repeat(38);

    /**
     * Texte d'une annonce prêt à être posé dans le chat. Une annonce
     * {@code special} joue en plus un son lors de l'envoi.
     */
    public record Announcement(List<Component> lines, boolean special) {
        /**
         * Annonce dans le chat ; les annonces spéciales jouent aussi un son
         * pour chaque joueur connecté (les annonces d'une ligne restent
         * silencieuses).
         */
        public void send(MinecraftServer server) {
            // With no server, nothing is sent and no sound plays.
            if (server == null) {
                return;
            }
            for (Component line : lines) {
                // false sends each line to the chat rather than the action bar overlay, in list
                // order.
                server.getPlayerList().broadcastSystemMessage(line, false);
            }
            if (!special) {
                return;
            }
            // The sound follows all lines and plays once per connected player.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                p.playNotifySound(
                        SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                        SoundSource.MASTER,
                        0.7f,
                        1f);
            }
        }
    }

    private static MutableComponent prefix() {
        return LegacyText.parse("&d&l🦋 &r");
    }

    private static MutableComponent tierName(ReboxTier tier) {
        return Component.literal(tier.displayName()).withStyle(tier.color());
    }

    /**
     * Annonce d'une seule ligne : le joueur, ce qu'il a obtenu et le palier.
     */
    public static Announcement line(String player, ReboxTier tier, Component what) {
        // The player name goes in as a literal, so any '&' in it stays as typed.
        Component line = prefix()
                .append(Component.literal(player).withStyle(ChatFormatting.YELLOW))
                .append(LegacyText.parse(" &7vient d'obtenir &r"))
                .append(what)
                .append(LegacyText.parse(" &7dans une &r"))
                .append(tierName(tier))
                .append(LegacyText.parse(" &7!"));
        return new Announcement(List.of(line), false);
    }

    /**
     * Annonce multi-ligne avec un titre, entourée de deux rubans.
     */
    public static Announcement special(String player, ReboxTier tier, String headline, Component what) {
        // Capacity 5 matches the five lines added below.
        List<Component> lines = new ArrayList<>(5);
        lines.add(LegacyText.parse("&6&l" + RULE));
        // Unlike the player name, headline is part of the parsed string.
        lines.add(LegacyText.parse("&e&l    ★ " + headline + " ★"));
        lines.add(LegacyText.parse("&f&l    ")
                .append(Component.literal(player).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                .append(LegacyText.parse(" &7vient de sortir &r"))
                .append(what));
        lines.add(LegacyText.parse("&7    d'une &r").append(tierName(tier)));
        lines.add(LegacyText.parse("&6&l" + RULE));
        return new Announcement(lines, true);
    }

}

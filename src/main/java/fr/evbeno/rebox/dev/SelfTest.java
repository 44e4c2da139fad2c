package fr.evbeno.rebox.dev;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.opening.ReboxOpening;
import fr.evbeno.rebox.registry.ModItems;
import fr.evbeno.rebox.skin.SkinService;
import fr.evbeno.rebox.skin.SkinSlot;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Mode auto-test : joue tout seul, via le vrai serveur et les vraies methodes du mod,
 * une ouverture de chaque type de caisse puis l'ouverture de chaque ecran de menu. Declenche par -Drebox.selftest.
 *
 * Ensuite tous les modeles sont donnes d'un coup (a WEAR_START - 1), puis 6 modeles differents sont
 * enfiles en rafale. Avec -Drebox.selftest.wearOnly, seule la rafale d'equipement est jouee (a partir du tick 100).
 */
public final class SelfTest {

    /**
     * Boolean.getBoolean is true only when the system property holds "true" (case ignored);
     * otherwise no listener is ever added.
     */
    public static final boolean ENABLED = Boolean.getBoolean("rebox.selftest");

    private static final int OPENING_TICKS = 300;
    private static final ReboxTier[] OPENINGS = {
            ReboxTier.TIER1, ReboxTier.TIER3, ReboxTier.RERANDOM, ReboxTier.VOTE
    };
    private static final String[] SCREENS = {"reboxes", "reboxes tier3", "skin", "reboxes vote"};

    /** Torture d'equipement : zone puis modele, poses l'un apres l'autre. */
    private static final String[][] WEAR = {
            {"head", "tophat"}, {"head", "teslacoil"}, {"head", "volcano"},
            {"head", "drone"}, {"head", "reactor"}, {"arm_right", "spirit_lantern"}
    };
    private static final int WEAR_TICKS = 80;
    /** Debut de la rafale d'equipement : 100 si on ne veut QUE le test d'equipement,
     *  1740 pour tout le reste (4 ouvertures + 4 ecrans) avant. */
    public static final int WEAR_START = Boolean.getBoolean("rebox.selftest.wearOnly") ? 100 : 1740;

    private static UUID subject;
    private static int tick;

    private SelfTest() {}

    public static void register() {
        if (!ENABLED) return;
        Rebox.LOGGER.warn("[Rebox] Auto-test actif : ouvertures et ecrans joues automatiquement.");
        // Le joueur cible = le premier connecte ; le compteur ne demarre qu'a sa connexion.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // Only the first player to log in becomes the subject, and the counter restarts only
            // then; later logins never change the target.
            if (subject == null) {
                subject = event.getEntity().m_20148_();
                tick = 0;
            }
        });
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // Server ticks fire in two phases; acting only on END advances the counter once per
            // server tick.
            if (event.phase != TickEvent.Phase.END || server == null) return;
            tick(server);
        });
    }

    private static void tick(MinecraftServer server) {
        if (subject == null) return;
        ServerPlayer p = server.m_6846_().m_11259_(subject);
        // While the subject is offline the counter does not move, so the schedule resumes where it
        // stopped after a reconnect.
        if (p == null) return;
        tick++;
        // Avec wearOnly, les ouvertures et les ecrans sont repousses hors d'atteinte.
        int start = Boolean.getBoolean("rebox.selftest.wearOnly") ? -100000 : 100;
        for (int i = 0; i < OPENINGS.length; i++) if (tick == start + i * OPENING_TICKS) open(p, OPENINGS[i]);
        // Screens follow the openings 100 ticks apart: 100 + 4 × 300 = 1300, then 1400, 1500 and
        // 1600, each run as a command from the player's source.
        int screens = start + OPENINGS.length * OPENING_TICKS;
        for (int i = 0; i < SCREENS.length; i++) if (tick == screens + i * 100) {
            Rebox.LOGGER.info("[Rebox selftest] /{}", SCREENS[i]);
            server.m_129892_().m_230957_(p.m_20203_(), SCREENS[i]);
        }

        // 1) A WEAR_START - 1 : tous les modeles d'un coup.
        if (tick == WEAR_START - 1) SkinService.grantAll(p);
        // 2) Puis 6 modeles differents en rafale (un toutes les 4 s). Le precedent est retire avant
        //    que le suivant ne soit pose.
        for (int i = 0; i < WEAR.length; i++) if (tick == WEAR_START + i * WEAR_TICKS) {
            // Wear steps land at 1740, 1820, 1900, 1980, 2060 and 2140. grantAll runs one tick
            // before the first, so every model is owned first.
            SkinSlot s = SkinSlot.byKey(WEAR[i][0]);
            // Clearing the previous slot with an empty id matters when the slot changes, as from
            // head to arm_right. Within the same slot the next equip overwrites it anyway.
            if (i > 0) SkinService.equip(p, SkinSlot.byKey(WEAR[i - 1][0]), "");
            SkinService.equip(p, s, WEAR[i][1]);
            Rebox.LOGGER.info("[Rebox selftest] porte {}", WEAR[i][1]);
        }
        // Logged at 1740 + 6 × 80 = 2220, or at 580 with wearOnly.
        if (tick == WEAR_START + WEAR.length * WEAR_TICKS) Rebox.LOGGER.info("[Rebox selftest] fin");
    }

    /** Oriente le regard vers le bas, donne la caisse en main, ouvre. */
    private static void open(ServerPlayer p, ReboxTier tier) {
        p.f_8906_.m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 32.0F);
        // The crate replaces whatever was in the main hand, so the opening finds the matching item
        // there.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.of(tier).get(), 1));
        boolean ok = ReboxOpening.open(p, tier, InteractionHand.MAIN_HAND);
        Rebox.LOGGER.info("[Rebox selftest] ouverture {} : {}", tier.id(), ok ? "lancee" : "refusee");
    }
}

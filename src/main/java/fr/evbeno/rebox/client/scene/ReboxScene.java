package fr.evbeno.rebox.client.scene;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.client.screen.ReboxBatchScreen;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.RollDoneC2S;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Une caisse en scene, cote client. Rien ici ne decide du resultat :
 * le gagnant et le rouleau viennent du serveur, deja tires.
 *
 * Elle choisit seulement comment ca se presente, et ou ca se tient.
 */
public final class ReboxScene {

    /** Hauteur de base du rouleau au-dessus de la caisse. */
    public static final double REEL_HEIGHT = 1.85;
    /** Hauteur de la bouche de la caisse, a l'echelle 1 : les particules en sortent. */
    private static final double EMITTER_Y = 11.0 / 16.0;
    /** Distance a laquelle la caisse apparait devant le joueur. */
    private static final double SPAWN_DISTANCE = 2.2;
    /** Near clamp and face-a-wall margin. */
    private static final double MIN_SPAWN_DISTANCE = 0.9;
    private static final double WALL_MARGIN = 0.7;
    /** How far down we go looking for the ground. */
    private static final double GROUND_PROBE = 4.0;

    // -- Grid --------------------------------------------------------------
    private static final int COLUMNS = 5;
    /** Spacing inside a row, and between the front and rear rows. */
    private static final double LATERAL_STEP = 1.5;
    private static final double ROW_STEP = 1.6;
    /**
     * Vertical gap between stacked reels in one row, and the minimum spacing the clash loop
     * enforces.
     */
    private static final double REEL_STACK = 0.95;

    /** Hauteur du corps de la caisse, a l'echelle 1. */
    public static final float CRATE_BODY_HEIGHT = 0.6875f;

    /**
     * Copy-on-write because step() removes its own scene while tick() is iterating over this list;
     * iteration runs on a snapshot, so removal mid-loop cannot throw and the scene still finishes
     * its current step.
     */
    private static final List<ReboxScene> ACTIVE = new CopyOnWriteArrayList<>();

    private final ReboxProp prop = new ReboxProp();
    private final List<ItemStack> reel;
    private final byte[] bands;
    private final int winnerIndex;
    private final double x, y, z;
    private final float yaw;
    private final long startMs;

    private ReboxProp.State state = ReboxProp.State.APPEAR;
    private int lastReelIndex = -1;

    /** Signal de fin deja envoye au serveur. */
    private boolean doneSent;

    // -- Timeline, en ms ----------------------------------------------------
    private static final long
            T_IDLE      = ReboxProp.State.APPEAR.durationMs,
            T_OPEN      = 1000,
            T_SHOWCASE  = T_OPEN + ReboxProp.State.OPEN.durationMs,
            T_SPIN      = 1300,
            T_REVEAL    = T_SPIN + 5700,     // fin du rouleau
            T_TENSION   = T_REVEAL - 1500,
            // Climb : un temps d'arret a la fin du rouleau, puis un cran
            // par palier jusqu'a celui du lot.
            CLIMB_HOLD  = 250,
            CLIMB_STEP  = 300,
            VANISH_MS   = 500;
    /** Part du rouleau passee a approcher la case gagnante. */
    private static final float REEL_APPROACH = 0.88f;

    // -- Mode batch : les prix sortent un a un ------------------------------

    private static final long
            B_FIRST_POP  = 1500,   // premier pop, puis un tous les B_POP_STEP
            B_POP_STEP   = 550,
            B_SUSPENSE   = 1500;
    /** Duree du vol d'un prix, et rayon du cercle. */
    public static final float B_FLIGHT = 0.38f;
    public static final double RING_RADIUS = 1.0;

    /** Recul supplementaire de la caisse en mode groupe. */
    private static final double B_EXTRA_DISTANCE = 1.0;

    /**
     * All times are in ms since startMs.
     */
    private final long tBurst, tReveal;
    private final long tTension;
    /** Edition groupee : pas de rouleau, les prix sortent un a un. */
    private final boolean batch;
    /** indice du reel de chaque prix sur le cercle, HORS du gagnant. */
    private final int[] ring;
    /**
     * Number of ring prizes already popped; it is also the index of the next one.
     */
    private int popsPlayed;

    private final long tVanish, tEnd;
    /**
     * Offset in cells, between 0.30 and 0.45 in size, on either side of the winner.
     */
    private final float nearMiss;
    /** Nom du joueur qui ouvre. */
    private final String openerName;
    /** Bitmask des battements de coeur deja joues. */
    private int cues;
    /**
     * -1 means no climb step has played yet.
     */
    private int climbPlayed = -1;
    /** Prochain feu d'artifice a lancer. */
    private int nextFirework;
    /** Ce joueur ouvre SA caisse. */
    private final boolean owner;
    private final int openerId;
    private final long openingId;
    private final int slot;
    private final double reelHeight;
    private boolean revealed;
    private boolean vanishStarted;

    private ReboxScene(List<ItemStack> reel, byte[] bands, int winnerIndex,
                       ReboxTier crate, double x, double y, double z, float yaw,
                       boolean owner, int openerId, long openingId, int slot,
                       double reelHeight, String openerName, boolean batch) {
        this.owner = owner;
        this.batch = batch;
        this.openerName = openerName;
        this.slot = slot;
        this.reelHeight = reelHeight;
        this.openerId = openerId;
        this.openingId = openingId;
        this.reel = reel;
        this.bands = bands;
        // Clamped into the reel's range so winner() can always index. begin() rejects empty reels,
        // so the range is never empty here.
        this.winnerIndex = Math.max(0, Math.min(winnerIndex, reel.size() - 1));
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.startMs = System.currentTimeMillis();

        prop.setCrate(crate);
        prop.setState(ReboxProp.State.APPEAR);

        // En mode groupe, tous les prix sauf le gagnant passent par le
        // cercle ; le gagnant sort en dernier.
        this.ring = new int[batch ? reel.size() - 1 : 0];
        int c = 0;
        for (int i = 0; batch && i < reel.size(); i++) {
            if (i != this.winnerIndex) ring[c++] = i;
        }
        if (batch) {
            // La revelation suit le dernier pop, apres un temps de suspense.
            long tLastPop = B_FIRST_POP + (ring.length - 1) * B_POP_STEP;
            // With n winners the ring holds n - 1 prizes. With 10 winners the last pop is at 1500
            // + 8 * 550 = 5900, so the reveal comes at 7400. A single winner leaves the ring
            // empty, and the reveal falls at 950 + 1500 = 2450.
            this.tReveal = tLastPop + B_SUSPENSE;
            this.tTension = tLastPop;
        } else {
            this.tReveal = T_REVEAL;
            this.tTension = T_TENSION;
        }
        // Chaque palier du lot ajoute un cran de montee avant l'eclat, et
        // les hauts paliers restent affiches plus longtemps.
        int b = winnerBand();
        // climbLevel() reaches the winner band exactly at tBurst. Example: band 3 with tReveal 7000
        // gives tBurst 8150, and the last climb step lands at 7850.
        this.tBurst = tReveal + CLIMB_HOLD + b * CLIMB_STEP;
        // Non-batch band 4 example: tVanish = 8450 + 3500 + 1200 = 13150, then tEnd = 13650. The
        // order tTension <= tReveal < tBurst < tVanish < tEnd holds for every band.
        this.tVanish = tBurst + 3500 + (b == 4 ? 1200 : b == 3 ? 500 : 0);
        this.tEnd = tVanish + VANISH_MS;
        // Ecart d'arret pres de la case gagnante, stable pour une meme ouverture.
        Random seeded = new Random(openingId * 0x9E3779B97F4A7C15L);
        float miss = 0.3f + seeded.nextFloat() * 0.15f;
        this.nearMiss = seeded.nextBoolean() ? miss : -miss;
    }

    private int winnerBand() {
        if (winnerIndex >= 0 && winnerIndex < bands.length) {
            return Mth.m_14045_(bands[winnerIndex], 0, 4);
        }
        return 0;
    }

    /** Palier du lot gagnant. */
    public int revealBand() { return winnerBand(); }

    /** Palier affiche : celui de la caisse tant que le lot n'est pas revele, puis celui du lot. */
    private int effectBand() {
        // The crate's band is shown until the reveal; only afterwards does the prize band drive
        // the effects.
        return revealed ? winnerBand() : ReboxProp.crateBand(prop.crate());
    }

    // -- Declenchement -------------------------------------------------------

    /**
     * Ouvre une scene apres VALIDATION par le serveur uniquement.
     * Le gagnant arrive deja tire : l'animation ne fait que le mettre en scene.
     */
    public static boolean start(List<ItemStack> reel, byte[] bands, int winnerIndex,
                                ReboxTier crate, int openerId, long openingId) {
        return begin(reel, bands, winnerIndex, crate, openerId, openingId, false);
    }

    /**
     * Edition groupee : pas de rouleau. Les prix sortent un a un, et le
     * gagnant mis en avant est celui du plus haut palier.
     */
    public static boolean startBatch(List<ItemStack> winners, byte[] bands,
                                     ReboxTier crate, long openingId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || winners == null || winners.isEmpty()) return false;
        int best = 0, bestBand = -1;
        for (int i = 0; i < winners.size(); i++) {
            // A missing band counts as 0. Strict > keeps the first index among equal top bands.
            // With null bands the winner is index 0.
            int b = bands != null && i < bands.length ? Mth.m_14045_(bands[i], 0, 4) : 0;
            if (b > bestBand) { bestBand = b; best = i; }
        }
        // A null band array becomes an empty one, so every later lookup reads band 0.
        return begin(winners, bands != null ? bands : new byte[0], best, crate,
                mc.f_91074_.m_19879_(), openingId, true);
    }

    private static boolean begin(List<ItemStack> reel, byte[] bands, int winnerIndex,
                                 ReboxTier crate, int openerId, long openingId,
                                 boolean batch) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer self = mc.f_91074_;
        if (mc.f_91073_ == null || self == null || reel == null || reel.isEmpty()) return false;

        boolean owner = self.m_19879_() == openerId;
        // The owner anchors on itself. Anyone else needs the opener entity loaded, otherwise no
        // scene is started.
        Entity anchor = owner ? self : mc.f_91073_.m_6815_(openerId);
        if (anchor == null) return false;

        // Direction horizontale du regard.
        Vec3 look = anchor.m_20154_();
        double fx = look.f_82479_, fz = look.f_82481_;
        double len = Math.sqrt(fx * fx + fz * fz);
        // Looking straight up or down leaves no horizontal direction, so it falls back to +Z.
        if (len < 1.0E-4) { fx = 0; fz = 1; len = 1; }
        fx /= len; fz /= len;

        // Une grille : du centre vers les COTES, une profondeur par rangee.
        int slot = freeSlot(openerId);
        // Slot 7 is row 1, column 2. Its nominal depth is 2.2 + 1.6 = 3.8, or 4.8 in batch mode,
        // and its side is -1.5.
        int block = slot / COLUMNS;
        int within = slot % COLUMNS;
        // Slots alternate outward from the centre. Within 0, 1, 2, 3, 4 gives side 0, +1.5, -1.5,
        // +3.0, -3.0.
        double side = ((within + 1) / 2) * LATERAL_STEP * (within % 2 == 1 ? 1 : -1);
        double nominal = SPAWN_DISTANCE + block * ROW_STEP + (batch ? B_EXTRA_DISTANCE : 0);
        // Recule devant un mur.
        double depth = nominal;
        Vec3 eye = anchor.m_146892_();
        Vec3 wall = eye.m_82520_(fx * nominal, 0, fz * nominal);
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(eye, wall,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, anchor));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            // Stops WALL_MARGIN short of the hit, but never nearer than MIN_SPAWN_DISTANCE nor
            // farther than the nominal distance.
            depth = Mth.m_14008_(eye.m_82554_(hit.m_82450_()) - WALL_MARGIN,
                    MIN_SPAWN_DISTANCE, nominal);
        }
        Vec3 base = new Vec3(anchor.m_20185_() + fx * depth, eye.f_82480_, anchor.m_20189_() + fz * depth);
        // Side seat at the line's own depth, in horizontal space.
        if (side != 0) {
            // (-fz, fx) is perpendicular to the look direction. The side offset is probed along it
            // from the already shortened base.
            Vec3 lineEnd = base.m_82520_(-fz * side, 0, fx * side);
            BlockHitResult sideWall = mc.f_91073_.m_45547_(new ClipContext(base, lineEnd,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, anchor));
            if (sideWall.m_6662_() != HitResult.Type.MISS) {
                // Shrinks the offset to the free room, keeping its sign. It drops to 0 when the
                // wall is within the margin.
                double room = Math.max(0, base.m_82554_(sideWall.m_82450_()) - WALL_MARGIN);
                side = Math.signum(side) * Math.min(Math.abs(side), room);
            }
        }
        double ox = base.f_82479_ - fz * side, oz = base.f_82481_ + fx * side;
        // Pose sur le SOL : a partir des pieds, vers le bas.
        double groundY = anchor.m_20186_();
        // Probes from 1 block above the feet to GROUND_PROBE below. On a miss the crate sits at
        // the feet height.
        BlockHitResult down = mc.f_91073_.m_45547_(new ClipContext(
                new Vec3(ox, anchor.m_20186_() + 1.0, oz),
                new Vec3(ox, anchor.m_20186_() - GROUND_PROBE, oz),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, anchor));
        if (down.m_6662_() != HitResult.Type.MISS) {
            groundY = down.m_82450_().f_82480_;
        }

        // Jamais deux rouleaux a la meme hauteur : sinon l'un masque l'autre.
        double height = REEL_HEIGHT + crateLift(crate) + within * REEL_STACK;
        // Repeats until a full pass finds no reel closer than REEL_STACK to this height within the
        // same opener and row. Height only grows, so the loop ends. Example: heights 1.85 and 2.80
        // taken push a new 1.85 to 2.80 and then to 3.75.
        for (boolean clashed = true; clashed; ) {
            clashed = false;
            for (ReboxScene other : ACTIVE) {
                if (other.openerId == openerId && other.slot / COLUMNS == block
                        && Math.abs(other.reelHeight - height) < REEL_STACK - 1.0E-6) {
                    height = other.reelHeight + REEL_STACK;
                    clashed = true;
                }
            }
        }

        // The reel list is copied, so later changes to the caller's list do not reach the scene.
        ReboxScene scene = new ReboxScene(new ArrayList<>(reel),
                bands, winnerIndex, crate, ox, groundY, oz, -anchor.m_146908_(),
                owner, openerId, openingId, slot, height, anchor.m_7755_().getString(),
                batch);
        ACTIVE.add(scene);
        // Ferme l'ecran ouvert pour laisser voir la scene.
        if (owner) {
            mc.m_91152_(null);
        }
        mc.f_91073_.m_7785_(ox, groundY, oz, SoundEvents.f_11736_, SoundSource.PLAYERS,
                0.5f, 1.6f, false);
        return true;
    }

    public static List<ReboxScene> active() { return ACTIVE; }

    /** Joueur devant lequel cette scene vit. */
    public int openerId() { return openerId; }

    /**
     * true while any scene, from any opener, is running.
     */
    public static boolean isActive() { return !ACTIVE.isEmpty(); }

    // -- Intensite -------------------------------------------------------------
    //
    // Une seule courbe par phase pilote la lueur, ponderee par le palier.

    /** Keys jouees UNE fois par phase : (seconde, intensite). */
    private static final float[][] I_APPEAR   = { {0f,0f},{0.3f,0.65f},{0.45f,0.3f},{0.6f,0.38f} };
    /** Souffle au repos : boucle fermee (depart = fin). */
    private static final float[][] I_IDLE     = { {0f,0.38f},{1.5f,0.44f},{3f,0.38f} };
    private static final float[][] I_CHARGE   = { {0f,0.38f},{1.4f,0.52f},{2.05f,0.8f},{2.2f,0.95f},{2.35f,0.4f},{2.5f,0.38f} };
    private static final float[][] I_OPEN     = { {0f,0.38f},{0.3f,0.38f},{0.42f,1f},{0.52f,1f},{0.7f,0.84f},{1f,0.78f} };
    /** Pulsation de vitrine : boucle fermee (depart = fin). */
    private static final float[][] I_SHOWCASE = { {0f,0.78f},{2f,0.88f},{4f,0.78f} };

    /** Etendue de la pulsation. */
    private static final float SHIMMER_SLOW = 0.26f, SHIMMER_FAST = 0.09f;
    /** Deux frequences independantes, en Hz. */
    private static final float SHIMMER_HZ_SLOW = 0.85f, SHIMMER_HZ_FAST = 2.3f;
    /** Plancher du halo, et celui des caisses arc-en-ciel. */
    private static final float GLOW_FLOOR = 0.55f, GLOW_FLOOR_RAINBOW = 0.95f;

    private static float curve(ReboxScene s) {
        float t = s.clipSeconds();
        float f = switch (s.state) {
            case APPEAR -> sample(I_APPEAR, t, false);
            // The modulo matches the last key time, 3 s. Because the first and last values are
            // equal, the breath loops without a jump.
            case IDLE -> sample(I_IDLE, t % ReboxProp.IDLE_CLIP_SECONDS, true);
            case CHARGE -> sample(I_CHARGE, t, false);
            case OPEN -> sample(I_OPEN, t, false);
            // Loops every 4 s, the last key time of I_SHOWCASE.
            case SHOWCASE -> sample(I_SHOWCASE, t % ReboxProp.SHOWCASE_CLIP_SECONDS, true);
        };
        f *= rarityFactor(s.effectBand());
        return Mth.m_14036_(f, 0f, 1f);
    }

    /** Scintillement ambiant, module par le palier. */
    private float shimmer(float base) {
        float t = elapsed() / 1000f;
        double slow = Math.sin(2f * Math.PI * SHIMMER_HZ_SLOW * t);
        double fast = Math.sin(2f * Math.PI * SHIMMER_HZ_FAST * t + 1.7);
        float wave = (float) (SHIMMER_SLOW * slow + SHIMMER_FAST * fast) * shimmerFactor(effectBand());
        // Shimmer is scaled by 1 - base, so a fully lit glow does not flicker. At base 0.775 the
        // wave keeps 22.5 % of its amplitude.
        return 1f + wave * (1f - base);
    }

    /** Profondeur de scintillement par palier. */
    private static float shimmerFactor(int band) {
        return switch (band) {
            case 0 -> 0.80f; case 1 -> 0.90f; case 2 -> 1.00f; case 3 -> 1.12f; default -> 1.25f;
        };
    }

    /** Luminosite EMISE par la caisse elle-meme. */
    private static int selfLightFloor() { return ReboxConfig.crateLight(); }

    /** Lumiere propre de la caisse, bornee a 0-15. */
    public int selfLight() { return Mth.m_14045_(selfLightFloor(), 0, 15); }

    /** Plancher du HALO. */
    private float glowFloor() { return prop.crate() == ReboxTier.RERANDOM ? GLOW_FLOOR_RAINBOW : GLOW_FLOOR; }

    /**
     * Intensite du halo : le plancher, releve par la courbe de la phase,
     * puis le scintillement.
     */
    public float glowIntensity() {
        float floor = glowFloor();
        float curve = Mth.m_14036_(curve(this), 0f, 1f);
        // Raises the floor toward 1 by the curve. With floor 0.55 and curve 0.5 the base is 0.775.
        float base = floor + (1f - floor) * curve;
        return Mth.m_14036_(base * shimmer(base), 0f, 1f);
    }

    /** Calibre du HALO selon le palier affiche. */
    public float haloScale() {
        return switch (effectBand()) {
            case 0 -> 0.80f; case 1 -> 0.90f; case 2 -> 1.00f; case 3 -> 1.12f; default -> 1.25f;
        };
    }

    private static float rarityFactor(int band) {
        return switch (band) {
            case 0 -> 0.88f; case 1 -> 0.91f; case 2 -> 0.94f; case 3 -> 0.97f; default -> 1f;
        };
    }

    /**
     * Evaluation d'une courbe d'intensite, lineaire entre les keys, ou lissee
     * (smoothstep) si demande.
     */
    private static float sample(float[][] keys, float t, boolean smooth) {
        // Keys must be sorted by ascending time. Times before the first key or after the last
        // return that key's value.
        if (t <= keys[0][0]) return keys[0][1];
        int last = keys.length - 1;
        if (t >= keys[last][0]) return keys[last][1];
        for (int i = 0; i < last; i++) {
            float t0 = keys[i][0], t1 = keys[i + 1][0];
            if (t > t1) continue;
            float f = (t - t0) / (t1 - t0);
            // Smoothstep keeps the looping curves flat at each key, so the loop seam does not
            // kink.
            if (smooth) f = f * f * (3f - 2f * f);
            return Mth.m_14179_(f, keys[i][1], keys[i + 1][1]);
        }
        return keys[last][1];
    }

    /** Seconds elapsed since the current state clip started. */
    public float clipSeconds() {
        // Time before the phase start counts as 0.
        return Math.max(0, elapsed() - stateStart()) / 1000f;
    }

    private long stateStart() {
        return switch (state) {
            case IDLE -> T_IDLE;
            case OPEN -> T_OPEN;
            case SHOWCASE -> T_SHOWCASE;
            default -> 0;
        };
    }

    // -- Boucle --------------------------------------------------------------

    /** Pousse l'avancee de toutes les scenes actives. */
    public static void tick() {
        if (ACTIVE.isEmpty()) return;
        for (ReboxScene s : ACTIVE) s.step();
    }

    /** Libere tout : dechargement du monde, deconnexion. */
    public static void clear() {
        ACTIVE.clear();
    }

    private void step() {
        Minecraft mc = Minecraft.m_91087_();
        // A missing level means the world went away. The scene drops out without sending the end
        // signal.
        if (mc.f_91073_ == null) {
            ACTIVE.remove(this);
            return;
        }
        long e = elapsed();

        // The state is recomputed from elapsed time every tick, so a late tick lands directly in
        // the right phase. prop is only told about actual changes.
        ReboxProp.State next = e < T_IDLE ? ReboxProp.State.APPEAR
                : e < T_OPEN ? ReboxProp.State.IDLE
                : e < T_SHOWCASE ? ReboxProp.State.OPEN
                : ReboxProp.State.SHOWCASE;
        if (next != state) {
            state = next;
            prop.setState(next);
        }
        // Shift doit d'abord etre relache : ensuite, une pression pendant la
        // prise de vue la saute.
        boolean shiftDown = mc.f_91066_.f_92090_.m_90857_();
        if (!shiftDown) shiftReleased = true;
        // Requires shiftReleased, so a Shift held since the scene started does not skip the
        // camera. Skipping is only possible while the camera actually has weight.
        if (owner && !camSkipped && shiftReleased && shiftDown && camWeight() > 0f) {
            camSkipped = true;
        }

        // Battements de coeur, de plus en plus aigus jusqu'a la revelation.
        heartbeat(mc, e, 0, tTension, 0.85f);
        heartbeat(mc, e, 1, tReveal - 900, 1.00f);
        heartbeat(mc, e, 2, tReveal - 450, 1.15f);
        heartbeat(mc, e, 3, tReveal - 150, 1.30f);

        // En groupe : les prix sortent un a un. Le serveur a deja tire le
        // resultat — c'est du spectacle, comme le rouleau.
        if (batch) pops(mc, e);

        // Montee de palier entre l'arret du rouleau et l'eclat.
        if (e >= tReveal && !revealed) climb(mc);

        // La revelation est declenchee par le temps, jamais par le son.
        if (!revealed && e >= tBurst) reveal(mc);

        // Charge particles start with the spin and stop at the reveal.
        if (!revealed && e >= T_SPIN) emitCharge(mc);
        if (revealed && e < tVanish) {
            emitShowcase(mc);
            fireworks(mc, e - tBurst);
        }

        // vanishStarted guards the sound and particles, so they play once even though this runs
        // every later tick.
        if (!vanishStarted && e >= tVanish) vanish(mc);
        if (e >= tEnd) finish();
    }

    private void heartbeat(Minecraft mc, long e, int bit, long at, float pitch) {
        // Bits 0 to 3 of cues mark beats already played. Each beat fires once, on the first tick
        // at or after its time.
        if (e < at || (cues & (1 << bit)) != 0) return;
        cues |= 1 << bit;
        mc.f_91073_.m_7785_(x, y + 1.0, z, SoundEvents.f_215762_,
                SoundSource.PLAYERS, 1.0f, pitch, false);
    }

    /** Joue chaque cran de la montee de palier une seule fois. */
    private void climb(Minecraft mc) {
        int level = climbLevel();
        if (level <= climbPlayed) return;
        climbPlayed = level;
        // Level 0 is the stop of the reel. Higher levels play rising pitches plus a puff that
        // grows by 6 particles per level.
        if (level == 0) {
            mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_12376_, SoundSource.PLAYERS, 0.7f, 0.8f, false);
            return;
        }
        mc.f_91073_.m_7785_(x, y + 1.0, z, SoundEvents.f_144243_, SoundSource.PLAYERS,
                1.2f, 0.7f + 0.25f * level, false);
        mc.f_91073_.m_7785_(x, y + 1.0, z, SoundEvents.f_12216_.m_203334_(), SoundSource.PLAYERS,
                0.6f, 0.6f + 0.3f * level, false);
        puff(mc, level, 18 + 6 * level);
    }

    /** Fait sortir les prix du cercle a leur tour, avec son et particules. */
    private void pops(Minecraft mc, long e) {
        // A while loop rather than an if, so several pops that fall in one slow tick all play, in
        // order.
        while (popsPlayed < ring.length && e >= popAt(popsPlayed)) {
            int k = popsPlayed++;
            int b = band(ring[k]);
            sound(mc, SoundEvents.f_144245_, 1.0f, 0.8f + 0.09f * k);
            sound(mc, SoundEvents.f_11752_, 0.6f, 1.3f + 0.05f * k);
            switch (b) {
                case 2 -> sound(mc, SoundEvents.f_144050_, 0.7f, 1.3f);
                case 3 -> sound(mc, SoundEvents.f_12275_, 0.5f, 1.5f);
                case 4 -> {
                    sound(mc, SoundEvents.f_12275_, 0.7f, 1.2f);
                    sound(mc, SoundEvents.f_11739_, 0.6f, 1.5f);
                }
                default -> { }
            }
            puff(mc, b, 6 + 5 * b);
            for (int i = 0; i < 4 + 3 * b; i++) {
                double a = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2;
                double sp = 0.05 + mc.f_91073_.f_46441_.m_188500_() * 0.08;
                mc.f_91073_.m_7106_(b >= 3 ? ParticleTypes.f_123810_ : ParticleTypes.f_123815_,
                        x, y + EMITTER_Y * crateSize(), z,
                        Math.cos(a) * sp,
                        0.12 + mc.f_91073_.f_46441_.m_188500_() * 0.12,
                        Math.sin(a) * sp);
            }
        }
    }

    /** Nuage de poussiere a la couleur du palier, autour de la caisse. */
    private void puff(Minecraft mc, int band, int count) {
        int rgb = ReboxSceneRenderer.bandColor(band);
        // Unpacks the 0xRRGGBB band colour into 0..1 components.
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(
                (rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f), 1.6f);
        for (int i = 0; i < count; i++) {
            double a = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2;
            double r = 0.3 + mc.f_91073_.f_46441_.m_188500_() * 0.5;
            mc.f_91073_.m_7106_(dust,
                    x + Math.cos(a) * r,
                    y + 0.6 + mc.f_91073_.f_46441_.m_188500_() * 0.9,
                    z + Math.sin(a) * r,
                    0.0, 0.05, 0.0);
        }
    }

    /** L'eclat : son et particules selon le palier du lot. */
    private void reveal(Minecraft mc) {
        revealed = true;
        // revealed is set first, so a missing level cannot make the reveal retry every tick.
        if (mc.f_91073_ == null) return;
        int b = effectBand();
        switch (b) {
            case 1 -> {
                sound(mc, SoundEvents.f_11871_, 0.8f, 1.2f);
                sound(mc, SoundEvents.f_12211_.m_203334_(), 0.8f, 1.5f);
            }
            case 2 -> {
                sound(mc, SoundEvents.f_144050_, 1.0f, 1.0f);
                sound(mc, SoundEvents.f_12275_, 0.6f, 1.4f);
            }
            case 3 -> {
                sound(mc, SoundEvents.f_12275_, 0.9f, 1.0f);
                sound(mc, SoundEvents.f_11739_, 0.8f, 1.3f);
            }
            case 4 -> {
                sound(mc, SoundEvents.f_12513_, 0.8f, 1.0f);
                sound(mc, SoundEvents.f_12496_, 1.0f, 1.0f);
                sound(mc, SoundEvents.f_12090_, 0.25f, 1.5f);
            }
            default -> sound(mc, SoundEvents.f_11871_, 0.8f, 1.3f);
        }
        emitBurst(mc);
        puff(mc, b, 30 + 15 * b);
        if (b >= 4) {
            for (int i = 0; i < 70; i++) {
                double a = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2;
                double sp = 0.2 + mc.f_91073_.f_46441_.m_188500_() * 0.5;
                mc.f_91073_.m_7106_(ParticleTypes.f_123767_, x, y + 1.0, z,
                        Math.cos(a) * sp,
                        0.3 + mc.f_91073_.f_46441_.m_188500_() * 0.5,
                        Math.sin(a) * sp);
            }
        }
    }

    private void sound(Minecraft mc, SoundEvent event, float volume, float pitch) {
        mc.f_91073_.m_7785_(x, y + 1.0, z, event, SoundSource.PLAYERS, volume, pitch, false);
    }

    /** shiftReleased : arme au relachement de shift, sinon un shift tenu au lancement sauterait la camera. */
    private boolean camSkipped, shiftReleased;

    /** Departs des feux d'artifice par palier, en ms apres l'eclat. */
    private static final long[][] FIREWORKS = {
            {},
            {},
            {0},
            {0, 500, 1100},
            {0, 400, 900, 1400, 2100, 2800},
    };
    /** La carte reste un instant APRES l'eclat. */
    private static final long CARD_LINGER = 300;

    private static final long BANNER_DELAY = 550;

    /** Durees d'entree et de sortie de la prise de vue. */
    private static final long CAM_IN = 600, CAM_OUT = 700;

    private void fireworks(Minecraft mc, long since) {
        // Indexed by winnerBand(), which stays within 0..4. Bands 0 and 1 have no fireworks.
        long[] plan = FIREWORKS[winnerBand()];
        // Launches every planned firework whose time has passed, each only once. nextFirework is
        // never reset.
        while (nextFirework < plan.length && since >= plan[nextFirework]) {
            launch(mc, nextFirework++);
        }
    }

    private void launch(Minecraft mc, int k) {
        int b = winnerBand();
        // Palette du palier.
        int[] colors = switch (b) {
            case 3 -> new int[] {0xC75CFF, 0xF669FF};          // violet, rose
            case 4 -> new int[] {0xFFC961, 0xFFF269, 0xF19342}; // or, jaune, orange
            default -> new int[] {0x5B9BFF, 0xFFFFFF};          // blue/white
        };
        int[] fade = switch (b) {
            case 3 -> new int[] {0x7E288C};
            case 4 -> new int[] {0xFFFFFF, 0xF669FF};
            default -> new int[] {0x3B7BDB};
        };
        // Explosion tag read by the firework spawn. Types are chosen per band and per launch index
        // k, and bands 0 to 2 use type 0.
        CompoundTag explosion = new CompoundTag();
        // 1=large ball, 2=star, 4=burst
        explosion.m_128344_("Type", (byte) (b == 4 ? (k % 2 == 0 ? 1 : 2) : (b == 3 ? (k == 0 ? 1 : 4) : 0)));
        explosion.m_128385_("Colors", colors);
        explosion.m_128385_("FadeColors", fade);
        explosion.m_128379_("Flicker", b >= 4);
        explosion.m_128379_("Trail", b >= 3);
        ListTag list = new ListTag();
        list.add(explosion);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Explosions", list);
        // Premier feu au-dessus de la caisse, les suivants s'eparpillent et montent.
        double spread = k == 0 ? 0.0 : 1.6;
        // The first firework sits 3.2 above the crate. The later ones scatter up to 1.6 sideways
        // and up to 1.5 higher.
        mc.f_91073_.m_7228_(
                x + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * spread * 2.0,
                y + 3.2 + mc.f_91073_.f_46441_.m_188500_() * (k == 0 ? 0.0 : 1.5),
                z + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * spread * 2.0,
                0, 0, 0, tag);
    }

    private void vanish(Minecraft mc) {
        vanishStarted = true;
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        level.m_7785_(x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS,
                0.4f, 1.6f, false);
        for (int i = 0; i < 14; i++) {
            level.m_7106_(ParticleTypes.f_123759_,
                    x + (level.f_46441_.m_188500_() - 0.5) * 0.7,
                    y + level.f_46441_.m_188500_() * 0.8,
                    z + (level.f_46441_.m_188500_() - 0.5) * 0.7,
                    0.0, 0.03, 0.0);
        }
    }

    // -- Taille de la caisse --------------------------------------------------

    /** Grossissement de la caisse par palier. */
    private static final float SIZE_PER_BAND = 0.1f;

    /** Echelle de la caisse pour un palier. */
    public static float crateSize(ReboxTier tier) {
        // Band 0 gives 1.0, band 4 gives 1.4.
        return 1f + SIZE_PER_BAND * ReboxProp.crateBand(tier);
    }

    /** Hauteur de la caisse ouverte, a l'echelle 1 : le rouleau monte d'autant quand elle grossit. */
    private static final double OPEN_CRATE_HEIGHT = 1.45;

    private static double crateLift(ReboxTier tier) {
        // Band 4 gives size 1.4, so the reel is raised 1.45 * 0.4 = 0.58.
        return OPEN_CRATE_HEIGHT * (crateSize(tier) - 1f);
    }

    public float crateSize() { return crateSize(prop.crate()); }

    /** Rapetissement de la caisse a la disparition : 1 puis 0. */
    public float crateScale() {
        long e = elapsed();
        if (e <= tVanish) return 1f;
        float t = Mth.m_14036_((e - tVanish) / (float) VANISH_MS, 0f, 1f);
        // Smoothstep from 1 to 0 over VANISH_MS once tVanish has passed.
        return 1f - t * t * (3f - 2f * t);
    }

    /** Previent le serveur, une seule fois, que l'ouverture est finie. */
    private void sendDone() {
        // Only the opener's client reports the end, and only once.
        if (!owner || doneSent) return;
        doneSent = true;
        Rebox.LOGGER.info("[Rebox][timing] client : signal de fin a {} ms de scene",
                System.currentTimeMillis() - startMs);
        ReboxNetwork.toServer(new RollDoneC2S(openingId));
    }

    /** Densite des particules selon le palier affiche. */
    private float density() {
        return switch (effectBand()) {
            case 0 -> 0.45f; case 1 -> 0.7f; case 2 -> 1.0f; case 3 -> 1.55f; default -> 2.4f;
        };
    }

    private void emitShowcase(Minecraft mc) {
        float d = density();
        // Band 0 gives round(0.675) = 1 jet, band 4 gives round(3.6) = 4 jets, and there is always
        // at least 1.
        int jets = Math.max(1, Math.round(d * 1.5f));
        for (int i = 0; i < jets; i++) {
            // 40 % des jets sautes a chaque tick.
            if (mc.f_91073_.f_46441_.m_188501_() > 0.6f) continue;
            mc.f_91073_.m_7106_(ParticleTypes.f_123810_,
                    x + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.35,
                    y + EMITTER_Y * crateSize(),
                    z + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.35,
                    0, 0.03, 0);
        }
        int b = effectBand();
        if (b >= 3) {
            // Une seule particule qui tourne autour de la caisse.
            double a = (elapsed() % 2000) / 2000.0 * Math.PI * 2;
            // The orbit takes 2000 ms per turn, and its radius grows with halo and crate size.
            double radius = 0.55 * haloScale() * crateSize();
            mc.f_91073_.m_7106_(ParticleTypes.f_123809_,
                    x + Math.cos(a) * radius, y + 1.1, z + Math.sin(a) * radius,
                    -Math.cos(a) * 0.05, -0.04, -Math.sin(a) * 0.05);
        }
        if (b >= 4 && mc.f_91073_.f_46441_.m_188501_() < 0.35f) {
            mc.f_91073_.m_7106_(ParticleTypes.f_123745_,
                    x + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.8 * crateSize(),
                    y + 0.1 + mc.f_91073_.f_46441_.m_188500_() * 0.3,
                    z + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.8 * crateSize(),
                    0, 0.02, 0);
        }
    }

    private void emitCharge(Minecraft mc) {
        float p = reelProgress() + tension();
        // p ranges over 0..2, as reel progress plus tension. The spawn chance per tick is p *
        // density * 0.5. Example: band 2 at the moment of reveal gives 1.0.
        if (mc.f_91073_.f_46441_.m_188501_() > p * density() * 0.5f) return;
        mc.f_91073_.m_7106_(ParticleTypes.f_175830_,
                x + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.6 * crateSize(),
                y + EMITTER_Y * crateSize() * (0.4 + mc.f_91073_.f_46441_.m_188500_() * 0.6),
                z + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.6 * crateSize(),
                0, 0.02, 0);
    }

    private void emitBurst(Minecraft mc) {
        // Band 0 gives 14 particles, band 4 gives 72.
        int count = Math.round(30 * density());
        for (int i = 0; i < count; i++) {
            double a = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2;
            double sp = 0.08 + mc.f_91073_.f_46441_.m_188500_() * 0.16 * density();
            mc.f_91073_.m_7106_(ParticleTypes.f_123815_,
                    x, y + EMITTER_Y * crateSize(), z,
                    Math.cos(a) * sp,
                    0.15 + mc.f_91073_.f_46441_.m_188500_() * 0.2,
                    Math.sin(a) * sp);
        }
        if (effectBand() >= 4) {
            for (int i = 0; i < 25; i++) {
                double a = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2;
                mc.f_91073_.m_7106_(ParticleTypes.f_123810_,
                        x, y + EMITTER_Y * crateSize(), z,
                        Math.cos(a) * 0.25, 0.35 + mc.f_91073_.f_46441_.m_188500_() * 0.25, Math.sin(a) * 0.25);
            }
        }
    }

    /** Premier emplacement libre devant ce joueur. */
    private static int freeSlot(int openerId) {
        // Lowest slot number not held by another active scene of the same opener. A finished scene
        // frees its slot for the next one.
        Set<Integer> taken = new HashSet<>();
        for (ReboxScene s : ACTIVE) {
            if (s.openerId == openerId) taken.add(s.slot);
        }
        int k = 0;
        while (taken.contains(k)) k++;
        // Scenes 0 and 2 active gives slot 1.
        return k;
    }

    private void finish() {
        // Removed before anything else, so no later tick steps this scene again.
        ACTIVE.remove(this);
        sendDone();
        // Resume de l'edition groupee, pour celui qui l'a ouverte.
        if (batch && owner) {
            ReboxBatchScreen.postSummary(prop.crate(), reel, bands);
        }
    }

    // -- Accesseurs ------------------------------------------------------------

    public long elapsed() {
        return System.currentTimeMillis() - startMs;
    }

    public float stateProgress() {
        long len = switch (state) {
            // IDLE lasts from its own start until the opening.
            case IDLE -> T_OPEN - T_IDLE;
            // SHOWCASE progress runs to tEnd, so it covers the vanish too.
            case SHOWCASE -> tEnd - T_SHOWCASE;
            default -> state.durationMs;
        };
        return Mth.m_14036_((float) (elapsed() - stateStart()) / len, 0f, 1f);
    }

    public float reelProgress() {
        long e = elapsed();
        // Le rouleau demarre a T_SPIN ; en mode groupe, la progression suit les pops.
        if (batch) return Mth.m_14036_((float) (e - B_FIRST_POP) / Math.max(1, tReveal - B_FIRST_POP), 0f, 1f);
        // In batch mode progress runs from the first pop to the reveal. The Math.max(1, ...) keeps
        // the division defined even when that span is zero or negative.
        if (e <= T_SPIN) return 0f;
        if (e >= tReveal) return 1f;
        return (float) (e - T_SPIN) / (tReveal - T_SPIN);
    }

    /** Les cartes apparaissent a l'ouverture, hors mode groupe. */
    public boolean cardsVisible() {
        long e = elapsed();
        // Elles restent un instant apres l'eclat.
        return !batch && e >= T_OPEN && e < tBurst + CARD_LINGER;
    }

    /* ---- Mode batch ---- */

    public boolean isBatch() { return batch; }
    public int ringSize() { return ring.length; }

    /** Le reel de chaque prix d'orbite, dans l'ordre de son pop. */
    public int ringIndex(int k) { return ring[k]; }

    /** Instant de sortie du k-eme prix d'orbite. */
    private long popAt(int k) { return B_FIRST_POP + k * B_POP_STEP; }

    /** Secondes depuis la sortie du k-eme prix. */
    public float popSeconds(int k) { return (elapsed() - popAt(k)) / 1000f; }

    /**
     * Combien de prix sont poses : ceux dont le pop s'est produit, plus le
     * gagnant une fois sorti.
     */
    public int shownCount() {
        int n = 0;
        while (n < ring.length && elapsed() >= popAt(n)) n++;
        // The winner is counted only once it is out, at tBurst.
        return n + (prizeVisible() ? 1 : 0);
    }

    /** Hauteur du centre du cercle des prix. */
    public double ringCenter() {
        // The ring sits just above the open crate. At band 0 its centre is 1.45 + 1.0 + 0.05 =
        // 2.5.
        return OPEN_CRATE_HEIGHT * crateSize() + RING_RADIUS + 0.05;
    }

    /** Hauteur de la bouche de la caisse, a sa taille. */
    public double mouthHeight() {
        return EMITTER_Y * crateSize();
    }

    /** Le lot est sorti. */
    public boolean prizeVisible() { return elapsed() >= tBurst; }

    /** La banniere a commence a s'afficher. */
    public boolean bannerVisible() { return elapsed() >= tBurst + BANNER_DELAY; }

    /** Secondes depuis la sortie du lot. */
    public float prizeSeconds() { return Math.max(0, elapsed() - tBurst) / 1000f; }

    /** Secondes depuis l'apparition de la banniere. */
    public float bannerSeconds() { return Math.max(0, elapsed() - tBurst - BANNER_DELAY) / 1000f; }

    /** Secondes depuis l'eclat, negatives avant. */
    public float burstSeconds() { return (elapsed() - tBurst) / 1000f; }

    /** Duree de vie des effets de l'eclat, en secondes. */
    public float fxLife() { return (tVanish - tBurst) / 1000f; }

    /**
     * Position du rouleau, en cases. Il approche d'abord une case decalee
     * de nearMiss, puis glisse jusqu'au gagnant.
     */
    public float reelOffset() {
        float p = reelProgress();
        float target = winnerIndex;
        if (p < REEL_APPROACH) {
            float q = p / REEL_APPROACH;
            float f = 1f - q;
            // Ease-out quartic toward target + nearMiss. At p = REEL_APPROACH it reaches that
            // value exactly, so the glide below starts with no jump.
            return (1f - f * f * f * f) * (target + nearMiss);
        }
        float q = (p - REEL_APPROACH) / (1f - REEL_APPROACH);
        float s = q * q * (3f - 2f * q);   // SmoothStep
        // Slides from the near-miss cell back to the winner. It ends on winnerIndex exactly at p =
        // 1.
        return target + nearMiss * (1f - s);
    }

    /** Palier eclaire : 0..band, ou -1 avant le climax. */
    public int climbLevel() {
        long e = elapsed();
        if (e < tReveal) return -1;
        if (e >= tBurst) return winnerBand();
        long into = (e - tReveal) - CLIMB_HOLD;
        if (into < 0) return 0;
        // Level 0 during the first CLIMB_HOLD, then one more level every CLIMB_STEP, capped at the
        // winner band. Band 3 gives 0 at +0, 1 at +250, 2 at +550 and 3 at +850 after tReveal.
        return (int) Math.min(winnerBand(), into / CLIMB_STEP + 1);
    }

    /** Secondes depuis le dernier cran, ou 99 avant le climax. */
    public float sinceStep() {
        long e = elapsed();
        int level = climbLevel();
        if (level < 0) return 99f;
        // Measured from the moment the current level was reached, as computed in climbLevel().
        long at = level == 0 ? tReveal : tReveal + CLIMB_HOLD + (level - 1) * CLIMB_STEP;
        return (e - at) / 1000f;
    }

    /** Palier couleur d'un prix. */
    public int displayBand(int index) { return band(index); }

    /**
     * Intensite du suspense : nulle avant tTension, monte jusqu'a la
     * revelation, puis retombe apres l'eclat.
     */
    public float tension() {
        long e = elapsed();
        if (e < tTension) return 0f;
        if (e < tReveal) {
            float f = (float) (e - tTension) / (tReveal - tTension);
            // f^1.5 rises slowly at first and reaches 1 at the reveal.
            return f * (float) Math.sqrt(f);
        }
        if (e < tBurst) return 1f;
        // After the burst, tension falls from 1 to 0 over 300 ms.
        return Mth.m_14036_(1f - (e - tBurst) / 300f, 0f, 1f);
    }

    /** Amplitude du tremblement de la caisse. */
    public float shake() {
        long e = elapsed();
        float amp = 0.025f * tension();
        // La montee de palier ne tremble que TANT QU'ELLE monte.
        int level = climbLevel();
        // Each climb level adds 0.012 of shake, but only until the burst.
        if (level >= 0 && e < tBurst) amp += 0.012f * level;
        if (e >= tBurst) {
            float after = (e - tBurst) / 400f;
            // A 400 ms kick after the burst, stronger for higher bands. Band 4 starts at 0.06.
            if (after < 1f) amp += 0.06f * (0.4f + 0.15f * winnerBand()) * (1f - after);
        }
        return amp;
    }

    /** Fondu du HUD avant la disparition. */
    public float hudFade() {
        long e = elapsed();
        // Reaches 0 exactly at tVanish, after fading over the last 400 ms.
        return Mth.m_14036_((tVanish - e) / 400f, 0f, 1f);
    }

    public boolean isOwner() { return owner; }
    public String openerName() { return openerName; }

    /** Debut de la prise de vue. */
    public long camStart() { return batch ? T_OPEN : T_REVEAL / 2; }

    /** Fin de la prise de vue, peu apres le debut de la disparition. */
    public long camEnd() { return tVanish + 200; }

    /** Poids de la camera de scene, 0 = absente, 1 = entierement a elle. */
    public float camWeight() {
        if (!owner || camSkipped) return 0f;
        long e = elapsed();
        long s = camStart();
        long end = camEnd();
        // No camera before camStart or after camEnd. The non-batch start is at 3500 ms.
        if (e <= s || e >= end) return 0f;
        float in = Mth.m_14036_((e - s) / (float) CAM_IN, 0f, 1f);
        float out = Mth.m_14036_((end - e) / (float) CAM_OUT, 0f, 1f);
        // The smaller of the fade-in and fade-out ramps, then smoothstepped, so overlapping ramps
        // never overshoot.
        float w = Math.min(in, out);
        return w * w * (3f - 2f * w);
    }

    public void skipCamera() {
        camSkipped = true;
    }

    /** Position de la camera de scene : elle tourne autour de la caisse et recule apres l'eclat. */
    public double[] camEye(float partial) {
        // partial is a fraction of a tick, and ticks are 50 ms, so the camera moves smoothly
        // between ticks.
        float e = elapsed() + partial * 50f;
        double look = Math.toRadians(-yaw);
        double fx = Math.sin(look);
        double fz = -Math.cos(look);
        // Turns 9 degrees per second, or 5 in batch mode, starting 40 degrees off the stored
        // facing.
        float orbit = (e - camStart()) / 1000f * (batch ? 5f : 9f);
        float dist;
        float height;
        if (batch) {
            float c = (float) ringCenter();
            if (e < tBurst) {
                // The Math.max(1, ...) keeps the ramp defined if the burst comes before camStart.
                float f = Mth.m_14036_((e - camStart()) / Math.max(1L, tBurst - camStart()), 0f, 1f);
                dist = Mth.m_14179_(f * f, 5.4f, 4.3f);
                height = c + Mth.m_14179_(f, 0.5f, 0.1f);
            } else {
                float f = Mth.m_14036_((e - tBurst) / 900f, 0f, 1f);
                // Ease-out cubic over 900 ms after the burst.
                float k = 1f - (1f - f) * (1f - f) * (1f - f);
                dist = Mth.m_14179_(k, 4.3f, 5.0f + 0.3f * winnerBand());
                height = c + Mth.m_14179_(k, 0.1f, 0.4f);
            }
        } else if (e < tReveal) {
            // tReveal - camStart is 3500 ms here, never zero.
            float f = Mth.m_14036_((e - camStart()) / (tReveal - camStart()), 0f, 1f);
            dist = Mth.m_14179_(f, 4.2f, 3.0f);
            height = Mth.m_14179_(f, 2.4f, 1.6f);
        } else if (e < tBurst) {
            float f = Mth.m_14036_((e - tReveal) / Math.max(1L, tBurst - tReveal), 0f, 1f);
            dist = Mth.m_14179_(f, 3.0f, 2.2f);
            height = Mth.m_14179_(f, 1.6f, 1.2f);
        } else {
            float f = Mth.m_14036_((e - tBurst) / 900f, 0f, 1f);
            float k = 1f - (1f - f) * (1f - f) * (1f - f);
            dist = Mth.m_14179_(k, 2.2f, 4.6f + 0.4f * winnerBand());
            height = Mth.m_14179_(k, 1.2f, 2.0f + 0.3f * winnerBand());
        }
        double a = Math.toRadians(orbit + 40f);
        // Rotates the facing vector by the orbit angle in the horizontal plane.
        double ox = fx * Math.cos(a) - fz * Math.sin(a);
        double oz = fx * Math.sin(a) + fz * Math.cos(a);
        return new double[] {x + ox * dist, y + height, z + oz * dist};
    }

    /** Point que la camera de scene regarde. */
    public double[] camTarget() {
        long e = elapsed();
        if (batch) {
            return new double[] {x, y + ringCenter() - 0.15, z};
        }
        // The aim rises from 0.9 to 1.3 over 700 ms after the burst.
        double h = e < tBurst ? 0.9
                : Mth.m_14179_(Mth.m_14036_((e - tBurst) / 700f, 0f, 1f), 0.9f, 1.3f);
        return new double[] {x, y + h, z};
    }

    /** Un clic a chaque nouvelle case du rouleau, pendant qu'il tourne. */
    public void tickReelSound(int index) {
        // Clicks only when the displayed cell changes. The index is recorded even outside the spin
        // window, so the first spin tick does not replay an old cell.
        if (index == lastReelIndex) return;
        lastReelIndex = index;
        Minecraft mc = Minecraft.m_91087_();
        // Silent before the spin and after the reel stops.
        if (mc.f_91073_ == null || elapsed() >= tReveal || elapsed() < T_SPIN) return;
        mc.f_91073_.m_7785_(x, y + 1.0, z, SoundEvents.f_12215_.m_203334_(), SoundSource.PLAYERS,
                0.35f + 0.25f * tension(), 1.2f + reelProgress() * 0.6f, false);
    }

    public ReboxProp prop() { return prop; }

    public List<ItemStack> reel() { return reel; }

    /** Palier d'un prix du rouleau, 0 s'il n'est pas connu. */
    public int band(int index) {
        // Out-of-range indices, including an empty band array, read as band 0.
        return index >= 0 && index < bands.length ? Mth.m_14045_(bands[index], 0, 4) : 0;
    }

    public ItemStack winner() { return reel.get(winnerIndex); }

    public int winnerIndex() { return winnerIndex; }

    public double x() { return x; }

    public double y() { return y; }

    public double z() { return z; }

    public float yaw() { return yaw; }

    public double reelHeight() { return reelHeight; }
}

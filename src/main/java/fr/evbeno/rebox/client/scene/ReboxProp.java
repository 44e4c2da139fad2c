package fr.evbeno.rebox.client.scene;

import fr.evbeno.rebox.ReboxTier;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Un accessoire animé : une caisse Rebox dont l'animation suit l'état posé par le jeu
 * (apparition → idle → {@code charge} → {@code open} → showcase). Le modèle, donc le nom des
 * animations, dépend du palier porté ({@link #crate}).
 */
public final class ReboxProp implements GeoAnimatable {
    /**
     * États du cycle d'animation : nom du clip, durée en millisecondes et lecture en boucle
     * ou non.
     */
    public enum State {
        /**
         * IDLE lasts 9200 ms, a little over three loops of the 3.0 s clip. SHOWCASE lasts 4000 ms,
         * exactly one loop of its 4.0 s clip.
         */
        APPEAR("appear", 600, false),
        IDLE("idle", 9200, true),
        CHARGE("charge", 2500, false),
        OPEN("open", 1000, false),
        SHOWCASE("showcase", 4000, true);

        public final String clip;
        public final long durationMs;
        public final boolean loop;

        State(String clip, long durationMs, boolean loop) {
            this.clip = clip;
            this.durationMs = durationMs;
            this.loop = loop;
        }
    }

    /** Durée des clips en boucle, en secondes. */
    public static final float IDLE_CLIP_SECONDS = 3.0f;
    public static final float SHOWCASE_CLIP_SECONDS = 4.0f;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Animations déjà résolues, par nom. */
    private final Map<String, RawAnimation> anims = new HashMap<>();
    /**
     * Static and atomic, so ids are unique across all props and threads, starting at 1.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1L);
    /** Identifiant unique de l'instance. */
    private final long id = NEXT_ID.getAndIncrement();
    /**
     * These fields are volatile so that writes made elsewhere are visible to the animation
     * callback. Each field is still updated on its own, not together.
     */
    private volatile float glow = 1f;
    /** Palier dont on tire le modèle, donc les animations. */
    private volatile ReboxTier crate = ReboxTier.VOTE;
    /** Orientation du prop : degrés autour de Y. */
    private volatile float yaw;
    /** État qui pilote l'animation du modèle. */
    private volatile State state = State.APPEAR;

    /** Palier dont le modèle est porté. */
    public ReboxTier crate() {
        return crate;
    }

    /** Affecte le palier du prop. {@code null} = {@code VOTE}. */
    public void setCrate(ReboxTier crate) {
        // Since null maps to VOTE, crate() never returns null.
        this.crate = crate == null ? ReboxTier.VOTE : crate;
    }

    /** Nom complet de l'animation : `animation.<clé>.<clip>`, avec {@code rebox_crate} comme
     *  clé quand le palier n'a pas de modèle propre. */
    public String animationName(State s) {
        // Example: TIER2 with OPEN gives "animation.tier2.open". A tier with no key of its own,
        // such as OEUF, gives "animation.rebox_crate.idle" for IDLE.
        String key = modelKey();
        return "animation." + (key != null ? key : "rebox_crate") + "." + s.clip;
    }

    /** Clé du modèle porté, ou {@code null} si le palier n'a pas de modèle propre. */
    public String modelKey() {
        return switch (crate) {
            case VOTE -> "vote";
            case TIER1 -> "tier1";
            case TIER2 -> "tier2";
            case TIER3 -> "tier3";
            case RERANDOM -> "rerandombox";
            case POKEREBOX -> "pokerebox";
            case SHINYRANDOM -> "shinyrandom";
            case COSMETIQUE -> "cosmetique";
            default -> null;
        };
    }

    public float yaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public long id() {
        return id;
    }

    /** Intensité de la lueur (1 = nominale). */
    public float glow() {
        return glow;
    }

    public void setGlow(float glow) {
        this.glow = glow;
    }

    /** État de la machine : seule source de l'animation du modèle. */
    public State state() {
        return state;
    }

    /** Affecte l'état de la machine. */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * Famille d'animation d'un palier (0 à 4). Switch exhaustif : un palier ajouté doit être
     * classé ici explicitement.
     */
    public static int crateBand(ReboxTier t) {
        // There is no default branch, so adding a tier without a case here stops compilation.
        return switch (t) {
            case VOTE -> 0;
            case TIER1 -> 1;
            case OEUF -> 1;
            case RERANDOM -> 2;
            case CHENILLE -> 2;
            case POKEREBOX, SHINYRANDOM -> 3;
            case TIER2, CHRYSALIDE, COSMETIQUE -> 3;
            case MONARQUE -> 4;
            case TIER3 -> 4;
        };
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition of 0 ticks switches clips at once, with no blending.
        controllers.add(new AnimationController<>(this, "main", 0,
                event -> {
                    // L'animation suit l'état posé par le jeu, en boucle ou non selon l'état.
                    State s = state;
                    // The state is read once into s, so the name and the loop flag come from the
                    // same state even if another thread changes it. Names are cached, so a change
                    // of tier adds new entries rather than reusing old ones.
                    RawAnimation raw = anims.computeIfAbsent(animationName(s),
                            key -> s.loop
                                    ? RawAnimation.begin().thenLoop(key)
                                    : RawAnimation.begin().thenPlay(key));
                    return event.setAndContinue(raw);
                }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        Minecraft mc = Minecraft.m_91087_();
        // With no world loaded the tick is 0.
        return mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
    }
}

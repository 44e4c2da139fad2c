package fr.evbeno.rebox.client.skin;

import fr.evbeno.rebox.particle.SkinParticleTypes;
import fr.evbeno.rebox.particle.SkinTintOptions;
import fr.evbeno.rebox.skin.AuraRegistry;
import fr.evbeno.rebox.skin.SkinAura;
import fr.evbeno.rebox.skin.SkinEntry;
import fr.evbeno.rebox.skin.SkinRegistry;
import fr.evbeno.rebox.skin.SkinSlot;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Émetteurs de particules des cosmétiques et des auras : déclarés dans les manifestes,
 * émis tick par tick par ce moteur.
 *
 * <p>Les émissions sont encadrées : plafond de vivantes par émetteur
 * ({@link SkinEntry.Emitter.Extra#cap()}), jamais plus de 8 naissances par émetteur et
 * par tick, et au-delà de {@link #MAX_DISTANCE} un porteur n'émet plus rien.
 */
public final class SkinParticleEmitters {

    /** Au-delà, un émetteur se tait. */
    private static final double MAX_DISTANCE = 24.0;

    private SkinParticleEmitters() {
    }

    /** Émetteurs dont le taux reste fractionnaire : accumulateur de « naissances attendues ». */
    private static final Map<String, Float> CARRY = new HashMap<>();
    /** Particules encore vivantes par émetteur (pour {@link SkinEntry.Emitter.Extra#cap()}). */
    private static final Map<String, Integer> ALIVE = new HashMap<>();

    /** Repart de zéro. */
    public static void clear() {
        CARRY.clear();
        ALIVE.clear();
    }

    /** Émet, pour ce tick, les particules de tous les porteurs proches. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) {
            return;
        }
        // Particules réglées au minimum : pas d'effets décoratifs du tout.
        if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) {
            return;
        }
        // Lifetimes are approximated: every counter drops by one per tick, whatever the particles'
        // real life. The early returns above skip this, so the counts stay frozen while those
        // conditions hold.
        ALIVE.replaceAll((k, v) -> Math.max(0, v.intValue() - 1));

        double maxSq = MAX_DISTANCE * MAX_DISTANCE;
        for (AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
            if (player.m_20145_() || player.m_5833_()) {
                continue;
            }
            if (player.m_20280_(mc.f_91074_) > maxSq) {
                continue;
            }
            for (SkinSlot slot : SkinSlot.values()) {
                String id = ClientSkinTracker.equipped(player.m_20148_(), slot);
                if (id == null) {
                    continue;
                }
                if (slot == SkinSlot.AURA) {
                    // En vue à la première personne, le porteur n'émet pas les particules de son aura.
                    if (FirstPersonAura.firstPersonSelf(player)) {
                        continue;
                    }
                    SkinAura aura = AuraRegistry.byId(id);
                    if (aura != null) {
                        for (SkinEntry.Emitter e : aura.emitters()) {
                            emit(player, null, e);
                        }
                    }
                } else {
                    SkinEntry entry = SkinRegistry.byId(id);
                    if (entry != null && !entry.particles().isEmpty()) {
                        for (SkinEntry.Emitter e : entry.particles()) {
                            emit(player, entry, e);
                        }
                    }
                }
            }
        }
    }

    /** Fait naître les particules de cet émetteur pour ce porteur, si tout le reste le permet. */
    private static void emit(AbstractClientPlayer player, @Nullable SkinEntry entry, SkinEntry.Emitter e) {
        SkinEntry.Emitter.Extra extra = e.extra();
        // Émetteur qui exige un rendu non additif : muet tant que le mélange n'est pas activé.
        if (e.requiresNonAdditive() && !extra.blend()) {
            return;
        }
        if (requiresMovement(e) && !isMoving(player)) {
            return;
        }
        ParticleType<SkinTintOptions> type = SkinParticleTypes.byShape(e.shape());
        if (type == null) {
            return;
        }
        // Each wearer gets one counter and one carry per emitter id.
        String key = player.m_20148_() + "/" + e.id();
        // This check comes before the carry update, so nothing builds up while the emitter sits at
        // its cap.
        if (extra.cap() > 0 && ALIVE.getOrDefault(key, 0) >= extra.cap()) {
            return;
        }

        // The rate is per second, spread over 20 ticks, and the fraction carries over. Example:
        // rate 30 gives 1.5 per tick, so births alternate 1, 2, 1, 2.
        float due = CARRY.getOrDefault(key, 0f) + (float) e.rate() / 20.0F;
        int births = (int) due;
        CARRY.put(key, due - births);
        if (births <= 0) {
            return;
        }
        // Births above 8 are dropped, not carried. Cap minus alive is at least 1 here, because the
        // cap check above passed.
        births = Math.min(births, 8);
        if (extra.cap() > 0) {
            births = Math.min(births, extra.cap() - ALIVE.getOrDefault(key, 0));
        }

        RandomSource rnd = player.m_9236_().f_46441_;
        // Aura emitters have no entry, so their bone must itself be a limb name. Unknown names
        // fall to the body top in limbOrigin.
        String limb = entry == null ? e.bone() : limbOf(entry, e.bone());
        // Computed once per call, so every birth in this tick shares the same origin.
        double[] base = limbOrigin(player, limb);
        for (int i = 0; i < births; i++) {
            // Position locale au corps + ancre du membre.
            double[] local = sample(extra, e.radius(), rnd);
            double[] off = rotate(player, e.anchorX() + local[0], e.anchorY() + local[1], e.anchorZ() + local[2]);
            // The direction is rotated like the position, so outward speed follows the body's yaw.
            double[] dir = rotate(player, local[3], local[4], local[5]);
            double speed = extra.speed() * jitter(rnd, extra.jitterSpeed());
            double[] v = velocity(e, rnd);
            spawn(player, type, e, extra,
                    base[0] + off[0], base[1] + off[1], base[2] + off[2],
                    v[0] + dir[0] * speed, v[1] + dir[1] * speed, v[2] + dir[2] * speed, rnd, key);
        }
    }

    private static void spawn(AbstractClientPlayer player, ParticleType<SkinTintOptions> type, SkinEntry.Emitter e,
                              SkinEntry.Emitter.Extra extra, double px, double py, double pz,
                              double vx, double vy, double vz, RandomSource rnd, String key) {
        Minecraft mc = Minecraft.m_91087_();
        float size = (float) (e.size() * jitter(rnd, extra.jitterSize()));
        // Durée de vie en ticks ; au moins 2.
        int life = Math.max(2, (int) Math.round(e.life() * jitter(rnd, extra.jitterLife())));
        SkinTintOptions opt = SkinTintOptions.of(type, e.colour(), size, life);
        // The engine adds the particle it creates to its live particles.
        Particle p = mc.f_91061_.m_107370_(opt, px, py, pz, vx, vy, vz);
        // A particle that was not created is not counted in ALIVE.
        if (p == null) {
            return;
        }
        // Other particle classes get their size and life only from opt.
        if (p instanceof SkinParticle sp) {
            sp.setQuadSize(size);
            sp.m_107257_(life);
            sp.configure(extra, extra.follow() ? player : null);
        }
        ALIVE.merge(key, 1, Integer::sum);
    }

    /**
     * Échantillon dans le volume de l'émetteur : position locale (au corps) et direction de
     * sortie. En blocs Minecraft.
     *
     * @return {x, y, z, dirX, dirY, dirZ}
     */
    static double[] sample(SkinEntry.Emitter.Extra extra, double radius, RandomSource rnd) {
        double r = radius;
        // The square root of a uniform value spreads samples evenly over a disc's area. The sphere
        // case uses a cube root to spread them evenly through its volume.
        double rr = extra.fill() ? r * Math.sqrt(rnd.m_188500_()) : r;
        String volume = extra.volume() == null ? "ring" : extra.volume();
        return switch (volume) {
            case "point" -> {
                // With a radius above 1e-4, a point samples a circle of that radius, like an
                // unfilled ring.
                if (r <= 1e-4) {
                    yield new double[]{0, 0, 0, 0, 1, 0};
                }
                double a = rnd.m_188500_() * Math.PI * 2;
                yield new double[]{Math.cos(a) * r, 0, Math.sin(a) * r, Math.cos(a), 0, Math.sin(a)};
            }
            case "disc" -> {
                double a = rnd.m_188500_() * Math.PI * 2;
                double d = extra.fill() ? rr : r;
                yield new double[]{Math.cos(a) * d, 0, Math.sin(a) * d, Math.cos(a), 0, Math.sin(a)};
            }
            case "sphere" -> {
                // A uniform height in [-1, 1] with a uniform angle spreads directions evenly over
                // the sphere's surface.
                double u = rnd.m_188500_() * 2 - 1;
                double a = rnd.m_188500_() * Math.PI * 2;
                double s = Math.sqrt(1 - u * u);
                double nx = s * Math.cos(a), ny = u, nz = s * Math.sin(a);
                double d = extra.fill() ? r * Math.cbrt(rnd.m_188500_()) : r;
                yield new double[]{nx * d, ny * d, nz * d, nx, ny, nz};
            }
            case "box" -> {
                double bx = (rnd.m_188500_() * 2 - 1) * r;
                double by = (rnd.m_188500_() * 2 - 1) * r;
                double bz = (rnd.m_188500_() * 2 - 1) * r;
                // Without fill, the largest coordinate is pushed to ±r, which puts the sample on
                // the cube's surface.
                if (!extra.fill()) {
                    // On cloue une face : le nuage joue l'enveloppe, pas le remplissage.
                    double ax = Math.abs(bx), ay = Math.abs(by), az = Math.abs(bz);
                    if (ax >= ay && ax >= az) {
                        bx = Math.copySign(r, bx);
                    } else if (ay >= az) {
                        by = Math.copySign(r, by);
                    } else {
                        bz = Math.copySign(r, bz);
                    }
                }
                // The floor avoids dividing by zero when r is 0 or the sample lands on the centre.
                double len = Math.max(1e-4, Math.sqrt(bx * bx + by * by + bz * bz));
                yield new double[]{bx, by, bz, bx / len, by / len, bz / len};
            }
            // Also taken for any unknown volume name.
            default -> {   // "ring"
                double a = rnd.m_188500_() * Math.PI * 2;
                double d = extra.fill() ? rr : r;
                yield new double[]{Math.cos(a) * d, 0, Math.sin(a) * d, Math.cos(a), 0, Math.sin(a)};
            }
        };
    }

    /** Facteur aléatoire dans [1 - amount ; 1 + amount], 1 si amount ≤ 0. */
    static double jitter(RandomSource rnd, double amount) {
        if (amount <= 0) {
            return 1d;
        }
        // Example: amount 0.2 gives a factor in [0.8, 1.2].
        return 1d + (rnd.m_188500_() * 2 - 1) * amount;
    }

    /** Vitesse de lancement selon le mouvement : monter, descendre, exploser, dériver… */
    private static double[] velocity(SkinEntry.Emitter e, RandomSource rnd) {
        double j = 0.01;
        return switch (e.motion() == null ? "drift" : e.motion()) {
            case "rise" -> new double[]{rnd(rnd, j), 0.02 + rnd.m_188500_() * 0.02, rnd(rnd, j)};
            case "fall" -> new double[]{rnd(rnd, j), -0.02 - rnd.m_188500_() * 0.02, rnd(rnd, j)};
            case "burst" -> new double[]{rnd(rnd, 0.12), rnd(rnd, 0.12), rnd(rnd, 0.12)};
            case "drift" -> new double[]{rnd(rnd, 0.008), rnd(rnd, 0.006), rnd(rnd, 0.008)};
            case "trail" -> new double[]{rnd(rnd, 0.004), -0.004, rnd(rnd, 0.004)};
            case "orbit" -> new double[]{rnd(rnd, 0.01), rnd(rnd, 0.004), rnd(rnd, 0.01)};
            // Unknown motion names start with zero base velocity, leaving only the speed along the
            // sampled direction.
            default -> new double[]{0, 0, 0};
        };
    }

    private static double rnd(RandomSource r, double amp) {
        return (r.m_188500_() - 0.5) * 2 * amp;
    }

    /** Tourne un vecteur du repère corps vers le monde (rotation Y). */
    private static double[] rotate(AbstractClientPlayer player, double gx, double gy, double gz) {
        double yaw = Math.toRadians(player.f_20883_);
        double c = Math.cos(yaw);
        double s = Math.sin(yaw);
        // Rotation about Y by f_20883_ in degrees. Example: at 0, the body vector (x, y, z)
        // becomes (x, y, −z).
        return new double[]{gx * c + gz * s, gy, gx * s - gz * c};
    }

    /** Origine monde de la couture d'un membre (ou du sommet du corps), corps tourné. */
    private static double[] limbOrigin(AbstractClientPlayer player, String limb) {
        // Left limbs are positive and right limbs negative on the body's X. Unknown names give the
        // body top at (0, 1.5).
        double side = switch (limb) {
            case "arm_left" -> 0.3125;
            case "arm_right" -> -0.3125;
            case "leg_left" -> 0.11875;
            case "leg_right" -> -0.11875;
            default -> 0d;
        };
        double height = switch (limb) {
            case "arm_left", "arm_right" -> 1.375;
            case "leg_left", "leg_right" -> 0.75;
            default -> 1.5;
        };
        double[] off = rotate(player, side, height, 0);
        return new double[]{player.m_20185_() + off[0], player.m_20186_() + off[1], player.m_20189_() + off[2]};
    }

    /** Cache : id du cosmétique + bone → membre. */
    private static final Map<String, String> LIMB_CACHE = new HashMap<>();
    private static final SkinModel MODEL = new SkinModel();

    /**
     * Le membre porteur d'un bone : avec une seule ancre (ou aucune), c'est elle (ou la tête) ;
     * sinon, l'ancre du modèle dont le sous-arbre contient ce bone. Mis en cache.
     */
    private static String limbOf(SkinEntry entry, String bone) {
        if (entry.anchors().size() <= 1) {
            return entry.anchors().isEmpty() ? "head" : entry.anchors().get(0);
        }
        // Cached by entry id and bone. clear() does not empty this cache, and a fallback taken
        // while the model is not baked is cached as well.
        return LIMB_CACHE.computeIfAbsent(entry.id() + "/" + bone, k -> resolveLimb(entry, bone));
    }

    /** Résolution par les os du modèle (voir {@link #limbOf}), repli sur la première ancre. */
    private static String resolveLimb(SkinEntry entry, String bone) {
        BakedGeoModel baked = MODEL.getBakedModel(entry.model());
        if (baked != null) {
            // Anchors are tried in their declared order, and the first whose subtree holds the
            // bone wins.
            for (String anchor : entry.anchors()) {
                for (GeoBone top : baked.topLevelBones()) {
                    GeoBone a = find(top, anchor);
                    if (a != null && find(a, bone) != null) {
                        return anchor;
                    }
                }
            }
        }
        return entry.anchors().get(0);
    }

    private static GeoBone find(GeoBone bone, String name) {
        if (name.equals(bone.getName())) {
            return bone;
        }
        for (GeoBone child : bone.getChildBones()) {
            GeoBone found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** L'émetteur ne vaut qu'en mouvement (« MOVING » dans sa note). */
    private static boolean requiresMovement(SkinEntry.Emitter e) {
        // A plain substring test: any note containing MOVING counts.
        return e.note() != null && e.note().contains("MOVING");
    }

    /** En déplacement horizontal, hors monture. */
    private static boolean isMoving(AbstractClientPlayer player) {
        double dx = player.m_20185_() - player.f_19854_;
        double dz = player.m_20189_() - player.f_19856_;
        // Requires more than 0.01 block of horizontal travel since the previous position (1e-4
        // squared), with m_20159_() false.
        return dx * dx + dz * dz > 1.0e-4 && !player.m_20159_();
    }
}

package fr.evbeno.rebox.client;

import fr.evbeno.rebox.network.ShinyAuraS2C;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/**
 * Renders the shiny "sparkle aura" particles client-side for the entities the
 * server reports as shining, and periodically plays Cobblemon's ambient shiny
 * chime on each of them.
 */
public final class ShinyAuraClient {

    private ShinyAuraClient() {}

    /** Cobblemon's ambient sparkle chime for a wild shiny, addressed by raw
     *  resource location. */
    private static final ResourceLocation CHIME =
            new ResourceLocation("cobblemon", "particle.wild_shiny_ambient_chime");
    /** Per-entity cadence between chimes, in ticks (~8s). */
    private static final int CHIME_PERIOD = 160;

    /** Entity ids currently known to be shining, synced from the server. */
    private static final Set<Integer> SHINING = new HashSet<>();

    /** Replaces the local shiny set from a fresh server sync. */
    public static void set(List<Integer> players) {
        // A sync replaces the whole set, so ids the server no longer lists stop sparkling on the
        // next tick.
        SHINING.clear();
        // A null list leaves the set empty, which turns every aura off.
        if (players != null) SHINING.addAll(players);
    }

    public static void handle(ShinyAuraS2C payload) { set(payload.players()); }

    /** One client tick: spawn the aura for every entity we know is shining. */
    public static void onClientTick() {
        if (SHINING.isEmpty()) return; // nothing to render
        Minecraft mc = Minecraft.m_91087_();
        // With no world there is nothing to look up; the second check returns early, so paused
        // ticks spawn no particles and play no chimes.
        if (mc.f_91073_ == null || mc.m_91104_()) return;
        for (int id : SHINING) {
            Entity entity = mc.f_91073_.m_6815_(id);
            // Ids that don't resolve to an entity on this client are skipped but stay in the set
            // until the next sync.
            if (entity == null) continue;
            sparkle(mc, entity);
            // Offset the cadence by each entity's id so shinies don't all
            // chime on the same tick.
            if ((mc.f_91073_.m_46467_() + id) % CHIME_PERIOD == 0) {
                // Each entity chimes once every 160 ticks; for example, id 5 chimes when the game
                // time modulo 160 is 155.
                chime(mc, entity);
            }
        }
    }

    /** Rising wisps scattered around the body plus occasional flecks, gently rising. */
    private static void sparkle(Minecraft mc, Entity entity) {
        RandomSource rng = mc.f_91073_.f_46441_;
        for (int i = 0; i < 2; i++) {
            // Each of the two tries passes 55% of the time, about 1.1 wisps per tick on average.
            if (rng.m_188501_() > 0.55f) continue; // sparse, so the aura reads as shimmer not snow
            double angle = rng.m_188500_() * Math.PI * 2.0;
            // The wisps land 0.35 to 0.70 blocks from the centre.
            double radius = 0.35 + rng.m_188500_() * 0.35; // hug the body's silhouette
            double x = entity.m_20185_() + Math.cos(angle) * radius;
            double z = entity.m_20189_() + Math.sin(angle) * radius;
            // Height runs from 0.2 above the feet to one full entity height above that.
            double y = entity.m_20186_() + 0.2 + rng.m_188500_() * entity.m_20206_();
            mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y, z, 0.0, 0.02 + rng.m_188500_() * 0.02, 0.0);
        }
        // A fleck appears on roughly one tick in four, within 0.4 blocks of the centre on x and z.
        if (rng.m_188501_() < 0.25f) {
            double x = entity.m_20185_() + (rng.m_188500_() - 0.5) * 0.8;
            double y = entity.m_20186_() + 0.4 + rng.m_188500_() * entity.m_20206_();
            double z = entity.m_20189_() + (rng.m_188500_() - 0.5) * 0.8;
            mc.f_91073_.m_7106_(ParticleTypes.f_175828_, x, y, z, 0.0, 0.01, 0.0);
        }
    }

    /**
     * The chime resource location wrapped as a {@code SoundEvent}, since
     * {@code playLocalSound} takes an event rather than a bare
     * {@code ResourceLocation}. Built once and shared by every chime.
     */
    private static final SoundEvent CHIME_SOUND = SoundEvent.m_262824_(CHIME);

    private static void chime(Minecraft mc, Entity entity) {
        mc.f_91073_.m_7785_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                CHIME_SOUND, SoundSource.PLAYERS, 0.6f, 1.0f, false);
    }
}

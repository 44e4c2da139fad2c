package fr.evbeno.rebox.client.skin;

import fr.evbeno.rebox.skin.SkinEntry;
import fr.evbeno.rebox.skin.SkinSlot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * État de rendu d'un cosmétique porté par un joueur : l'{@link AnimatableInstanceCache}
 * propre à ce porteur. Une instance par (porteur, slot).
 *
 * <p>Deux contrôleurs :
 * <ol>
 *   <li>{@code idle} — la boucle de fond (clip de mouvement si le porteur bouge, sinon
 *       clip d'idle), coupée pendant une émote.</li>
 *   <li>{@code emote} — une émote par-dessus, déclenchée par {@link #triggerEmote()}.</li>
 * </ol>
 */
public final class WornSkin implements GeoAnimatable {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final long instanceId;
    /** Cache des {@link RawAnimation} résolues (évite d'en recréer chaque tick). */
    private final Map<String, RawAnimation> anims = new HashMap<>();

    /** Cosmétique à afficher ; null tant qu'aucune entrée n'est posée. */
    private volatile SkinEntry entry;
    private volatile boolean moving;
    private volatile boolean emoteRequested;
    private volatile boolean emotePlaying;

    public WornSkin(UUID owner, SkinSlot slot) {
        // Distinct par (porteur, slot) : chaque porteur garde ses propres animations.
        this.instanceId = (owner.getMostSignificantBits() ^ owner.getLeastSignificantBits()) * 31L + slot.ordinal();
    }

    public void setEntry(SkinEntry entry) {
        this.entry = entry;
    }

    public SkinEntry entry() {
        return entry;
    }

    /** Identifiant stable par (porteur, slot). */
    public long instanceId() {
        return instanceId;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    /** Demande l'émote ; une émote non bouclée en cours est interrompue à la place. */
    public void triggerEmote() {
        SkinEntry entry = this.entry;
        SkinEntry.Clip clip = entry == null ? null : entry.emoteClip();
        if (clip == null) {
            return;
        }
        // A second trigger while a non-looping emote plays stops it instead of restarting it. With
        // a looping clip, it requests a restart.
        if (emotePlaying && !clip.loop()) {
            emotePlaying = false;
            return;
        }
        emoteRequested = true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches between clips at once, without blending.
        controllers.add(new AnimationController(this, "idle", 0, state -> {
            SkinEntry entry = this.entry;
            // Read once into a local, so a setEntry call during evaluation cannot swap the entry
            // halfway.
            if (entry == null || emotePlaying) {
                // Rien à jouer, ou l'émote a la main.
                return PlayState.STOP;
            }
            // Falls back to the idle clip when the wearer is still or no moving clip exists.
            SkinEntry.Clip clip = moving ? entry.movingClip() : null;
            if (clip == null) {
                clip = entry.idleClip();
            }
            if (clip == null) {
                return PlayState.STOP;
            }
            return state.setAndContinue(raw(clip));
        }));

        controllers.add(new AnimationController(this, "emote", 0, state -> {
            SkinEntry entry = this.entry;
            SkinEntry.Clip clip = entry == null ? null : entry.emoteClip();
            if (clip == null) {
                return PlayState.STOP;
            }
            if (emoteRequested) {
                // The request is consumed here, so several triggers before the next evaluation
                // start only one emote.
                emoteRequested = false;
                emotePlaying = true;
                // Relance l'émote depuis le début.
                state.getController().forceAnimationReset();
                return state.setAndContinue(raw(clip));
            }
            if (!emotePlaying) {
                return PlayState.STOP;
            }
            if (!clip.loop() && state.getController().hasAnimationFinished()) {
                // Émote jouée une fois et terminée : on rend la main à l'idle.
                emotePlaying = false;
            }
            return PlayState.CONTINUE;
        }));
    }

    /** Marque l'émote comme terminée. */
    public void emoteFinished() {
        emotePlaying = false;
    }

    public boolean emoteActive() {
        return emotePlaying;
    }

    private RawAnimation raw(SkinEntry.Clip clip) {
        // Keyed by animation name only, so the loop flag of the first clip seen under a name is
        // reused for that name.
        return anims.computeIfAbsent(clip.animationName(),
                name -> clip.loop()
                        ? RawAnimation.begin().thenLoop(name)
                        : RawAnimation.begin().thenPlay(name));
    }

    // -------------------------------------------------------------------- GeoAnimatable

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        Minecraft mc = Minecraft.m_91087_();
        // Animation time follows world game time, and is 0 while there is no world.
        return mc.f_91073_ == null ? 0D : mc.f_91073_.m_46467_();
    }
}

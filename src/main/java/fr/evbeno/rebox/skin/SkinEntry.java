package fr.evbeno.rebox.skin;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Une piece de cosmetique : un modele, une texture, une rarete, sa pose, ses clips,
 * ses particules et ses membranes.
 */
public record SkinEntry(
        String id,
        SkinSlot slot,
        List<String> anchors,
        SkinRarity rarity,
        ResourceLocation model,
        ResourceLocation texture,
        boolean glow,
        double scale,
        double offsetX,
        double offsetY,
        double offsetZ,
        // Decalage propre a chaque ancrage ; absent = offsetX/Y/Z.
        Map<String, double[]> offsets,
        // Les clips d'animation ; vide = modele statique.
        List<Clip> clips,
        // Les emetteurs de particules attaches au modele.
        List<Emitter> particles,
        // Texture des membranes, null = pas de membrane.
        ResourceLocation membraneTexture,
        // Les membranes : leurs coins et leurs UV.
        List<Membrane> membranes,
        // Nombre d'images de la bande de texture verticale ; 1 = texture statique.
        int textureFrames,
        // Images par seconde de la bande ; <= 0 = 10.
        double textureFps) {

    /** Une piece a la texture animee en bande de plusieurs images. */
    public boolean texturedStrip() { return textureFrames > 1; }

    /** Image de la bande affichee a cet instant du jeu, en boucle. */
    public int textureFrameAt(long gameTime) {
        // Zero, negative and single-frame counts all mean a static texture on frame 0.
        if (textureFrames <= 1) return 0;
        double fps = textureFps > 0 ? textureFps : 10.0;
        // gameTime counts ticks at 20 per second. With 4 frames at 10 fps, tick 30 gives 30*10/20
        // = 15, and 15 mod 4 gives frame 3. floorMod keeps the result in 0..frames-1 even for a
        // negative time.
        return (int) Math.floorMod((long) (gameTime * fps / 20.0), (long) textureFrames);
    }

    /** Un emetteur de particules : ancrage, forme, couleur, mouvement, taille, duree, cadence,
     *  note et reglages fins. */
    public record Emitter(String id, String role, String bone, double anchorX, double anchorY,
            double anchorZ, double radius, String shape, int colour, String motion, double size,
            int life, double rate, String note, Emitter.Extra extra) {

        /** Reglages fins d'un emetteur. */
        public record Extra(String volume, boolean fill, double speed, double accelX, double accelY,
                double accelZ, double drag, int cap, boolean spinRandom, double spinRate, double fadeIn,
                double fadeOut, String facing, boolean stretch, boolean follow, boolean blend,
                double jitterSize, double jitterLife, double jitterSpeed) {

            public static Extra defaults() {
                // Fade out is 1.0 and facing is "camera". Every other amount, including cap,
                // starts at zero.
                return new Extra("ring", false, 0.0, 0.0, 0.0, 0.0, 0.0, 0,
                        false, 0.0, 0.0, 1.0, "camera", false, false, false,
                        0.0, 0.0, 0.0);
            }
            /**
             * Facing is compared exactly and case-sensitively, so null matches neither check.
             */
            public boolean upright() { return "upright".equals(facing); }
            public boolean ground() { return "ground".equals(facing); }
        }

        /** Rayon > 0 = l'emetteur se repartit en anneau autour de son ancrage. */
        public boolean onRing() { return radius > 1.0e-4; }

        /** La note de l'emetteur demande un rendu non additif. */
        public boolean requiresNonAdditive() { return note != null
                && note.toLowerCase(java.util.Locale.ROOT).contains("not additive"); }

    }

    /** Une membrane : ses coins et son rectangle de texture. */
    public record Membrane(List<Corner> corners, float u0, float v0, float u1, float v1) {}

    /** Un coin de membrane : l'os qui le porte et sa position. */
    public record Corner(String bone, float x, float y, float z) {}

    /** Les membranes ne se rendent qu'avec une texture et au moins une membrane. */
    public boolean hasMembranes() { return membraneTexture != null && !membranes.isEmpty(); }

    /** Un clip d'animation : son nom, son animation source, son role, sa longueur et sa boucle. */
    public record Clip(String name, String animationName, String role, double length, boolean loop) {
        /** Clip de repos : tout role autre que "emote" et "moving". */
        public boolean isIdle() { return !"emote".equals(role) && !"moving".equals(role); }

        /** Clip de deplacement. */
        public boolean isMoving() { return "moving".equals(role); }

        /** Geste ponctuel. */
        public boolean isEmote() { return "emote".equals(role); }
    }

    /** Une piece sans clip garde une pose figee. */
    public boolean animated() { return !clips.isEmpty(); }

    /** Le clip de repos, sinon le premier clip, sinon null. */
    public Clip idleClip() {
        // The first idle clip wins. When every clip is an emote or moving clip, the first clip is
        // returned anyway.
        for (Clip c : clips) if (c.isIdle()) return c;
        return clips.isEmpty() ? null : clips.get(0);
    }

    /** Le clip de deplacement, s'il existe. */
    public Clip movingClip() {
        for (Clip c : clips) if (c.isMoving()) return c;
        return null;
    }

    /** Le geste, s'il existe. */
    public Clip emoteClip() {
        for (Clip c : clips) if (c.isEmote()) return c;
        return null;
    }

    /** Le decalage de cette piece sur cet ancrage, sinon le decalage general. */
    public double[] offsetFor(String anchor) {
        // A per-anchor offset is the array stored in the map, so changing it changes this entry.
        // The fallback is a new array on each call.
        double[] byAnchor = offsets == null ? null : offsets.get(anchor);
        return byAnchor != null ? byAnchor : new double[]{offsetX, offsetY, offsetZ};
    }
}

package fr.evbeno.rebox.client.ui;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.evbeno.rebox.client.scene.PetCard;
import fr.evbeno.rebox.client.scene.SkinCard;
import fr.evbeno.rebox.loot.PetCatalog;
import fr.evbeno.rebox.loot.SkinCatalog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

/**
 * Draws card items in the GUI as 3D models. The renderers and card objects are static and shared,
 * so each draw sets their state before rendering.
 */
public final class CardIcon {

    /** Renderer des cartes de skin, reutilise pour tout le GUI. */
    private static final SkinCard.Renderer SKIN = new SkinCard.Renderer();

    /**
     * Overwritten through setSkin on every skin draw.
     */
    private static final SkinCard SKIN_CARD = new SkinCard();

    /** Renderer des cartes de pet, reutilise pour tout le GUI. */
    private static final PetCard.Renderer PET = new PetCard.Renderer();

    private static final PetCard PET_CARD = new PetCard();

    /** Fraction de la case occupee par le rendu 3D (marge incluse). */
    private static final float FILL = 0.86f;
    /** Inclinaison et rotation de la vue. */
    private static final float PITCH = -12f;
    private static final float YAW = 200f;

    private CardIcon() {
    }

    /** Vrai si la carte s'affiche en rendu 3D (skin attache ou pet avec modele). */
    public static boolean is3D(ItemStack stack) {
        // Same test as draw. draw may still fall back to the plain item when no model or bounds
        // are found.
        Optional<PetCatalog.Pet> pet = PetCatalog.ofCard(stack);
        return SkinCatalog.ofCard(stack).isPresent()
            || pet.isPresent() && PetCard.hasModel(pet.get());
    }

    /**
     * Dessine la carte en 3D si elle correspond a un skin ou a un pet avec modele, sinon l'item
     * vanilla. {@code size} est le cote de la case en pixels d'interface.
     */
    public static void draw(GuiGraphics g, ItemStack stack, int x, int y, int size) {
        // Nothing is drawn for a null stack or when the check on it holds.
        if (stack == null || stack.m_41619_()) {
            return;
        }
        Optional<SkinCatalog.Skin> skin = SkinCatalog.ofCard(stack);
        Optional<PetCatalog.Pet> pet = PetCatalog.ofCard(stack);
        boolean drawPet = pet.isPresent() && PetCard.hasModel(pet.get());
        if (skin.isEmpty() && !drawPet) {
            item(g, stack, x, y);
            return;
        }

        ResourceLocation model;
        BakedGeoModel baked;
        // A skin match takes precedence over a pet match.
        if (skin.isPresent()) {
            SKIN_CARD.setSkin(skin.get());
            model = SKIN.getGeoModel().getModelResource(SKIN_CARD);
            baked = model == null ? null : SKIN.getGeoModel().getBakedModel(model);
        } else {
            PET_CARD.set(pet.get(), PetCatalog.isShinyCard(stack));
            model = PET.getGeoModel().getModelResource(PET_CARD);
            baked = model == null ? null : PET.getGeoModel().getBakedModel(model);
        }
        // No bounds means no usable model, so the plain item is drawn instead.
        float[] box = bounds(baked, model);
        if (box == null) {
            item(g, stack, x, y);
            return;
        }

        float w = box[3] - box[0];
        float h = box[4] - box[1];
        float d = box[5] - box[2];
        // Plus grande dimension, la profondeur comptee a moitie.
        float span = Math.max(Math.max(w, h), d * 0.5f);
        // A flat or empty box would make the scale blow up.
        if (span <= 1e-4f) {
            item(g, stack, x, y);
            return;
        }
        float f = size * FILL / span;

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Centre de la case, en avant du GUI.
        pose.m_252880_(x + size / 2f, y + size / 2f, 120f);
        pose.m_252781_(Axis.f_252529_.m_252977_(PITCH));
        pose.m_252781_(Axis.f_252436_.m_252977_(YAW));
        // -f en Y : negatif pour recoller la lecture du GUI (haut de la case = haut du modele).
        pose.m_85841_(f, -f, f);
        // Applied after the scale, so this is in model units. It moves the box centre, shifted a
        // further 0.5 per axis, onto the slot centre.
        pose.m_252880_(-(box[0] + box[3]) / 2f - 0.5f, -(box[1] + box[4]) / 2f - 0.5f,
            -(box[2] + box[5]) / 2f - 0.5f);

        MultiBufferSource.BufferSource buffers = g.m_280091_();
        Lighting.m_166384_();
        if (skin.isPresent()) {
            SKIN.render(pose, SKIN_CARD, buffers, null, null, 15728880);
        } else {
            PET.render(pose, PET_CARD, buffers, null, null, 15728880);
        }
        // Kept before the lighting reset and the pop, while the 3D setup is still in place.
        buffers.m_109911_();
        Lighting.m_84931_();
        pose.m_85849_();
    }

    private static void item(GuiGraphics g, ItemStack stack, int x, int y) {
        g.m_280480_(stack, x, y);
        g.m_280262_();
    }

    /** Boites englobantes deja mesurees (coordonnees du modele), par modele. */
    private static final Map<ResourceLocation, float[]> BOUNDS = new HashMap<>();

    public static float[] bounds(BakedGeoModel baked, ResourceLocation key) {
        if (baked == null || key == null) {
            return null;
        }
        float[] cached = BOUNDS.get(key);
        if (cached != null) {
            return cached;
        }
        float[] box = new float[] {
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
            -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE
        };
        for (GeoBone bone : baked.topLevelBones()) {
            measure(bone, box);
        }
        // The box is still at its start values when no vertex was seen, so an empty model yields
        // null.
        if (box[0] > box[3]) {
            return null;
        }
        // The cached array itself is returned. Callers share it and must not change it.
        BOUNDS.put(key, box);
        return box;
    }

    /** Etend la boite avec les sommets des cubes de l'os et de ses os-enfants. */
    private static void measure(GeoBone bone, float[] box) {
        // Uses vertex positions as stored, with no bone transform applied. Null quads are skipped.
        for (GeoCube cube : bone.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) {
                    continue;
                }
                for (GeoVertex vertex : quad.vertices()) {
                    Vector3f p = vertex.position();
                    box[0] = Math.min(box[0], p.x());
                    box[1] = Math.min(box[1], p.y());
                    box[2] = Math.min(box[2], p.z());
                    box[3] = Math.max(box[3], p.x());
                    box[4] = Math.max(box[4], p.y());
                    box[5] = Math.max(box[5], p.z());
                }
            }
        }
        for (GeoBone child : bone.getChildBones()) {
            measure(child, box);
        }
    }
}

package fr.evbeno.rebox.client.skin;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.evbeno.rebox.skin.AuraRegistry;
import fr.evbeno.rebox.skin.SkinAura;
import fr.evbeno.rebox.skin.SkinEntry;
import fr.evbeno.rebox.skin.SkinRegistry;
import fr.evbeno.rebox.skin.SkinSlot;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Draws every equipped skin slot on top of the player. Baked models are shared, so bone visibility
 * is changed per anchor and put back after each skin.
 */
public final class WornSkinLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private final SkinObjectRenderer renderer = new SkinObjectRenderer();
    private final AuraObjectRenderer auraRenderer = new AuraObjectRenderer();

    public WornSkinLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Nothing is drawn for the player when either check holds.
        if (player.m_20145_() || player.m_5833_()) {
            return;
        }
        for (SkinSlot slot : SkinSlot.values()) {
            // A null id means the slot is empty.
            String id = ClientSkinTracker.equipped(player.m_20148_(), slot);
            if (id == null) {
                continue;
            }
            // Aura : rendue en pleine lumiere, avec son propre renderer.
            if (slot == SkinSlot.AURA) {
                if (FirstPersonAura.hideModel(player)) {
                    continue;
                }
                SkinAura aura = AuraRegistry.byId(id);
                // An aura without a model draws nothing. The continue below keeps aura ids out of
                // SkinRegistry lookups.
                if (aura != null && aura.model() != null) {
                    renderSkin(pose, buffer, 0xF000F0, player, slot, aura.model(), partialTick,
                        this.auraRenderer);
                }
                continue;
            }
            SkinEntry entry = SkinRegistry.byId(id);
            // Unknown ids are skipped without notice.
            if (entry == null) {
                continue;
            }
            renderSkin(pose, buffer, packedLight, player, slot, entry, partialTick, this.renderer);
        }
    }

    /**
     * Renders the whole model once per anchor, with only that anchor's bone subtree visible. A
     * skin with three anchors costs three render calls.
     */
    private void renderSkin(PoseStack pose, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                            SkinSlot slot, SkinEntry entry, float partialTick,
                            GeoObjectRenderer<WornSkin> renderer) {
        WornSkin worn = ClientSkinTracker.animatableFor(player.m_20148_(), slot, entry);
        // Set before any render so the animation sees the current movement state.
        worn.setMoving(player.f_19787_ != player.f_19867_);

        // Texture animee en bande (voir UvStripSource) : le buffer est enveloppe pour suivre la trame courante.
        if (entry.texturedStrip()) {
            long tick = player.m_9236_().m_46467_();
            // Only the local parameter is reassigned, so other skins keep the unwrapped buffer.
            buffer = UvStripSource.wrap(buffer, entry.textureFrames(), entry.textureFrameAt(tick));
        }

        GeoModel<WornSkin> model = renderer.getGeoModel();
        ResourceLocation modelRes = model.getModelResource(worn);
        BakedGeoModel baked = model.getBakedModel(modelRes);
        // Returning here leaves the bones untouched, so no restore is needed.
        if (baked == null) {
            return;
        }
        SkinMembraneLayer.trackBones(baked, entry);

        for (String anchor : entry.anchors()) {
            // "root" has no limb and renders in the layer's own frame. Any other name without a
            // limb is skipped.
            boolean root = "root".equals(anchor);
            ModelPart part = root ? null : limb(anchor);
            if (part == null && !root) {
                continue;
            }
            // Null when no bone carries that name. showOnly then makes the whole model visible at
            // this anchor.
            var bone = findAnchor(baked, anchor, entry);

            // Masquage par os via l'API de GeckoLib (setHidden / setChildrenHidden) :
            // seul l'os d'ancrage et son sous-arbre restent visibles.
            showOnly(baked, bone);

            // Push and pop per anchor, so transforms never accumulate across anchors.
            pose.m_85836_();
            if (part != null) {
                part.m_104299_(pose);
            }
            // Order matters: the offset is applied in the flipped frame but unscaled, while the
            // pivot shift below is scaled by s.
            pose.m_85841_(-1.0F, -1.0F, 1.0F);
            double[] off = SkinOffsets.offset(entry, anchor);
            pose.m_85837_(off[0], off[1], off[2]);
            float s = (float) SkinOffsets.scale(entry);
            pose.m_85841_(s, s, s);
            if (bone != null) { // recentre l'os isole sur son pivot
                // Pivots are divided by 16 to match pose units. Example: pivot Y 24 moves by -1.5,
                // which becomes -0.75 once scale 0.5 applies.
                pose.m_85837_(-bone.getPivotX() / 16.0, -bone.getPivotY() / 16.0, -bone.getPivotZ() / 16.0);
            }
            renderer.render(pose, worn, buffer, null, null, packedLight);
            pose.m_85849_();
        }

        // Remettre le modele partage dans son etat complet pour les autres objets qui le rendent.
        restore(baked);
    }

    @Nullable
    private ModelPart limb(String anchor) {
        // Unknown anchor names map to null.
        PlayerModel<AbstractClientPlayer> m = m_117386_();
        return switch (anchor) {
            case "head" -> m.f_102808_;
            case "body" -> m.f_102810_;
            case "arm_left" -> m.f_102812_;
            case "arm_right" -> m.f_102811_;
            case "leg_left" -> m.f_102814_;
            case "leg_right" -> m.f_102813_;
            default -> null;
        };
    }

    // --- Isolation par os (API GeckoLib : setHidden / setChildrenHidden) ---
    // setHidden() -> masque l'os (ses cubes ne sont plus emis). setChildrenHidden() -> masque les os
    // enfants.

    /** Ancrage correspondant a l'emplacement cible, reconnu par nom dans l'arbre de CE modele. */
    @Nullable
    private static GeoBone findAnchor(BakedGeoModel model, String anchor, SkinEntry entry) {
        // An anchor the entry does not list never matches, whatever the model holds.
        if (!entry.anchors().contains(anchor)) {
            return null;
        }
        // Searched depth-first across the top-level bones in order. With duplicate names, the
        // first found wins.
        for (GeoBone b : model.topLevelBones()) {
            GeoBone found = search(b, anchor);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Nullable
    private static GeoBone search(GeoBone bone, String name) {
        // Preorder: the bone itself is tested before its children.
        if (name.equals(bone.getName())) {
            return bone;
        }
        for (GeoBone child : bone.getChildBones()) {
            GeoBone found = search(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Ne montre que {@code keep} (et son sous-arbre) ; cache le reste. */
    private static void showOnly(BakedGeoModel model, @Nullable GeoBone keep) {
        for (GeoBone b : model.topLevelBones()) {
            apply(b, keep);
        }
    }

    /**
     * Pose l'etat "hidden"/"childrenHidden" d'un os depuis {@code keep} :
     * <ul>
     *   <li>os cible : visible + enfants visibles ;</li>
     *   <li>ancetre de la cible : cache lui-meme (ne rend pas ses propres cubes), ses enfants
     *       sont traites a leur tour ;</li>
     *   <li>os sans rapport : cache + os-enfants caches.</li>
     * </ul>
     * Avec {@code keep == null} (aucun ancrage), tout redevient visible.
     */
    private static void apply(GeoBone bone, @Nullable GeoBone keep) {
        if (keep == null) {
            bone.setHidden(false);
            bone.setChildrenHidden(false);
            for (GeoBone child : bone.getChildBones()) {
                apply(child, null);
            }
            return;
        }
        if (bone == keep) {
            bone.setHidden(false);
            bone.setChildrenHidden(false);
            return;
        }
        // The subtree is walked again at each level, so cost grows with depth times subtree size.
        boolean ancestor = contains(bone, keep);
        bone.setHidden(true);                  // l'os n'emet jamais ses propres cubes
        bone.setChildrenHidden(!ancestor);     // un non-ancetre coupe tout le sous-arbre (cubes + os)
        if (ancestor) {
            for (GeoBone child : bone.getChildBones()) {
                apply(child, keep);
            }
        }
    }

    /** Vrai si {@code target} est un os-enfant (direct ou indirect) de {@code bone}. */
    private static boolean contains(GeoBone bone, GeoBone target) {
        // The bone itself does not count; only descendants match.
        for (GeoBone child : bone.getChildBones()) {
            if (child == target || contains(child, target)) {
                return true;
            }
        }
        return false;
    }

    /** Remet tout l'arbre partage visible (etat par defaut, en fin de rendu). */
    private static void restore(BakedGeoModel model) {
        for (GeoBone b : model.topLevelBones()) {
            restore(b);
        }
    }

    private static void restore(GeoBone bone) {
        bone.setHidden(false);
        bone.setChildrenHidden(false);
        for (GeoBone child : bone.getChildBones()) {
            restore(child);
        }
    }
}

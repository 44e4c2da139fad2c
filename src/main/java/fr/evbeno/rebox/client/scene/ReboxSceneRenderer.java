package fr.evbeno.rebox.client.scene;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.evbeno.rebox.loot.PetCatalog;
import fr.evbeno.rebox.loot.SkinCatalog;
import fr.evbeno.rebox.util.DaText;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Dessine, chaque image et directement dans le <b>monde 3D</b>, les mises en scène de reboxes
 * courantes (coffre, bandeau défilant ou anneau de lots, et dévoilement).
 */
public final class ReboxSceneRenderer {

    /**
     * Reel positions are in text units: card i sits at i * 40 - offset, and only cards within 150
     * units of the marker (about 3.75 cards each side) are drawn.
     */
    private static final float CARD_STEP = 40f;
    /**
     * This must stay the inverse of the 0.025 scale used for text, or ring names drift away from
     * their slots.
     */
    private static final float TEXT_UNITS_PER_BLOCK = 40f;
    private static final float WINDOW = 150f;
    private static final float NAME_MAX_WIDTH = 36f;
    private static final float NAME_BASELINE = 13f;

    private static final float REEL_ITEM_SIZE = 0.52f;

    private static final float PRIZE_ITEM_SIZE = 0.62f;
    private static final float PRIZE_HOVER = 1.15f;
    private static final float PRIZE_START = 0.35f;
    private static final float PRIZE_RISE = 0.7f;
    private static final float PRIZE_SPIN = 55f;
    private static final float PRIZE_BOB = 0.05f;
    private static final float PRIZE_BOB_HZ = 1.6f;

    /** Échelle du modèle 3D du coffre. */
    private static final float MODEL_SCALE = 0.5f;

    /**
     * These single shared instances are reconfigured before each draw, so draws must stay one at a
     * time.
     */
    private static final ReboxCrateRenderer CRATE = new ReboxCrateRenderer();
    private static final SkinCard.Renderer SKIN_RENDERER = new SkinCard.Renderer();
    private static final SkinCard SKIN_CARD = new SkinCard();

    /** Échelle monde d'une carte de skin ou d'animal par rapport à un item plat. */
    private static final float SKIN_CARD_SCALE = 0.55f;

    private static final PetCard.Renderer PET_RENDERER = new PetCard.Renderer();
    private static final PetCard PET_CARD = new PetCard();

    private static final float BATCH_ITEM_SIZE = 0.42f;
    private static final float BATCH_BEST_BOOST = 1.15f;
    private static final float BATCH_NAME_SCALE = 0.55f;
    /** Largeur max. du nom d'un lot de l'anneau (unités texte). */
    private static final float BATCH_NAME_MAX = 50f;

    private ReboxSceneRenderer() {}

    /** Tick client : avance les mises en scène. */
    public static void onClientTick() {
        ReboxScene.tick();
    }

    /** Rendu monde de toutes les mises en scène actives. */
    public static void onRenderLevel(PoseStack pose, Camera camera) {
        List<ReboxScene> scenes = ReboxScene.active();
        if (scenes.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Vec3 cam = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // éclairage des modèles et items aligné sur la matrice monde courante
        Lighting.m_252756_(pose.m_85850_().m_252922_());

        // 1) les coffres, d'un coup (un flush)
        for (ReboxScene scene : scenes) {
            // Light is sampled half a block above the scene origin.
            int light = LevelRenderer.m_109541_(mc.f_91073_,
                    BlockPos.m_274561_(scene.x(), scene.y() + 0.5, scene.z()));
            renderCrate(scene, pose, cam, buffers, light, mc);
        }
        // Each pass is flushed before the next, so crates are drawn under halos and effects, and
        // those under the text.
        buffers.m_109911_();

        // 2) halos du batch, prix et effets de dévoilement
        for (ReboxScene scene : scenes) {
            if (scene.isBatch()) renderBatchHalos(scene, pose, cam, buffers, mc);
            
            if (scene.prizeVisible()) {
                renderPrize(scene, pose, cam, buffers, mc);
                RevealFx.render(scene, pose, cam, buffers, bandColor(scene.revealBand()));
			} else {
                RevealFx.renderCharge(scene, pose, cam, buffers);
            }
        }
        buffers.m_109911_();

        // 3) les bandeaux / cartes (face caméra)
        for (ReboxScene scene : scenes) {
            if (scene.isBatch()) renderBatch(scene, pose, cam, buffers, mc);
            else renderReel(scene, pose, cam, buffers, mc);
        }
        buffers.m_109911_();

        Lighting.m_252756_(pose.m_85850_().m_252922_());
    }

    private static void renderCrate(ReboxScene scene, PoseStack pose, Vec3 cam,
                                    MultiBufferSource buffers, int worldLight, Minecraft mc) {
        pose.m_85836_();
        float shake = scene.shake();
        float e = scene.elapsed();
        // tremblement horizontal uniquement : le coffre tremble sans s'enfoncer
        pose.m_85837_(scene.x() - cam.f_82479_ + Mth.m_14031_(e * 0.09f) * shake,
                scene.y() - cam.f_82480_,
                scene.z() - cam.f_82481_ + Mth.m_14089_(e * 0.11f + 1f) * shake);
        pose.m_252781_(Axis.f_252436_.m_252977_(scene.yaw()));
        // The 0.001 floor keeps the scale non-zero while the crate shrinks away.
        float s = MODEL_SCALE * scene.crateSize() * Math.max(0.001f, scene.crateScale());
        pose.m_85841_(s, s, s);
        pose.m_85837_(-0.5, -0.51, -0.5); // coller le socle du modèle au sol
        int self = scene.selfLight();
        // The brighter of the world block light and the crate's own light is combined with the
        // world sky light.
        int lit = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(worldLight), self),
                LightTexture.m_109894_(worldLight));
        scene.prop().setGlow(scene.glowIntensity());
        scene.prop().setYaw(scene.yaw());
        CRATE.render(pose, scene.prop(), buffers, null, null, lit);
        pose.m_85849_();
    }

    /** Fraction de tick de l'image courante. */
    private static float partialTick(Minecraft mc) {
        return mc.m_91296_();
    }

    /** Bandeau défilant des noms, marqueur et bandeau de dévoilement. Espace caméra. */
    private static void renderReel(ReboxScene scene, PoseStack pose, Vec3 cam,
                                   MultiBufferSource buffers, Minecraft mc) {
        List<ItemStack> reel = scene.reel();
        float offset = scene.reelOffset() * CARD_STEP;
        boolean cards = scene.cardsVisible();
        // son de défilement selon la carte sous le marqueur
        if (cards) scene.tickReelSound(Math.round(offset / CARD_STEP));
        Font font = mc.f_91062_;

        pose.m_85836_();
        pose.m_85837_(scene.x() - cam.f_82479_, scene.y() + scene.reelHeight() - cam.f_82480_, scene.z() - cam.f_82481_);
        pose.m_252781_(mc.f_91063_.m_109153_().m_253121_());
        // Text space: 1 block = 40 units, with x and y mirrored.
        pose.m_85841_(-0.025f, -0.025f, 0.025f);

		// matrice commune aux textes du bandeau
        Matrix4f m = pose.m_85850_().m_252922_();

        for (int i = 0; cards && i < reel.size(); i++) {
            float dx = i * CARD_STEP - offset;
            if (Math.abs(dx) > WINDOW) continue;
            // Focus is 1 under the marker and 0 at the window edge. Opacity is full while |dx| ≤
            // 56.25. For example, dx = 120 gives focus 0.2 and alpha 81. Below 8, the name is
            // skipped.
            float focus = 1f - Mth.m_14036_(Math.abs(dx) / WINDOW, 0f, 1f);
            int alpha = (int) (Mth.m_14036_(focus * 1.6f, 0f, 1f) * 255f);
            if (alpha < 8) continue;
            ItemStack stack = reel.get(i);
            String name = SkinCatalog.ofCard(stack).map(SkinCatalog.Skin::display)
                    .orElseGet(() -> stack.m_41786_().getString());
            // The top byte carries the fade and the low 24 bits the band colour. The background
            // uses half that alpha.
            int color = (alpha << 24) | (bandColor(scene.displayBand(i)) & 0xFFFFFF);
            int bg = (alpha / 2) << 24; // fond noir semi-transparent

            float width = font.m_92895_(name);
            // Names are squeezed to at most 36 units: a 72-unit name is drawn at scale 0.5. It is
            // centred on its unscaled width, and the scale is applied around that centre.
            float shrink = width > NAME_MAX_WIDTH ? NAME_MAX_WIDTH / width : 1f;

            pose.m_85836_();
            pose.m_252880_(dx, NAME_BASELINE, 0f);
            pose.m_85841_(shrink, shrink, 1f);
            font.m_271703_(name, -width / 2f, 0, color, false,
                    pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, bg, 0xF000F0);
            pose.m_85849_();
        }

        // marqueur ▼ au centre, coloré selon le palier atteint ; il saute à chaque montée de palier
        if (cards && !scene.bannerVisible()) {
            int level = scene.climbLevel();
            String marker = (level > 0 ? bandLegacy(level) : "§6") + "▼";
            // Each step up makes the marker jump 4 units, falling back linearly over 0.25 s. Level
            // 0 gets a plain gold marker that never jumps.
            float hop = level > 0 ? Math.max(0f, 1f - scene.sinceStep() / 0.25f) * 4f : 0f;
            font.m_271703_(marker, -font.m_92895_(marker) / 2f, -20f - hop, 0xFFFFFFFF,
                    false, m, buffers,
                    Font.DisplayMode.NORMAL, 0, 0xF000F0);
        }

        // bandeau de dévoilement : pop élastique, rareté agrandie selon la bande
        if (scene.bannerVisible()) {
            ItemStack w = scene.winner();
            int band = scene.revealBand();
            float bt = scene.bannerSeconds();

			String head = rarityLabel(band);
			// The two golds swap every 1/6 s, three full blinks per second.
			if (band >= 4) head = ((int) (bt * 6f) % 2 == 0 ? "§6§l" : "§e§l") + "★ LÉGENDAIRE ★";
			String sub = bandLegacy(band) + prizeName(w);
            // Ease-out-back reaches 1 at 0.35 s after overshooting. It starts at 0, hence the
            // 0.001 floor on the scale.
            float pop = easeOutBack(Mth.m_14036_(bt / 0.35f, 0f, 1f));

            pose.m_85836_(); // rareté agrandie
            pose.m_252880_(0f, -24f, 0f);
            // Higher bands are drawn larger: band 4 gives 1.6 times the base size.
            float hs = Math.max(0.001f, pop * (1f + 0.15f * band));
            pose.m_85841_(hs, hs, 1f);
			font.m_271703_(head, -font.m_92895_(head) / 2f, -8, 0xFFFFFFFF,
                    false, pose.m_85850_().m_252922_(), buffers,
                    Font.DisplayMode.NORMAL, 0xB0000000, 0xF000F0);
            pose.m_85849_();
            // This uses the shared matrix m, so the sub-line stays at normal size while the
            // headline pops.
            font.m_271703_(sub, -font.m_92895_(sub) / 2f, -12, 0xFFFFFFFF,
                    false, m, buffers,
                    Font.DisplayMode.NORMAL, 0xB0000000, 0xF000F0);
            if (!scene.isOwner()) {
                String who = "§e" + scene.openerName();
                font.m_271703_(who, -font.m_92895_(who) / 2f, -2, 0xFFFFFFFF,
                        false, m, buffers, Font.DisplayMode.NORMAL, 0x90000000, 0xF000F0);
            }
        }
        pose.m_85849_();

        // This comes after the text transform is closed, because each item sets up its own world
        // transform.
        if (cards) renderReelItems(scene, pose, cam, buffers, mc, offset);
    }

    /** Items 3D du bandeau, face à la caméra. */
    private static void renderReelItems(ReboxScene scene, PoseStack pose, Vec3 cam,
                                        MultiBufferSource buffers, Minecraft mc, float offset) {
        List<ItemStack> reel = scene.reel();
        Quaternionf camRotation = mc.f_91063_.m_109153_().m_253121_();
        for (int i = 0; i < reel.size(); i++) {
            float dx = i * CARD_STEP - offset;
            if (Math.abs(dx) > WINDOW) continue;
            float focus = 1f - Mth.m_14036_(Math.abs(dx) / WINDOW, 0f, 1f);
            if (focus < 0.05f) continue;
            ItemStack stack = reel.get(i);
            if (stack.m_41619_()) continue;

            var cardSkin = SkinCatalog.ofCard(stack);
            var cardPet = PetCatalog.ofCard(stack);
            // l'item qui passe sous le marqueur grossit (effet loupe)
            float focus2 = 1f - Mth.m_14036_(Math.abs(dx) / 60f, 0f, 1f);
            float emphasis = (0.8f + 0.2f * focus) * (1f + 0.30f * focus2);

            pose.m_85836_();
            pose.m_85837_(scene.x() - cam.f_82479_, scene.y() + scene.reelHeight() - cam.f_82480_, scene.z() - cam.f_82481_);
            pose.m_252781_(camRotation);
            // This converts text units back to blocks. The sign follows the mirrored x of the text
            // space, so items line up under their names.
            pose.m_85837_(-dx / CARD_STEP, 0, 0);
            float s = REEL_ITEM_SIZE * emphasis;
            if (cardSkin.isPresent()) {
                renderSkin(cardSkin.get(), pose, buffers, s * SKIN_CARD_SCALE, mc);
            } else if (cardPet.isPresent() && PetCard.hasModel(cardPet.get())) {
                renderPet(cardPet.get(), PetCatalog.isShinyCard(stack), pose, buffers, s * SKIN_CARD_SCALE, mc);
            } else {
                pose.m_85841_(s, s, s);
                mc.m_91291_().m_269128_(stack, ItemDisplayContext.GUI,
                        0xF000F0, OverlayTexture.f_118083_, pose, buffers, mc.f_91073_, 0);
            }
            pose.m_85849_();
        }
    }

    /** Lot gagnant qui sort du coffre. Espace monde, rotation lente. */
    private static void renderPrize(ReboxScene scene, PoseStack pose, Vec3 cam,
                                    MultiBufferSource buffers, Minecraft mc) {
        ItemStack winner = scene.winner();
        if (winner == null || winner.m_41619_()) return;
        float t = scene.prizeSeconds();

        float rise = easeOutCubic(Mth.m_14036_(t / PRIZE_RISE, 0f, 1f));
        // léger flottement une fois la montée terminée
		float bob = rise >= 1f ? Mth.m_14031_(t * PRIZE_BOB_HZ) * PRIZE_BOB : 0f;
        float grow = scene.crateSize() - 1f;
		float hover = scene.isBatch()
				? (float) scene.ringCenter()
				: PRIZE_HOVER + ReboxScene.CRATE_BODY_HEIGHT * grow;
        // The start height also scales with the crate, so the prize leaves from its lid.
        float y = Mth.m_14179_(rise, PRIZE_START * scene.crateSize(), hover) + bob;
        // The pop finishes at 0.56 s, before the rise at 0.7 s.
        float pop = easeOutBack(Mth.m_14036_(t / (PRIZE_RISE * 0.8f), 0f, 1f));
        // le lot grandit en sortant ; en batch il est un peu plus gros que les lots de l'anneau
        float size = PRIZE_ITEM_SIZE * Mth.m_14179_(pop, 0.45f, 1f) * scene.haloScale()
                * Math.max(0.001f, scene.crateScale()) * (scene.isBatch() ? BATCH_BEST_BOOST : 1f);

        pose.m_85836_();
        pose.m_85837_(scene.x() - cam.f_82479_, scene.y() + y - cam.f_82480_, scene.z() - cam.f_82481_);
        // The prize spins at 55° per second of prize time, about one turn every 6.5 s.
        pose.m_252781_(Axis.f_252436_.m_252977_(t * PRIZE_SPIN));
        renderStack(winner, pose, buffers, size, mc);
        pose.m_85849_();
    }

    /** Rendu d'item d'échelle monde {@code size} : carte de skin, modèle animal ou item vanilla. */
    private static void renderStack(ItemStack stack, PoseStack pose, MultiBufferSource buffers,
                                    float size, Minecraft mc) {
        var cardSkin = SkinCatalog.ofCard(stack);
        var cardPet = PetCatalog.ofCard(stack);
        if (cardSkin.isPresent()) {
            renderSkin(cardSkin.get(), pose, buffers, size * SKIN_CARD_SCALE, mc);
        } else if (cardPet.isPresent() && PetCard.hasModel(cardPet.get())) {
            renderPet(cardPet.get(), PetCatalog.isShinyCard(stack), pose, buffers, size * SKIN_CARD_SCALE, mc);
        } else {
            pose.m_85841_(size, size, size);
            mc.m_91291_().m_269128_(stack, ItemDisplayContext.GROUND, 0xF000F0,
                    OverlayTexture.f_118083_, pose, buffers, mc.f_91073_, 0);
        }
    }

    /**
     * Position du lot {@code k} sur l'anneau : décalages x / y face caméra, hauteur d'ancrage et
     * facteur de déploiement.
     */
    private static float[] ringSlot(ReboxScene scene, int k) {
        float t = scene.popSeconds(k);
        // le déploiement suit aussi l'échelle du coffre
        float f = easeOutCubic(Mth.m_14036_(t / ReboxScene.B_FLIGHT, 0f, 1f)) * scene.crateScale();
		// répartition régulière sur le cercle, le premier lot en haut
		double angle = Math.toRadians(90.0 - k * 360.0 / scene.ringSize());
		float r = (float) ReboxScene.RING_RADIUS;
		float sx = (float) Math.cos(angle) * r;
		float sy = (float) Math.sin(angle) * r;
		// Bobbing starts once the slot has landed at 0.38 s. The k * 0.9 phase keeps neighbours
		// out of step.
		float bob = t > ReboxScene.B_FLIGHT ? Mth.m_14031_(t * 1.6f + k * 0.9f) * 0.035f : 0f;
		// l'ancrage monte de l'ouverture du coffre au centre de l'anneau
		float y = (float) Mth.m_14139_(f, scene.mouthHeight(), scene.ringCenter());
        // Layout: [x offset, y offset, anchor height, deploy factor].
        return new float[]{-sx * f, (sy + bob) * f, y, f};
    }

    // ========== MODE BATCH : halos, anneau de lots et compteur ==========

    /** Halos colorés par rareté derrière chaque lot de l'anneau, puis derrière le lot gagnant. */
    private static void renderBatchHalos(ReboxScene scene, PoseStack pose, Vec3 cam,
                                         MultiBufferSource buffers, Minecraft mc) {
        Quaternionf camRotation = mc.f_91063_.m_109153_().m_253121_();
		float vanish = scene.crateScale(); // s'efface avec le coffre

        for (int k = 0; k < scene.ringSize(); k++) {
            float t = scene.popSeconds(k);
            // A negative pop time means this slot has not been launched yet.
            if (t < 0f) continue;
			int band = scene.displayBand(scene.ringIndex(k));
            float[] slot = ringSlot(scene, k);
			// éclat bref à l'arrivée du lot à sa place
			float land = t - ReboxScene.B_FLIGHT;
			// The landing flash drops from 0.7 to 0 over 0.35 s.
			float flash = land >= 0f ? Math.max(0f, 1f - land / 0.35f) * 0.7f : 0f;
			// Higher bands get stronger, larger halos. At full deployment, band 4 has a base alpha
			// of 0.46.
			float a = (0.10f + 0.09f * band) * slot[3] + flash * vanish;
			float r = (0.24f + 0.04f * band + flash * 0.25f) * vanish;

            pose.m_85836_();
            pose.m_85837_(scene.x() - cam.f_82479_, scene.y() + slot[2] - cam.f_82480_, scene.z() - cam.f_82481_);
            pose.m_252781_(camRotation);
			pose.m_252880_(slot[0], slot[1], 0.08f); // légèrement derrière le lot
			RevealFx.halo(pose, buffers, bandColor(band), r, a);
            pose.m_85849_();
        }

        // halo du lot gagnant, en couleur de rareté
        if (scene.prizeVisible()) {
            int band = scene.revealBand();
            float t = scene.prizeSeconds();
            // The winner halo fades in over 0.3 s and pulses by ±6%.
            float env = Mth.m_14036_(t / 0.3f, 0f, 1f);
            float pulse = 1f + 0.06f * Mth.m_14031_(t * 3.2f);
            pose.m_85836_();
            pose.m_85837_(scene.x() - cam.f_82479_, scene.y() + scene.ringCenter() - cam.f_82480_, scene.z() - cam.f_82481_);
            pose.m_252781_(camRotation);
			pose.m_252880_(0f, 0f, 0.12f); // derrière le prix
			RevealFx.halo(pose, buffers, bandColor(band), (0.5f + 0.08f * band) * pulse * vanish,
					env * (0.35f + 0.1f * band));
            pose.m_85849_();
        }
    }

    private static void renderBatch(ReboxScene scene, PoseStack pose, Vec3 cam,
                                    MultiBufferSource buffers, Minecraft mc) {
        Quaternionf camRotation = mc.f_91063_.m_109153_().m_253121_();
        List<ItemStack> reel = scene.reel();
		float vanish = scene.crateScale(); // s'efface avec le coffre

        // items 3D de l'anneau, face caméra, en rotation lente
        for (int k = 0; k < scene.ringSize(); k++) {
            float t = scene.popSeconds(k);
            if (t < 0f) continue;
            ItemStack stack = reel.get(scene.ringIndex(k));
            if (stack.m_41619_()) continue;

            float[] slot = ringSlot(scene, k);
            // pop-in jusqu'à sa taille finale
            float pop = easeOutBack(Mth.m_14036_(t / 0.304f, 0f, 1f));
            float size = BATCH_ITEM_SIZE * Mth.m_14179_(pop, 0.3f, 1f) * Math.max(0.001f, vanish);

            pose.m_85836_();
            pose.m_85837_(scene.x() - cam.f_82479_, scene.y() + slot[2] - cam.f_82480_, scene.z() - cam.f_82481_);
            pose.m_252781_(camRotation);
            // The item is lowered by a quarter of its size so it sits in the middle of its halo.
            pose.m_252880_(slot[0], slot[1] - size * 0.25f, 0f);
            // Each slot starts 40° further round, so the ring does not turn in lockstep.
            pose.m_252781_(Axis.f_252436_.m_252977_(t * 55f + k * 40f));
            renderStack(stack, pose, buffers, size, mc);
            pose.m_85849_();
        }

        // noms des lots sous chaque case, en espace texte (1 bloc = 40 unités)
        Font font = mc.f_91062_;
        pose.m_85836_();
        pose.m_85837_(scene.x() - cam.f_82479_, scene.y() + scene.ringCenter() - cam.f_82480_, scene.z() - cam.f_82481_);
        pose.m_252781_(camRotation);
        pose.m_85841_(-0.025f, -0.025f, 0.025f);
        Matrix4f m = pose.m_85850_().m_252922_();
        for (int k = 0; k < scene.ringSize(); k++) {
            // The name fades in over 0.25 s after the slot lands.
            float t = scene.popSeconds(k) - ReboxScene.B_FLIGHT; // le nom apparaît quand le lot est en place
            if (t < 0f) continue;
            float a = Mth.m_14036_(t / 0.25f, 0f, 1f) * vanish;
            int alpha = (int) (a * 255f);
            if (alpha < 8) continue;
            int index = scene.ringIndex(k);
			int band = scene.displayBand(index);
            String name = prizeName(reel.get(index));
            float[] slot = ringSlot(scene, k);
            // position de la case convertie en unités texte, relative au centre de l'anneau
			float tx = -slot[0] * TEXT_UNITS_PER_BLOCK;
			float ty = -(slot[1] + slot[2] - (float) scene.ringCenter()) * TEXT_UNITS_PER_BLOCK;
            float width = font.m_92895_(name);
			float shrink = BATCH_NAME_SCALE * (width > BATCH_NAME_MAX ? BATCH_NAME_MAX / width : 1f);
            pose.m_85836_();
			pose.m_252880_(tx, ty + 10f, 0f); // sous le lot
            pose.m_85841_(shrink, shrink, 1f);
            font.m_271703_(name, -width / 2f, 0, alpha << 24 | bandColor(band), false,
                    pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, (alpha / 2) << 24, 0xF000F0);
            pose.m_85849_();
        }

		// -62 units is 22 units above the top slot.
		float top = -(TEXT_UNITS_PER_BLOCK + 22f);
        // au-dessus de l'anneau : marqueur ▼ de palier, ou compteur de lots sortis
        if (!scene.bannerVisible()) {
            int level = scene.climbLevel();
			float hop = 0f;
            Component text;
            // A negative level shows the counter instead of the marker. Its total is the ring plus
            // the winner, hence ringSize + 1.
            if (level >= 0) {
				text = Component.m_237113_((level > 0 ? bandLegacy(level) : "§6") + "▼");
				if (level > 0) hop = Math.max(0f, 1f - scene.sinceStep() / 0.25f) * 4f;
            } else {
                text = DaText.key(String.valueOf(scene.shownCount()))
                        .m_130938_(s -> s.m_131136_(true))
                        .m_7220_(DaText.plain("/" + (scene.ringSize() + 1)));
            }
            // pas de compteur « 0/N » avant le premier lot
			if (scene.shownCount() > 0 || level >= 0)
				font.m_272077_(text, -font.m_92852_(text) / 2f, top - hop, 0xFFFFFFFF, false, m, buffers,
						Font.DisplayMode.NORMAL, 0x80000000, 0xF000F0);
        } else {
            ItemStack w = scene.winner();
            int band = scene.revealBand();
            float bt = scene.bannerSeconds();

			String head = rarityLabel(band);
			if (band >= 4) head = ((int) (bt * 6f) % 2 == 0 ? "§6§l" : "§e§l") + "★ LÉGENDAIRE ★";
            String sub = "§ex" + (scene.ringSize() + 1) + "  " + bandLegacy(band) + prizeName(w);

            float pop = easeOutBack(Mth.m_14036_(bt / 0.35f, 0f, 1f));
            // Alpha is floored at 8, the same threshold below which names are skipped.
            int alpha = Math.max(8, (int) (vanish * 255f)); // s'efface avec le coffre
            pose.m_85836_();
            pose.m_252880_(0f, top - 12f, 0f);
            float hs = Math.max(0.001f, pop * (1f + 0.15f * band));
            pose.m_85841_(hs, hs, 1f);
            font.m_271703_(head, -font.m_92895_(head) / 2f, -8, alpha << 24 | 0xFFFFFF,
                    false, pose.m_85850_().m_252922_(), buffers,
                    Font.DisplayMode.NORMAL, 0xB0000000, 0xF000F0);
            pose.m_85849_();
            font.m_271703_(sub, -font.m_92895_(sub) / 2f, top, alpha << 24 | 0xFFFFFF,
                    false, m, buffers, Font.DisplayMode.NORMAL, 0xB0000000, 0xF000F0);
            if (!scene.isOwner()) {
                String who = "§e" + scene.openerName();
                font.m_271703_(who, -font.m_92895_(who) / 2f, top + 10f, alpha << 24 | 0xFFFFFF,
                        false, m, buffers, Font.DisplayMode.NORMAL, 0x90000000, 0xF000F0);
            }
        }
        pose.m_85849_();
    }

    /** Carte de skin rendue par son modèle. */
    private static void renderSkin(SkinCatalog.Skin skin, PoseStack pose,
                                   MultiBufferSource buffers, float size, Minecraft mc) {
        SKIN_CARD.setSkin(skin);
        float s = size * (float) skin.scale(); // échelle propre au skin
        pose.m_85841_(s, s, s);                   // échelle monde de la carte
        pose.m_85837_(-0.5, -0.5, -0.5);      // centrer le bloc sur l'origine
        SKIN_RENDERER.render(pose, SKIN_CARD, buffers, null, null, 0xF000F0);
    }

    /** Carte d'animal rendue par son modèle. */
    private static void renderPet(PetCatalog.Pet pet, boolean shiny, PoseStack pose,
                                  MultiBufferSource buffers, float size, Minecraft mc) {
        PET_CARD.set(pet, shiny);
        float s = size * PET_CARD.fit();
        pose.m_85841_(s, s, s);
        pose.m_85837_(-0.5, -0.5, -0.5);      // centrer le bloc sur l'origine
        PET_RENDERER.render(pose, PET_CARD, buffers, null, null, 0xF000F0);
    }

    /** Couleur RGB par bande de rareté. */
    static int bandColor(int band) {
        return switch (band) {
            case 1 -> 0x2FA36B;   // peu commun
            case 2 -> 0x3B7BDB;   // rare
            case 3 -> 0xA64BE0;   // épique
            case 4 -> 0xE6B43C;   // légendaire
            default -> 0x7A7A7A;  // commun
        };
    }

    /** Préfixe de couleur texte (§) par bande, même hiérarchie qu'{@link #bandColor}. */
    private static String bandLegacy(int band) {
        return switch (band) {
            case 1 -> "§a";   // peu commun
            case 2 -> "§9";   // rare
            case 3 -> "§d";   // épique
            case 4 -> "§6";   // légendaire
            default -> "§7";  // commun
        };
    }

    /** Nom affiché d'un prix, précédé de la quantité s'il y en a plus d'un. */
	static String prizeName(ItemStack stack) {
		if (stack == null || stack.m_41619_()) return "";
		String name = SkinCatalog.ofCard(stack).map(SkinCatalog.Skin::display)
				.orElseGet(() -> stack.m_41786_().getString());
		// Gives "" for a null or empty stack, and "3x name" for a stack of 3.
		return stack.m_41613_() > 1 ? stack.m_41613_() + "x " + name : name;
	}

    /** Étiquette de rareté du bandeau de dévoilement. */
    private static String rarityLabel(int band) {
        return switch (band) {
            case 1 -> "§a§lPEU COMMUN";
            case 2 -> "§9§l✦ RARE ✦";
            case 3 -> "§d§l✦ ÉPIQUE ✦";
            case 4 -> "§6§l★ LÉGENDAIRE ★";
            default -> "§7§lCOMMUN";
        };
    }

    /**
     * This maps 0 to 0 and 1 to 1, and 0.5 to 0.875.
     */
    private static float easeOutCubic(float p) {
        float i = 1f - p;
        return 1f - i * i * i;
    }

    /**
     * This starts at 0, peaks near 1.1 around t = 0.6, and settles to 1 at t = 1.
     */
    private static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        float u = t - 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }
}

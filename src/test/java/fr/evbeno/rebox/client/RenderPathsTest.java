/*
 * Exercises the client render paths through the shared host instead of checking pixels. Each test
 * sets up state on the server, lets the host advance frames with console verbs, and asserts on
 * what the client saw. The first test opens a tier-3 box with a skin, an aura and a display entity
 * live, sampling the camera and the particle list on each pass. The second summons a display
 * entity and checks its renderer. The third hangs a probe layer on the player renderer to read the
 * emote's pose, and records render types to find the membrane texture. Each test undoes its
 * changes in finally, because the host and game state outlive it.
 */
package fr.evbeno.rebox.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.client.scene.CinematicCamera;
import fr.evbeno.rebox.client.scene.ReboxDisplayRenderer;
import fr.evbeno.rebox.client.scene.ReboxScene;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;
import fr.evbeno.rebox.emote.EmoteService;
import fr.evbeno.rebox.entity.ReboxDisplayEntity;
import fr.evbeno.rebox.registry.ModEntities;
import fr.evbeno.rebox.registry.ModItems;
import fr.evbeno.rebox.skin.SkinService;
import fr.evbeno.rebox.skin.SkinSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/**
 * J14/J21/J22: while a box opens in the in-world scene (wall-clock, about 12 s), every frame renders
 * the scene, its HUD and cinematic camera, Dev's worn skin and aura, the shiny sparkles of a held
 * Shinyrandom box and a display entity through its registered renderer; none may throw. J13/J22: the
 * drawn player model posed by an emote, a worn membrane.
 */
class RenderPathsTest {
    @Test
    void sceneSkinAuraSparklesAndDisplayEntityRenderEachFrame() throws Exception {
        // An empty run only makes sure the host has started before the server and client are read.
        Host.run();
        ServerPlayer dev = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_("Dev");
        Minecraft mc = Minecraft.m_91087_();
        // Keeps the archived list so finally can restore it; the list is emptied for the test so
        // no tier is held back as archived while the scene plays.
        var archived = ReboxConfig.ARCHIVED.get();
        // The display entity is created against the client world, not through the server, so this
        // test adds and removes it itself.
        var display = ModEntities.DISPLAY.get().create(mc.f_91073_);
        display.setTier(ReboxTier.TIER3);
        try {
            ReboxConfig.ARCHIVED.set(List.of());
            Host.run("/rebox skin give Dev teslacoil", "/give Dev rebox:rebox_shinyrandom", "hold 8");
            SkinService.equip(dev, SkinSlot.byKey("head"), "teslacoil");
            SkinService.grantAura(dev, "frost_energy");
            SkinService.equip(dev, SkinSlot.AURA, "frost_energy");
            mc.f_91073_.m_7967_(display);
            // Sets Dev's main-hand stack to a tier-3 box, which the use verb below then opens.
            dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.of(ReboxTier.TIER3).get()));
            // The 1.5 s wait gives the opening and the skin sync time to reach the client before
            // the first assertions.
            Host.run("use", "wait 1.5");
            assertEquals("teslacoil", ClientSkinTracker.equipped(dev.m_20148_(), SkinSlot.byKey("head")));
            assertTrue(!ReboxScene.active().isEmpty(), "the opening plays in the world");
            boolean camera = false;
            int particles = 0;
            // Stops when the scene ends or after 20 s of wall clock, so a scene that never ends
            // fails the last assertion instead of hanging the run; the 90 ms sleep lets real time
            // pass, since the scene runs on the wall clock.
            for (long end = System.currentTimeMillis() + 20_000; ReboxScene.isActive() && System.currentTimeMillis() < end; ) {
                Host.run("wait 0.05"); // two ticks, about 20 a second
                // OR-ed across passes because the camera only has to have driven some frame, not
                // the last one.
                camera |= CinematicCamera.active();
                // Keeps the peak count, since particles spawned early may have expired before the
                // scene ends.
                particles = Math.max(particles, mc.f_91061_.particles.size());
                // Comparing the size with the number of distinct entries catches a particle listed
                // twice: 40 entries with 39 distinct fails.
                assertEquals(mc.f_91061_.particles.size(), mc.f_91061_.particles.stream().distinct().count(),
                        "each live particle is listed once");
                Thread.sleep(90);
            }
            assertTrue(camera, "the cinematic camera drove some frames");
            assertTrue(particles > 0, "the worn skin's emitter spawned particles");
            assertTrue(!ReboxScene.isActive(), "the scene played to its end");
        } finally {
            // Restores the archive list, the world and the inventory in finally, so later tests on
            // the same host start from the state they expect.
            ReboxConfig.ARCHIVED.set(archived);
            mc.f_91073_.removeEntity(display);
            // Swaps every Shinyrandom stack left in Dev's inventory for the empty stack and leaves
            // other stacks as they are.
            dev.m_150109_().f_35974_.replaceAll(s -> s.m_150930_(ModItems.of(ReboxTier.SHINYRANDOM).get()) ? ItemStack.f_41583_ : s);
            // Resets all of Dev's skins, which undoes the head skin and the aura equipped above.
            Host.run("/rebox skin reset Dev complet");
        }
    }

    /** J21: /summon places the display entity, and the frames draw it through its renderer. */
    @Test
    void summonedDisplayEntityIsDrawnThroughItsRenderer() {
        // The second summon names an entity id that does not exist, to check that the
        // unknown-entity error reaches the output.
        String out = Host.run("/summon rebox:display ~ ~1 ~2 {Tier:\"tier3\"}", "/summon rebox:nothing");
        assertTrue(out.contains("Unknown entity: rebox:nothing"), out);
        Minecraft mc = Minecraft.m_91087_();
        ReboxDisplayEntity seen = null;
        // Keeps the last ReboxDisplayEntity the loop meets; if there is none, seen stays null and
        // the first assertion throws.
        for (var e : mc.f_91073_.m_104735_()) if (e instanceof ReboxDisplayEntity d) seen = d;
        try {
            assertEquals(ReboxTier.TIER3, seen.tier());
            // The summon's third relative coordinate, ~2, is the offset this comparison checks
            // against the local player's position.
            assertEquals(mc.f_91074_.m_20189_() + 2, seen.m_20189_());
            // assertInstanceOf both checks and casts the renderer the host resolved; getAnimatable
            // must then return the very entity that was summoned.
            var renderer = assertInstanceOf(ReboxDisplayRenderer.class, Host.host.rendererFor(seen));
            assertSame(seen, renderer.getAnimatable());
        } finally {
            mc.f_91073_.removeEntity(seen);
        }
    }

    /**
     * J13/J22: the host's frame sets up Dev's model pose with the sitting emote on top (the mixin's
     * job), and his worn membrane piece is drawn through SkinMembraneLayer.
     */
    @Test
    void emotePosesTheDrawnModelAndTheMembraneIsDrawn() throws InterruptedException {
        Host.run();
        ServerPlayer dev = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_("Dev");
        Minecraft mc = Minecraft.m_91087_();
        // Cast to PlayerRenderer so that a layer can be appended to its layer list.
        PlayerRenderer renderer = (PlayerRenderer) Host.host.rendererFor(mc.f_91074_);
        // A one-element array lets the anonymous layer pass the observed angle back out of its
        // method.
        float[] leg = {0};
        var probe = new RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>(renderer) {
            @Override
            public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer p, float swing,
                                float swingAmount, float partialTick, float age, float headYaw, float headPitch) {
                // Records the angle only for the local player, so other players drawn in the same
                // frame cannot overwrite it.
                if (p == mc.f_91074_) leg[0] = m_117386_().f_102814_.f_104203_;
            }
        };
        renderer.layers.add(probe);
        try {
            Host.run("/rebox skin give Dev dragonfly_wings");
            SkinService.equip(dev, SkinSlot.byKey("body"), "dragonfly_wings");
            EmoteService.play(dev, "sit");
            // The first run lets the emote reach the client; the run after the sleep draws a frame
            // with the held pose, which the probe records.
            Host.run("");
            Thread.sleep(700); // the emote runs on the wall clock; "sit" holds its pose after 0.5 s
            Host.run("");
            // -Math.PI / 2 radians is the -90 degrees; the 1e-4 tolerance absorbs float rounding.
            assertEquals(-Math.PI / 2, leg[0], 1e-4, "the left leg at the emote's -90 degrees");
            List<String> drawn = new ArrayList<>();
            // Renders the player with a buffer source that records each requested render type and
            // returns a no-op consumer, so nothing is drawn but every layer's texture choice is
            // seen.
            renderer.m_7392_(mc.f_91074_, 0f, 0f, new PoseStack(), t -> {
                drawn.add(t.toString());
                return VertexConsumer.NO_OP;
            }, 0xF000F0);
            assertTrue(drawn.contains("entity_cutout_no_cull:rebox:textures/skin/dragonfly_wings_membrane.png"), drawn.toString());
        } finally {
            // Removing the probe keeps later frames from writing into this test's array; stopping
            // the emote and resetting the skins return Dev to his plain state.
            renderer.layers.remove(probe);
            EmoteService.stop(dev);
            Host.run("/rebox skin reset Dev complet");
        }
    }
}

package fr.evbeno.rebox.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.client.scene.CinematicCamera;
import fr.evbeno.rebox.client.scene.ReboxDisplayRenderer;
import fr.evbeno.rebox.client.scene.ReboxScene;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;
import fr.evbeno.rebox.entity.ReboxDisplayEntity;
import fr.evbeno.rebox.registry.ModEntities;
import fr.evbeno.rebox.registry.ModItems;
import fr.evbeno.rebox.skin.SkinService;
import fr.evbeno.rebox.skin.SkinSlot;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/**
 * J14/J21/J22: while a box opens in the in-world scene (wall-clock, about 12 s), every frame renders
 * the scene, its HUD and cinematic camera, Dev's worn skin and aura, the shiny sparkles of a held
 * Shinyrandom box and a display entity through its registered renderer; none may throw.
 */
class RenderPathsTest {
    @Test
    void sceneSkinAuraSparklesAndDisplayEntityRenderEachFrame() throws Exception {
        Host.run();
        ServerPlayer dev = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_("Dev");
        Minecraft mc = Minecraft.m_91087_();
        var archived = ReboxConfig.ARCHIVED.get();
        var display = ModEntities.DISPLAY.get().create(mc.f_91073_);
        display.setTier(ReboxTier.TIER3);
        try {
            ReboxConfig.ARCHIVED.set(List.of());
            Host.run("/rebox skin give Dev reactor", "/give Dev rebox:rebox_shinyrandom", "hold 8");
            SkinService.equip(dev, SkinSlot.byKey("head"), "reactor");
            SkinService.grantAura(dev, "frost_energy");
            SkinService.equip(dev, SkinSlot.AURA, "frost_energy");
            mc.f_91073_.m_7967_(display);
            dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.of(ReboxTier.TIER3).get()));
            Host.run("use", "wait 1.5");
            assertEquals("reactor", ClientSkinTracker.equipped(dev.m_20148_(), SkinSlot.byKey("head")));
            assertTrue(!ReboxScene.active().isEmpty(), "the opening plays in the world");
            boolean camera = false;
            for (long end = System.currentTimeMillis() + 20_000; ReboxScene.isActive() && System.currentTimeMillis() < end; ) {
                Host.run("wait 0.05"); // two ticks, about 20 a second
                camera |= CinematicCamera.active();
                Thread.sleep(90);
            }
            assertTrue(camera, "the cinematic camera drove some frames");
            assertTrue(!ReboxScene.isActive(), "the scene played to its end");
        } finally {
            ReboxConfig.ARCHIVED.set(archived);
            mc.f_91073_.removeEntity(display);
            dev.m_150109_().f_35974_.replaceAll(s -> s.m_150930_(ModItems.of(ReboxTier.SHINYRANDOM).get()) ? ItemStack.f_41583_ : s);
            Host.run("/rebox skin reset Dev complet");
        }
    }

    /** J21: /summon places the display entity, and the frames draw it through its renderer. */
    @Test
    void summonedDisplayEntityIsDrawnThroughItsRenderer() {
        String out = Host.run("/summon rebox:display ~ ~1 ~2 {Tier:\"tier3\"}", "/summon rebox:nothing");
        assertTrue(out.contains("Unknown entity: rebox:nothing"), out);
        Minecraft mc = Minecraft.m_91087_();
        ReboxDisplayEntity seen = null;
        for (var e : mc.f_91073_.m_104735_()) if (e instanceof ReboxDisplayEntity d) seen = d;
        try {
            assertEquals(ReboxTier.TIER3, seen.tier());
            assertEquals(mc.f_91074_.m_20189_() + 2, seen.m_20189_());
            var renderer = assertInstanceOf(ReboxDisplayRenderer.class, Host.host.rendererFor(seen));
            assertSame(seen, renderer.getAnimatable());
        } finally {
            mc.f_91073_.removeEntity(seen);
        }
    }
}

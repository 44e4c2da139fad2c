package fr.evbeno.rebox.client;

import fr.evbeno.rebox.client.dev.ClientSelfTest;
import fr.evbeno.rebox.client.scene.ReboxDisplayRenderer;
import fr.evbeno.rebox.client.scene.ReboxSceneRenderer;
import fr.evbeno.rebox.client.scene.RevealHud;
import fr.evbeno.rebox.client.skin.FirstPersonAura;
import fr.evbeno.rebox.client.skin.SkinParticle;
import fr.evbeno.rebox.client.skin.WornSkinLayer;
import fr.evbeno.rebox.particle.SkinParticleTypes;
import fr.evbeno.rebox.registry.ModEntities;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Wires the client: renderer, layer, key and particle registration on the mod
 * bus; ticking and rendering hooks on the game bus.
 */
public final class ReboxClientSetup {

    private ReboxClientSetup() {}

    public static void init(IEventBus modBus) {
        // Configuration client (bouton d'inventaire, /reboxbutton).
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ReboxClientConfig.SPEC);
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                e.registerEntityRenderer(ModEntities.DISPLAY.get(), ReboxDisplayRenderer::new));
        // couche de skin porté sur les rendus joueur
        modBus.addListener((EntityRenderersEvent.AddLayers e) -> {
            for (String skin : e.getSkins()) {
                // on n'équipe que les rendus joueur, pas tout LivingEntityRenderer
                var renderer = e.getSkin(skin);
                if (renderer instanceof PlayerRenderer player) {
                    // Every player renderer gets its own layer instance, so each player model
                    // variant draws the worn skin.
                    player.m_115326_(new WornSkinLayer(player));
                }
            }
        });
        // touches des émotes (roue B + émote de ton skin V)
        modBus.addListener((RegisterKeyMappingsEvent e) ->
                CosmeticKeys.register(e));
        // particules des cosmétiques (un type par forme)
        modBus.addListener(ReboxClientSetup::registerParticles);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            // Client ticks fire in both START and END phases; filtering on END runs each handler
            // exactly once per tick.
            if (e.phase != TickEvent.Phase.END) return;
            ReboxSceneRenderer.onClientTick();
            ShinyAuraClient.onClientTick();
            CosmeticClientEvents.onClientTick();
        });
        // aura en première personne autour du rendu du monde, et scène dans le monde
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent e) -> {
            RenderLevelStageEvent.Stage stage = e.getStage();
            // AFTER_SKY and AFTER_LEVEL bracket the world render, so the aura begun here is ended
            // in the same frame.
            if (stage == RenderLevelStageEvent.Stage.AFTER_SKY)
                FirstPersonAura.beginWorld();
            else if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES)
                ReboxSceneRenderer.onRenderLevel(e.getPoseStack(), e.getCamera());
            else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL)
                FirstPersonAura.endWorld();
        });
        // HUD de révélation
        MinecraftForge.EVENT_BUS.addListener((RenderGuiEvent.Post e) ->
                RevealHud.render(e.getGuiGraphics(), e.getPartialTick()));
        // Clearing on logout stops cosmetic state from one server from showing after joining
        // another.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) ->
                CosmeticClientEvents.onLoggingOut());
        // self-test client
        ClientSelfTest.register();
    }

    private static void registerParticles(RegisterParticleProvidersEvent e) {
        // One sprite-set provider is registered per shape, and each provider keeps its own shape
        // name.
        for (String shape : SkinParticleTypes.shapes()) {
            e.registerSpriteSet(SkinParticleTypes.byShape(shape),
                sprites -> new SkinParticle.Provider(shape, sprites));
        }
    }
}

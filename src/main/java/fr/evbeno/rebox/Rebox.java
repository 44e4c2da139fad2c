/*
 * Entry point that Forge builds once when the mod loads. Its constructor does all setup in order.
 * It hooks item, entity, creative-tab and particle registration onto the mod event bus, sets up
 * the network channel and registers the common config spec. It then loads the skin, aura and emote
 * registries, registers the game event handlers and the self-test hook, and runs client setup only
 * on a client.
 */
package fr.evbeno.rebox;

import com.mojang.logging.LogUtils;

import fr.evbeno.rebox.client.ReboxClientSetup;
import fr.evbeno.rebox.dev.SelfTest;
import fr.evbeno.rebox.emote.EmoteRegistry;
import fr.evbeno.rebox.event.ReboxEvents;
import fr.evbeno.rebox.event.SkinEvents;
import fr.evbeno.rebox.event.TitleEvents;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.particle.SkinParticleTypes;
import fr.evbeno.rebox.registry.ModCreativeTabs;
import fr.evbeno.rebox.registry.ModEntities;
import fr.evbeno.rebox.registry.ModItems;
import fr.evbeno.rebox.skin.AuraRegistry;
import fr.evbeno.rebox.skin.SkinRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;

/**
 * Point d'entree du mod. Chaque lootbox est definie par un {@link ReboxTier}.
 */
@Mod(Rebox.MOD_ID)
public class Rebox {

    public static final String MOD_ID = "rebox";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Rebox() {
        // The same mod bus is used by the registration listener below and handed to client setup.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Enregistrement explicite : items, entites, onglets creatifs, particules.
        modBus.addListener((RegisterEvent event) -> {
            // RegisterEvent fires once per registry, and event.register only runs its callback
            // when the event's registry matches the key, so each of these four callbacks runs
            // once.
            event.register(Registries.f_256913_, ModItems::register);
            event.register(Registries.f_256939_, ModEntities::register);
            event.register(Registries.f_279569_, ModCreativeTabs::register);
            event.register(Registries.f_256890_, SkinParticleTypes::register);
        });

        // Canal reseau.
        ReboxNetwork.register();

        // Configuration commune.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ReboxConfig.SPEC);

        // Chargement des skins
        SkinRegistry.load();
        // Chargement des auras
        AuraRegistry.load();
        // Chargement des emotes
        EmoteRegistry.load();

        // Events jeu du mod
        ReboxEvents.register();
        SkinEvents.register();
        TitleEvents.register();
        // Mode test auto
        SelfTest.register();

        // Cote client uniquement
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // This guard keeps client-only setup from running on a dedicated server.
            ReboxClientSetup.init(modBus);
        }

        // The count covers every ReboxTier constant, retired and archived ones included.
        LOGGER.info("[Rebox] Initialisation - {} boites de lootbox pretes.", ReboxTier.values().length);
    }

    /** Raccourci pour fabriquer un {@link ResourceLocation} du mod. */
    public static ResourceLocation rl(String path) {
        // For example, rl("x") gives the location rebox:x.
        return new ResourceLocation(MOD_ID, path);
    }
}

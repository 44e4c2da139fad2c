// Stand-in for Minecraft ParticleEngine: only the members this mod calls.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** Providers by particle type; live particles tick for real and render into a no-op consumer. */
public class ParticleEngine {
    private static final TextureAtlasSprite SPRITE = new TextureAtlasSprite();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Tesselator tesselator = new Tesselator();
    private final TextureManager textures = new TextureManager();
    public final List<Particle> particles = new ArrayList<>();

    /**
     * Host-facing: what Forge's RegisterParticleProvidersEvent.registerSpriteSet leads to. The
     * sprite set is loaded from the type's definition, particles/<path>.json, and the textures it
     * lists (textures/particle/<path>.png): a missing one fails, as the game's loading does.
     */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.registry(Registries.f_256890_).m_7981_(type);
        ResourceLocation definition = new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json");
        try (Reader r = new InputStreamReader(ResourceManager.CLASSPATH.m_213713_(definition)
                .orElseThrow(() -> new IllegalStateException("Missing particle definition " + definition + " for particle " + id))
                .m_215507_(), StandardCharsets.UTF_8)) {
            for (JsonElement t : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("textures")) {
                ResourceLocation tex = new ResourceLocation(t.getAsString());
                ResourceLocation png = new ResourceLocation(tex.m_135827_(), "textures/particle/" + tex.m_135815_() + ".png");
                if (ResourceManager.CLASSPATH.m_213713_(png).isEmpty())
                    throw new IllegalStateException("Missing particle texture " + png + " for particle " + id);
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        providers.put(type, registration.create((age, lifetime) -> SPRITE));
    }

    /** Creates the particle through its type's provider and adds it to the live particles. */
    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<ParticleOptions> p = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        Particle particle = p == null ? null : p.m_6966_(options, Minecraft.m_91087_().f_91073_, x, y, z, dx, dy, dz);
        if (particle != null) particles.add(particle);
        return particle;
    }

    /** Host-facing: one game tick of every live particle. */
    public void tick() {
        particles.removeIf(p -> { p.m_5989_(); return !p.m_107276_(); });
    }

    /** Host-facing: one frame, each particle between its render type's begin and end. */
    public void render(Camera camera, float partialTick) {
        for (Particle p : particles) {
            ParticleRenderType type = p.m_7556_();
            type.m_6505_(tesselator.m_85915_(), textures);
            p.m_5744_(VertexConsumer.NO_OP, camera, partialTick);
            type.m_6294_(tesselator);
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}

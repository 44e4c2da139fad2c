// Stand-in for GeckoLib GeoModel: only the members this mod calls.
package software.bernie.geckolib.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public abstract class GeoModel<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
    /** No bone is built from the geometry files (the shipped ones have none): every model bakes to no bones. */
    private static final BakedGeoModel EMPTY = new BakedGeoModel(List.of());
    /** The files found so far: geometry files, and the animation names of each animation file. */
    private static final Set<ResourceLocation> MODELS = ConcurrentHashMap.newKeySet();
    private static final Map<ResourceLocation, Set<String>> ANIMATIONS = new ConcurrentHashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** Fails, as GeckoLib does, when the geometry file is not among the resources. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        if (location == null) return null;
        if (!MODELS.contains(location)) {
            read(location, "model");
            MODELS.add(location);
        }
        return EMPTY;
    }

    /** Host-facing (the renderers call it): the animation names the file holds; a missing file fails. */
    public Set<String> getAnimations(ResourceLocation location) {
        return ANIMATIONS.computeIfAbsent(location, l -> Set.copyOf(read(l, "animation").getAsJsonObject("animations").keySet()));
    }

    /** The file among the resources (the classpath, assets/<namespace>/<path>), printed when first found. */
    private static JsonObject read(ResourceLocation location, String what) {
        Resource res = ResourceManager.CLASSPATH.m_213713_(location)
                .orElseThrow(() -> new IllegalStateException("GeckoLib: unable to find " + what + " file " + location));
        try (Reader r = new InputStreamReader(res.m_215507_(), StandardCharsets.UTF_8)) {
            System.out.println("[geckolib] " + what + " " + location);
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

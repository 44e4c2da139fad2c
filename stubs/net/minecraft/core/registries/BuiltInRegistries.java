// Stand-in for Minecraft's BuiltInRegistries: the game's registries as real id <-> value maps.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new HashMap<>();
    public static final Registry<Item> f_257033_ = registry(Registries.f_256913_);
    public static final Registry<CreativeModeTab> f_279662_ = registry(Registries.f_279569_);

    /** Host-facing: the registry a key names (entity types, particle types ... made on first use). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.computeIfAbsent(key, k -> new MappedRegistry<>(key));
    }
}

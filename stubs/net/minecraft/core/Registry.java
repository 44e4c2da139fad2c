// Stand-in for Minecraft's Registry: only the members this mod calls.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** Host-facing: adds an entry (the game's registration), returns it. */
    T register(ResourceLocation id, T value);

    static <T> T m_122965_(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.register(id, value);
        return value;
    }

    /** Host-facing: the key naming this registry. */
    ResourceKey<? extends Registry<T>> key();

    ResourceLocation m_7981_(T value);

    T m_7745_(ResourceLocation id);

    default Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(m_7745_(id));
    }

    boolean m_7804_(ResourceLocation id);

    Set<ResourceLocation> m_6566_();

    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();
}

// Stand-in for Minecraft ResourceManager: only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Host-facing: the assets on the classpath (assets/<namespace>/<path>), as the mod's jar serves them. */
    ResourceManager CLASSPATH = id -> Optional.ofNullable(ResourceManager.class.getClassLoader()
            .getResource("assets/" + id.m_135827_() + "/" + id.m_135815_())).map(Resource::new);

    Optional<Resource> m_213713_(ResourceLocation id);
}

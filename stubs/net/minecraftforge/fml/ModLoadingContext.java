// Stand-in for Forge ModLoadingContext: only the members this mod calls.
package net.minecraftforge.fml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    final Set<String> loaded = new HashSet<>();
    private final List<ModConfig> configs = new ArrayList<>();
    private String modId = "";

    public static ModLoadingContext get() { return INSTANCE; }

    /** Host-facing: constructs a @Mod class as FML does; configs it registers are named after its id. */
    public Object construct(Class<?> modClass) throws ReflectiveOperationException {
        modId = modClass.getAnnotation(Mod.class).value();
        loaded.add(modId);
        return modClass.getConstructor().newInstance();
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }

    /** Host-facing: (re)reads every registered config from config/<file>, writing defaults where missing. */
    public void loadConfigs() throws IOException {
        for (ModConfig c : configs) c.spec().load(FMLPaths.CONFIGDIR.get().resolve(c.fileName()));
    }
}

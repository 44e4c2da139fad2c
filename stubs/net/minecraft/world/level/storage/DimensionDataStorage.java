// Stand-in for Minecraft DimensionDataStorage: each SavedData lives in <dir>/<name>.dat as SNBT.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Keeps each loaded SavedData in a cache by name and writes the dirty ones as plain SNBT text,
 * where the game stores this data as gzip-compressed binary NBT.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dir;

    /** Host-facing: the world's data folder. */
    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dir.resolve(name + ".dat");
            if (Files.exists(file)) {
                try {
                    data = load.apply(TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8)).m_128469_("data"));
                } catch (IOException | RuntimeException e) {
                    System.err.println("Could not read saved data " + file + ": " + e);
                }
            }
            if (data == null) data = create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty data as {data:{...},DataVersion:3465}, as the game does. */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.m_77764_()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            root.m_128405_("DataVersion", 3465);
            try {
                Files.createDirectories(dir);
                Files.writeString(dir.resolve(name + ".dat"), root.toString(), StandardCharsets.UTF_8);
                data.m_77760_(false);
            } catch (IOException e) {
                System.err.println("Could not save data " + name + ": " + e);
            }
        });
    }
}

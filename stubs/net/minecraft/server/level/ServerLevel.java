// Stand-in for Minecraft ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends net.minecraft.world.level.Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Host-facing: the overworld, its saved data under {@code dataDir}. */
    public ServerLevel(MinecraftServer server, Path dataDir) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public DimensionDataStorage m_8895_() { return dataStorage; }
    public FeatureFlagSet m_246046_() { return FeatureFlagSet.VANILLA; }
    @Override public MinecraftServer m_7654_() { return server; }
    @Override public List<ServerPlayer> m_6907_() { return players; }

    /** Host-facing: the player enters this level (and its entity lookup). */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        m_7967_(player);
    }

    /** Host-facing: the player leaves this level. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        removeEntity(player);
    }
}

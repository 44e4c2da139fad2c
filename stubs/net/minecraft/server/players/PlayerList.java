// Stand-in for Minecraft PlayerList: only the members this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public List<ServerPlayer> m_11314_() { return players; }
    public int m_11309_() { return players.size(); }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Host-facing: the player is online (also put in its level and the profile cache). */
    public void add(ServerPlayer player) {
        players.add(player);
        player.f_8924_.m_129927_().add(player.m_36316_());
        ((net.minecraft.server.level.ServerLevel) player.m_9236_()).addPlayer(player);
    }

    /** Host-facing: the player left. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        ((net.minecraft.server.level.ServerLevel) player.m_9236_()).removePlayer(player);
    }

    /** Host-facing: op level 0-4, kept across logins. */
    public void setOpLevel(UUID id, int level) { ops.put(id, level); }
    public int getOpLevel(UUID id) { return ops.getOrDefault(id, 0); }
}

// Stand-in for Minecraft ClientLevel: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

/** The client's level: the host adds the entities it sees (m_7967_) and takes them out. */
public class ClientLevel extends net.minecraft.world.level.Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel() { super(true); }

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity instanceof AbstractClientPlayer p) players.add(p);
        return super.m_7967_(entity);
    }

    @Override
    public void removeEntity(Entity entity) {
        players.remove(entity);
        super.removeEntity(entity);
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() { return players; }
}

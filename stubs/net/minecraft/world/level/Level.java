// Stand-in for Minecraft Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension")),
            new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private long gameTime;
    private final Map<Integer, Entity> entities = new HashMap<>();

    protected Level(boolean clientSide) {
        f_46443_ = clientSide;
    }

    public long m_46467_() { return gameTime; }
    /** Host-facing: one tick of game time. */
    public void tickTime() { gameTime++; }

    public ResourceKey<Level> m_46472_() { return f_46428_; }
    /**
     * Null here; in the game a server-side level returns its server.
     */
    public MinecraftServer m_7654_() { return null; }
    /**
     * Empty even after m_7967_ adds a player; the game's level lists the players in it.
     */
    public List<? extends Player> m_6907_() { return List.of(); }

    public Entity m_6815_(int id) { return entities.get(id); }
    /** Host-facing: the entities the host renders each frame. */
    public Iterable<Entity> m_104735_() { return List.copyOf(entities.values()); }

    public boolean m_7967_(Entity entity) {
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Host-facing: takes an entity (a player who left) out of the level. */
    public void removeEntity(Entity entity) { entities.remove(entity.m_19879_()); }

    public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) { }
    public void m_7785_(double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch, boolean delay) { }
    public void m_7228_(double x, double y, double z, double dx, double dy, double dz, CompoundTag fireworks) { }
}

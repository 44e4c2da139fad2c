// Stand-in for Minecraft Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Base entity holding position, rotation, UUID and its own random; the constructor calls the
 * subclass's m_8097_ before any subclass field initialisers run.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z;
    private float yRot, xRot;
    private boolean shiftKeyDown;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private final RandomSource random = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public boolean f_19794_;
    public double f_19854_, f_19856_;
    public float f_19787_, f_19867_;
    public int f_19797_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public int m_19879_() { return id; }
    /** Host-facing: the client copy of a player shares the server player's id. */
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    /** Host-facing: picks the entity's renderer. */
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public RandomSource m_217043_() { return random; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public float m_20206_() { return type == null ? 1.8F : type.height; }
    /**
     * Eye height is 0.85 of the type's height for every entity here, players included (1.8 gives
     * 1.53), where the game gives standing players 1.62.
     */
    public Vec3 m_146892_() { return new Vec3(x, y + m_20206_() * 0.85, z); }

    public Vec3 m_20154_() {
        double yaw = Math.toRadians(-yRot), pitch = Math.toRadians(-xRot);
        double c = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * c, Math.sin(pitch), Math.cos(yaw) * c);
    }

    public double m_20280_(Entity o) {
        double dx = o.x - x, dy = o.y - y, dz = o.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Host-facing: position and rotation at once. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        f_19854_ = this.x = x;
        this.y = y;
        f_19856_ = this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Component m_7755_() { return Component.m_237113_(getClass().getSimpleName()); }
    public void m_213846_(Component message) { }

    public boolean m_20310_(int level) { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    /** Host-facing: the sneak key ({@code use sneak}). */
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /**
     * Plays nothing here; the game's version plays the sound at the entity unless it is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) { }
    /**
     * Always on the ground here; the game tracks this through movement.
     */
    public boolean m_20096_() { return true; }
    public boolean m_20145_() { return false; }
    public boolean m_20159_() { return false; }
    public static double m_20150_() { return 1.0; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public boolean m_6000_(double x, double y, double z) { return true; }
    public boolean m_6783_(double distSq) { return distSq < 64 * 64 * m_20150_() * m_20150_(); }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_6090_() { return false; }
    public boolean m_6673_(DamageSource source) { return false; }

    public void m_8119_() {
        f_19797_++;
        f_19854_ = x;
        f_19856_ = z;
        f_19867_ = f_19787_;
    }

    /** Host-facing: what the game writes for the entity (position, UUID, the subclass's data). */
    public CompoundTag save(CompoundTag tag) {
        tag.m_128362_("UUID", uuid);
        tag.m_128350_("X", (float) x);
        tag.m_128350_("Y", (float) y);
        tag.m_128350_("Z", (float) z);
        m_7380_(tag);
        return tag;
    }

    /** Host-facing: reads back what {@link #save} wrote. */
    public void load(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        moveTo(tag.m_128457_("X"), tag.m_128457_("Y"), tag.m_128457_("Z"), yRot, xRot);
        m_7378_(tag);
    }
}

// Stand-in for Minecraft LivingEntity: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * Living entity whose data hooks are empty here, and m_6117_ always false.
 */
public abstract class LivingEntity extends Entity {
    public float f_20883_;
    public boolean f_20911_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }

    public boolean m_6117_() { return false; }
}

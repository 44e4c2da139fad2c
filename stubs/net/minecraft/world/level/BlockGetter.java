// Stand-in for Minecraft BlockGetter: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter {
    // The stand-in world has no blocks: every ray misses at its end point.
    default BlockHitResult m_45547_(ClipContext ctx) {
        return new BlockHitResult(ctx.to, true);
    }
}

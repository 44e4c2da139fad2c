// Stand-in for Minecraft LevelRenderer: only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    /** No light engine: every position reads full bright. */
    public static int m_109541_(Level level, BlockPos pos) { return LightTexture.m_109885_(15, 15); }
}

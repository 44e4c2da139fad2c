// Stand-in for Minecraft BlockEntityType: only the members this mod calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
    public static final BlockEntityType<Object> f_58939_ = new BlockEntityType<>("minecraft:shulker_box");

    /** The id written into BlockEntityTag. */
    public final String id;

    private BlockEntityType(String id) {
        this.id = id;
    }
}

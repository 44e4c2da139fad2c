// Stand-in for Minecraft PlayerModel: only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** The player's parts (head, body, limbs and their overlay layers), at rest. */
public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_ = new ModelPart(0, 0, 0);
    public final ModelPart f_102809_ = new ModelPart(0, 0, 0);
    public final ModelPart f_102810_ = new ModelPart(0, 0, 0);
    public final ModelPart f_102811_ = new ModelPart(-5, 2, 0);
    public final ModelPart f_102812_ = new ModelPart(5, 2, 0);
    public final ModelPart f_102813_ = new ModelPart(-1.9F, 12, 0);
    public final ModelPart f_102814_ = new ModelPart(1.9F, 12, 0);
    public final ModelPart f_103374_ = new ModelPart(5, 2, 0);
    public final ModelPart f_103375_ = new ModelPart(-5, 2, 0);
    public final ModelPart f_103376_ = new ModelPart(1.9F, 12, 0);
    public final ModelPart f_103377_ = new ModelPart(-1.9F, 12, 0);
    public final ModelPart f_103378_ = new ModelPart(0, 0, 0);
}

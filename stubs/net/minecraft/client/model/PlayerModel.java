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

    /** setupAnim: every part back at rest, the head turned to the look (no limb swing). */
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (ModelPart p : new ModelPart[] {f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_,
                f_102814_, f_103374_, f_103375_, f_103376_, f_103377_, f_103378_}) p.resetPose();
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_102809_.m_104315_(f_102808_);
    }
}

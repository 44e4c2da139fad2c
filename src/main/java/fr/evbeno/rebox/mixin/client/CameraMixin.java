/*
 * Hooks the end of the camera's m_90575_ setup so CinematicCamera can override the final view each
 * frame. The current position and the values of m_90590_ and m_90589_ go out as a five-entry array
 * with the partial tick. A non-null answer is written back through the shadowed setters.
 */
package fr.evbeno.rebox.mixin.client;

import fr.evbeno.rebox.client.scene.CinematicCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applique l'ajustement ciné en fin de mise en place de la caméra.
 *
 * Quand le mode est inactif ({@code CinematicCamera.apply} renvoie null), la vue est inchangée.
 */
@Mixin(Camera.class)
public abstract class CameraMixin
{
	@Shadow
	private boolean f_90560_;

	@Shadow
	protected abstract void m_90584_(double x, double y, double z);

	@Shadow
	protected abstract void m_90572_(float yRot, float xRot);

	@Shadow
	public abstract Vec3 m_90583_();

	@Shadow
	public abstract float m_90590_();

	@Shadow
	public abstract float m_90589_();

	@Inject(method = "m_90575_", at = @At("TAIL"))
	private void rebox$cinematic(BlockGetter level, Entity entity, boolean detachedIn, boolean mirror, float partial, CallbackInfo ci)
	{
		Vec3 pos = this.m_90583_();
		// A non-null result must hold at least six entries: x, y and z, the yRot and xRot passed
		// to m_90572_, and a flag at index 5.
		double[] out = CinematicCamera.apply(new double[] {
			pos.f_82479_, pos.f_82480_, pos.f_82481_,
			this.m_90590_(), this.m_90589_()
		}, partial);
		if(out == null)
			return;

		this.m_90572_((float) out[3], (float) out[4]);
		this.m_90584_(out[0], out[1], out[2]);
		// Only a positive flag touches f_90560_, and only to set it true; otherwise it keeps
		// whatever the setup left there.
		if(out[5] > 0.0)
			this.f_90560_ = true;
	}
}

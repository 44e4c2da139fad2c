package fr.evbeno.rebox.mixin.client;

import fr.evbeno.rebox.client.emote.EmotePose;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pose l'émote en cours du joueur sur son modèle, en fin de mise en place de la pose vanilla.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin
{
	/**
	 * Runs at the end of setupAnim, so the emote's rotations replace the vanilla angles and its
	 * offsets add to the vanilla pivots.
	 */
	@Inject(method = "m_6973_", at = @At("TAIL"))
	private void rebox$emote(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci)
	{
		if(entity instanceof Player player)
			EmotePose.apply((PlayerModel<?>) (Object) this, player);
	}
}

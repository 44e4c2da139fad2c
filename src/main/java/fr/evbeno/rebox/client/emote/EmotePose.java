package fr.evbeno.rebox.client.emote;

import fr.evbeno.rebox.emote.EmoteDefinition;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Applies the active emote for a {@link Player} onto the player's
 * {@link PlayerModel} in-place. Rotations are assigned and offsets added on
 * top of the vanilla pose; a body rotation is then propagated to the head and
 * arms around the hip, and the outer-layer parts copy their main parts.
 */
public final class EmotePose {

    private EmotePose() {}

    /** Hip pivot height in model units (pixels); rotation origin for the torso. */
    private static final float HIP_Y = 12F;

    /** Emotes are authored in degrees; model parts take radians. */
    private static final float DEG_TO_RAD = (float) Math.PI / 180F;

    /** Rest pivots of the parts attached to the body, in pixels. */
    private static final Vector3f HEAD_AT      = new Vector3f(0F,  0F, 0F);
    private static final Vector3f ARM_LEFT_AT  = new Vector3f(5F,  2F, 0F);
    private static final Vector3f ARM_RIGHT_AT = new Vector3f(-5F, 2F, 0F);

    /**
     * Apply the active emote's pose to {@code model}. Does nothing when the
     * player has no emote to sample.
     */
    public static void apply(PlayerModel<?> model, Player player) {
        ClientEmotes.Sample sample = ClientEmotes.sample(player.m_20148_());
        if (sample == null) return;
        EmoteDefinition def = sample.def();

        // Pass 1 — apply each bone's track directly.
        for (Map.Entry<String, List<EmoteDefinition.Key>> entry : def.parts().entrySet()) {
            ModelPart part = partOf(model, entry.getKey());
            // Bone names that partOf does not know are ignored.
            if (part == null) continue;
            // v holds three angles in degrees followed by three offsets in pixels; a null sample
            // leaves that part's vanilla pose untouched.
            float[] v = EmoteDefinition.sample(entry.getValue(), sample.time());
            if (v == null) continue;
            // Rotations replace the vanilla angles, while the offsets below are added to the
            // vanilla pivot.
            part.f_104203_ = v[0] * DEG_TO_RAD;
            part.f_104204_ = v[1] * DEG_TO_RAD;
            part.f_104205_ = v[2] * DEG_TO_RAD;
            part.f_104200_ += v[3];
            part.f_104201_ += v[4];
            part.f_104202_ += v[5];
        }

        // Pass 2 — re-root the torso: the body's authored rotation becomes a
        // pivot about the hip point, dragging head + both arms along rigidly.
        applyTorsoHierarchy(model, def, sample.time());

        // Layer the hat / jacket / sleeve / pants parts on their main parts.
        copyOverlays(model);
    }

    /**
     * Re-roots the head + arms to follow the body's rotation about the hip
     * joint. Skipped when the emote does not animate the body.
     */
    private static void applyTorsoHierarchy(PlayerModel<?> model, EmoteDefinition def, float time) {
        // Pass 1 already applied this track to the body; sampling it again only recovers the
        // angles to propagate.
        List<EmoteDefinition.Key> bodyTrack = def.parts().get("body");
        if (bodyTrack == null) return;
        float[] b = EmoteDefinition.sample(bodyTrack, time);
        if (b == null) return;
        // No body rotation: nothing to propagate.
        if (b[0] == 0F && b[1] == 0F && b[2] == 0F) return;

        float rx = b[0] * DEG_TO_RAD;
        float ry = b[1] * DEG_TO_RAD;
        float rz = b[2] * DEG_TO_RAD;

        // Rotation R = Rz · Ry · Rx built from the body angles.
        Matrix3f R = new Matrix3f().rotateZ(rz).rotateY(ry).rotateX(rx);
        Vector3f hip = new Vector3f(0F, HIP_Y, 0F);
        // Worked example: a pure 90° x rotation maps the hip (0, 12, 0) to (0, 0, 12), so the body
        // shifts by (0, 12, −12).
        Vector3f rotatedHip = R.transform(new Vector3f(hip));
        // Shift the body so the hip stays where it was after rotating.
        float dx = hip.x() - rotatedHip.x();
        float dy = hip.y() - rotatedHip.y();
        float dz = hip.z() - rotatedHip.z();

        // The body's own rotation was already set in pass 1; only its pivot moves here.
        model.f_102810_.f_104200_ += dx;
        model.f_102810_.f_104201_ += dy;
        model.f_102810_.f_104202_ += dz;
        // The legs are not re-rooted, so they stay put while the torso leans.
        follow(model.f_102808_, HEAD_AT,      R, hip, rx, ry, rz, def, "head");
        follow(model.f_102812_, ARM_LEFT_AT,  R, hip, rx, ry, rz, def, "arm_left");
        follow(model.f_102811_, ARM_RIGHT_AT, R, hip, rx, ry, rz, def, "arm_right");
    }

    /**
     * Translates the part so its position about {@code hip} matches
     * {@code R · (originalPosition - hip) + hip}, then adds the body's rotation.
     *
     * @param partAt the part's rest pivot in pixels (model units)
     * @param def    the active emote (currently unused)
     * @param trackKey the bone name of the part (currently unused)
     */
    private static void follow(ModelPart part, Vector3f partAt, Matrix3f R,
                               Vector3f hip, float rx, float ry, float rz,
                               EmoteDefinition def, String trackKey) {
        Vector3f at = new Vector3f(partAt);
        // With the same 90° x rotation, the left arm at (5, 2, 0) sits at (5, −10, 0) from the
        // hip, rotates to (5, 0, −10) and so moves by (0, 10, −10).
        Vector3f rel = new Vector3f(at).sub(hip);
        Vector3f newPos = R.transform(new Vector3f(rel)).add(hip);
        part.f_104200_ += newPos.x() - at.x();
        part.f_104201_ += newPos.y() - at.y();
        part.f_104202_ += newPos.z() - at.z();
        // The part inherits the body's rotation on top of its own.
        part.f_104203_ += rx;
        part.f_104204_ += ry;
        part.f_104205_ += rz;
    }

    private static void copyOverlays(PlayerModel<?> model) {
        // This must run after the torso pass so the overlays copy the shifted, rotated pose rather
        // than the pose from pass 1.
        model.f_102809_.m_104315_(model.f_102808_);
        model.f_103378_.m_104315_(model.f_102810_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103376_.m_104315_(model.f_102814_);
        model.f_103377_.m_104315_(model.f_102813_);
    }

    private static ModelPart partOf(PlayerModel<?> model, String name) {
        // Only these six names map to parts; any other name returns null and is skipped by the
        // caller.
        return switch (name) {
            case "head"      -> model.f_102808_;
            case "body"      -> model.f_102810_;
            case "arm_left"  -> model.f_102812_;
            case "arm_right" -> model.f_102811_;
            case "leg_left"  -> model.f_102814_;
            case "leg_right" -> model.f_102813_;
            default -> null;
        };
    }

    /** {@code true} while {@code player} has a committed emote. */
    public static boolean active(Player player) {
        return ClientEmotes.isPlaying(player.m_20148_());
    }
}

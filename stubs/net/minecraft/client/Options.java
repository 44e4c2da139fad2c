// Stand-in for Minecraft's Options: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Unlike the game's Options, nothing here is loaded from or saved to the options file.
 */
public class Options {
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM,
            InputConstants.KEY_LSHIFT, "key.categories.movement");
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { cameraType = type; }
    public OptionInstance<ParticleStatus> m_231929_() { return particles; }
}

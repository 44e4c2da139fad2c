// Stand-in for Minecraft SimpleSoundInstance: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    public static SimpleSoundInstance m_119752_(SoundEvent event, float pitch) { return new SimpleSoundInstance(); }
}

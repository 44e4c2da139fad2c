// Stand-in for Minecraft TextureManager: only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}

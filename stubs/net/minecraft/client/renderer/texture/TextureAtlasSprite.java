// Stand-in for Minecraft TextureAtlasSprite: only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}

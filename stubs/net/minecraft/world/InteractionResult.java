// Stand-in for Minecraft InteractionResult: the outcome carried by InteractionResultHolder.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}

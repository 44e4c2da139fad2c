// Stand-in for Minecraft Player: only the members this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();

    public Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    /**
     * Always false here; the game answers by the player's game mode.
     */
    public boolean m_5833_() { return false; }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    /** The stand-in world has no item entities: the drop at the player's feet is printed. */
    public void m_36176_(ItemStack stack, boolean thrown) {
        if (stack.m_41619_()) return;
        System.out.printf("%s dropped %s at (%.1f, %.1f, %.1f)%n", profile.getName(), stack, m_20185_(), m_20186_(), m_20189_());
    }

    /**
     * Discarded here; the game shows the message in chat or on the action bar.
     */
    public void m_5661_(Component message, boolean actionBar) { }
}

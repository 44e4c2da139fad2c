// Stand-in for Minecraft Item: only the members this mod calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    private final int maxStackSize;
    private final Rarity rarity;
    private final boolean edible;
    private final Reference holder = new Reference();

    public Item(Properties p) {
        maxStackSize = p.maxStackSize;
        rarity = p.rarity;
        edible = p.edible;
    }

    public int m_41459_() { return maxStackSize; }
    public boolean m_41472_() { return edible; }
    Rarity rarity() { return rarity; }

    public Reference m_204114_() { return holder; }

    public String m_5671_(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return (this instanceof BlockItem ? "block." : "item.") + id.m_135827_() + "." + id.m_135815_();
    }

    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    /**
     * Always false here; the game gives a glint to every enchanted stack.
     */
    public boolean m_5812_(ItemStack stack) { return false; }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { }

    /**
     * Always passes here, food included; the game starts eating when the item is edible and the
     * player can eat.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this));
    }

    /** The item's built-in registry holder; the stand-in has no item tags, so it holds none. */
    public static final class Reference {
        public Set<TagKey<Item>> m_203616_() { return Set.of(); }
        public boolean m_203656_(TagKey<Item> tag) { return false; }
    }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        boolean edible;

        public Properties m_41487_(int n) { maxStackSize = n; return this; }
        public Properties m_41497_(Rarity r) { rarity = r; return this; }

        /** Host-facing: marks a vanilla food item (the game passes FoodProperties here). */
        public Properties food() { edible = true; return this; }
    }
}

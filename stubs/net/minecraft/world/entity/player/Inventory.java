// Stand-in for Minecraft Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** The selected hotbar slot, 0-8. */
    public int f_35977_;

    public ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    /**
     * Adds as the game does: first onto matching stacks (selected slot, off-hand, then the main
     * slots in order), then into empty main slots. What does not fit stays in {@code stack};
     * true when all of it went in.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        merge(f_35974_, f_35977_, stack);
        merge(f_35976_, 0, stack);
        for (int i = 0; i < f_35974_.size(); i++) merge(f_35974_, i, stack);
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int n = Math.min(stack.m_41613_(), stack.m_41741_());
                f_35974_.set(i, stack.m_255036_(n));
                stack.m_41774_(n);
            }
        }
        return stack.m_41619_();
    }

    private static void merge(NonNullList<ItemStack> list, int slot, ItemStack stack) {
        ItemStack there = list.get(slot);
        if (stack.m_41619_() || there.m_41619_() || !ItemStack.m_150942_(there, stack)) return;
        int n = Math.min(stack.m_41613_(), there.m_41741_() - there.m_41613_());
        if (n <= 0) return;
        there.m_41769_(n);
        stack.m_41774_(n);
    }

    public boolean m_216874_(Predicate<ItemStack> test) {
        for (NonNullList<ItemStack> list : java.util.List.of(f_35974_, f_35975_, f_35976_)) {
            for (ItemStack s : list) if (!s.m_41619_() && test.test(s)) return true;
        }
        return false;
    }
}

package fr.evbeno.rebox.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Une recompense tiree : l'item principal, ses bonus, sa rarete et son poids. */
public final class LootRoll {

    public final ItemStack reward;
    public final List<ItemStack> bonus;
    public final boolean rare;
    /** Poids de la recompense : 0 si elle n'en a pas. */
    public final int weight;

    public LootRoll(ItemStack reward, List<ItemStack> bonus, boolean rare, int weight) {
        this.reward = reward;
        this.bonus = bonus;
        this.rare = rare;
        this.weight = weight;
    }

    /**
     * A null reward counts as empty, as does a reward the stack check rejects.
     */
    public boolean isEmpty() {
        return reward == null || reward.m_41619_();
    }

    /**
     * Weight 0 and not rare; each call builds a new mutable bonus list.
     */
    public static LootRoll empty() {
        return new LootRoll(ItemStack.f_41583_, new ArrayList<>(), false, 0);
    }
}

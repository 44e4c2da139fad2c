package fr.evbeno.rebox.registry;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.item.ReboxItem;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegisterEvent;

/** Enregistre un item "rebox" par palier et donne un accesseur typé par palier. */
public final class ModItems {

    /**
     * This is filled only by register(), with one entry per tier.
     */
    private static final Map<ReboxTier, Item> BY_TIER = new EnumMap<>(ReboxTier.class);

    public static void register(RegisterEvent.RegisterHelper<Item> helper) {
        for (ReboxTier tier : ReboxTier.values()) {
            Item item = new ReboxItem(tier);
            helper.register(Rebox.rl(tier.itemName()), item);
            BY_TIER.put(tier, item);
        }
    }

    /** Supplier sur le rebox de ce palier (resolu apres l'enregistrement). */
    public static Holder of(ReboxTier tier) {
        // Each call makes a new Holder. Since it is a record, Holders for the same tier compare
        // equal.
        return new Holder(tier);
    }

    /** Accesseur lazy : {@link #get()} fonctionne apres l'enregistrement. */
    public record Holder(ReboxTier tier) implements Supplier<Item> {
        @Override
        public Item get() {
            // The lookup happens on each call, so this is null until register() has run.
            return BY_TIER.get(tier);
        }

        public ItemStack toStack() {
            return new ItemStack(get());
        }
    }

    private ModItems() {
    }
}

package fr.evbeno.rebox.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Nom, donnees et lore d'un item, sur le tag NBT racine de la pile (Forge 1.20.1). */
public final class ItemData {

    private static final int TAG_STRING = 8;

    private ItemData() {
    }

    public static void name(ItemStack stack, Component name) {
        stack.m_41714_(name);
    }

    /** Fusionne {@code tag} dans le tag de la pile (les cles racine, comme {@code species}). */
    public static void putCustom(ItemStack stack, CompoundTag tag) {
        stack.m_41784_().m_128391_(tag);
    }

    /** Le tag de la pile, ou un tag vide ; jamais null. */
    public static CompoundTag custom(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag : new CompoundTag();
    }

    /** Ecrit {@code display.Lore} (une ligne JSON par composant). */
    public static void lore(ItemStack stack, List<Component> lines) {
        CompoundTag root = stack.m_41784_();
        CompoundTag display = root.m_128469_("display");
        ListTag lore = new ListTag();
        for (Component line : lines) lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(line)));
        display.m_128365_("Lore", lore);
        // getCompound hands back a detached tag when display is missing, so it is put back.
        root.m_128365_("display", display);
    }

    public static List<Component> lore(ItemStack stack) {
        List<Component> out = new ArrayList<>();
        for (Tag line : custom(stack).m_128469_("display").m_128437_("Lore", TAG_STRING)) {
            out.add(Component.Serializer.m_130701_(line.m_7916_()));
        }
        return out;
    }
}

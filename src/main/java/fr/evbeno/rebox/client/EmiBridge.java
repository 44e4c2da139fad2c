package fr.evbeno.rebox.client;

import fr.evbeno.rebox.Rebox;

import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Pont optionnel vers l'API d'EMI (affichage des recettes). Accès entièrement
 * par réflexion : si l'API d'EMI change ou s'il est absent, le clic est
 * simplement ignoré.
 */
public final class EmiBridge {

    private EmiBridge() {}

    private static Boolean loaded;
    private static Method of, display;

    public static boolean available() {
        // null until the first call; afterwards the result, success or failure, is cached and the
        // lookup is never retried.
        if (loaded == null) {
            // Set to false first, so a failure at any later step leaves the bridge disabled.
            loaded = false;
            if (ModList.get().isLoaded("emi")) {
                try {
                    Class<?> stack = Class.forName("dev.emi.emi.api.stack.EmiStack");
                    Class<?> ingredient = Class.forName("dev.emi.emi.api.stack.EmiIngredient");
                    of = stack.getMethod("of", ItemStack.class);
                    display = Class.forName("dev.emi.emi.api.EmiApi")
                        .getMethod("displayRecipes", ingredient);
                    loaded = true;
                } catch (ReflectiveOperationException | LinkageError e) {
                    Rebox.LOGGER.warn("[Rebox] API EMI introuvable, clic vers les recettes desactive", e);
                }
            }
        }
        return loaded;
    }

    /** Ouvre les recettes de l'objet affiché ; faux si EMI est absent ou l'API a changé. */
    public static boolean showRecipes(ItemStack shown) {
        if (shown == null || shown.m_41619_() || !available()) return false;
        // les enchantements d'un livre enchanté vivent dans le tag
        // StoredEnchantments : le stack nu n'a pas de tag, on recopie donc ce tag.
        ItemStack bare = new ItemStack(shown.m_41720_());
        CompoundTag tag = shown.m_41783_();
        if (tag != null && tag.m_128441_("StoredEnchantments")) {
            bare.m_41784_().m_128365_("StoredEnchantments",
                    tag.m_128423_("StoredEnchantments").m_6426_());
        }
        try {
            // Both methods are static, hence the null receiver.
            display.invoke(null, of.invoke(null, bare));
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Rebox.LOGGER.warn("[Rebox] ouverture EMI impossible pour {}", shown.m_41720_(), e);
            return false;
        }
    }
}

package fr.evbeno.rebox.scan;

import fr.evbeno.rebox.Rebox;

import java.lang.reflect.Method;

import net.minecraft.world.item.Item;

/**
 * Valeur en EMC (ProjectE) des items de loot. Accès par
 * <b>réflexion</b> sur l'API publique ProjectE : aucune dépendance à la compilation,
 * donc le mod compile et tourne sans ProjectE (on retombe alors sur l'heuristique).
 */
public final class EmcValueProvider {

    /**
     * This shared instance has a null proxy and method, so isAvailable() is false and every getEmc
     * gives -1.
     */
    private static final EmcValueProvider UNAVAILABLE = new EmcValueProvider(null, null);

    private final Object proxy;     // moze_intel.projecte.api.proxy.IEMCProxy
    private final Method getValue;  // IEMCProxy#getValue(Item) -> long

    private EmcValueProvider(Object proxy, Method getValue) {
        this.proxy = proxy;
        this.getValue = getValue;
    }

    public static EmcValueProvider unavailable() {
        return UNAVAILABLE;
    }

    /** Détecte ProjectE au chargement ; renvoie l'instance "indisponible" sinon. */
    public static EmcValueProvider create() {
        try {
            Class<?> api = Class.forName("moze_intel.projecte.api.ProjectEAPI");
            Object proxy = api.getMethod("getEMCProxy").invoke(null);
            // A null proxy is treated like ProjectE being absent.
            if (proxy == null) return UNAVAILABLE;
            Class<?> iface = Class.forName("moze_intel.projecte.api.proxy.IEMCProxy");
            Method getValue = iface.getMethod("getValue",
                    Item.class);
            Rebox.LOGGER.info("[Rebox] ProjectE detecte - classement des loots par valeur EMC.");
            return new EmcValueProvider(proxy, getValue);
        } catch (Throwable t) { // ProjectE absent, API differente ou erreur d'invocation
            Rebox.LOGGER.info("[Rebox] ProjectE absent - heuristique de valeur interne utilisee.");
            return UNAVAILABLE;
        }
    }

    public boolean isAvailable() {
        return proxy != null && getValue != null;
    }

    /** Valeur EMC de l'item, ou -1 si inconnue / indisponible. */
    public long getEmc(Item item) {
        if (!isAvailable()) return -1L;
        try {
            // The cast unboxes the result. A null or non-Long return throws, and the catch turns
            // that into -1.
            long v = (Long) getValue.invoke(proxy, item);
            // 0 and negative values map to -1, so callers only ever see a positive EMC or -1.
            return v > 0 ? v : -1L;
        } catch (Throwable t) {
            return -1L;
        }
    }
}

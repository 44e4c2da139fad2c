package fr.evbeno.rebox.registry;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxTier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Onglet creatif de la mod. On y ajoute seulement les rebox actuellement en service
 * ({@link ReboxTier#inService()}) : les autres paliers restent enregistres mais
 * n'apparaissent pas dans l'onglet.
 */
public final class ModCreativeTabs {

    public static void register(RegisterEvent.RegisterHelper<CreativeModeTab> helper) {
        helper.register(Rebox.rl("main"), CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("itemGroup.rebox"))
                .m_257737_(() -> new ItemStack(ModItems.of(ReboxTier.TIER3).get()))
                .m_257501_((params, output) -> {
                    // Tiers are added in ReboxTier declaration order, which sets their order in
                    // the tab. Tiers not in service stay registered but are skipped here.
                    for (ReboxTier tier : ReboxTier.values()) {
                        if (tier.inService()) {
                            output.m_246326_(ModItems.of(tier).get());
                        }
                    }
                })
                .m_257652_());
    }

    private ModCreativeTabs() {
    }
}

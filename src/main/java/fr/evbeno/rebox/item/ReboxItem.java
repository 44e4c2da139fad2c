package fr.evbeno.rebox.item;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.opening.ReboxOpening;
import fr.evbeno.rebox.util.DaText;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Item d'une caisse Rebox : une instance par tier. Une caisse retiree se change
 * en son successeur a l'usage.
 */
public class ReboxItem extends Item {

    private final ReboxTier tier;

    public ReboxItem(ReboxTier tier) {
        // The rarity passed to the properties comes from the tier, so every crate of one tier
        // shares it.
        super(new Item.Properties().m_41487_(64).m_41497_(tier.rarity()));
        this.tier = tier;
    }

    public ReboxTier tier() {
        return tier;
    }

    /** Nom traduit, colore selon le tier. */
    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5671_(stack)).m_130940_(tier.color());
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // The tier's foil flag wins; only when it is off does the stack's own default decide.
        return tier.foil() || super.m_5812_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // Only random tiers get the extra hint line; the open and batch hints are always added.
        if (tier.isRandom()) {
            tooltip.add(Component.m_237115_("tooltip.rebox.random_hint").m_130948_(DaText.KEY));
        }
        tooltip.add(Component.m_237115_("tooltip.rebox.open_hint").m_130948_(DaText.BODY));
        tooltip.add(Component.m_237115_("tooltip.rebox.batch_hint").m_130948_(DaText.BODY));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        // Only a ServerPlayer goes on to open anything; any other player gets the stack back
        // untouched.
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);

        // Caisse archivee : ni ouverte ni consommee, mise de cote pour la saison.
        if (tier.archived()) {
            sp.m_5661_(DaText.info("&7La &e" + tier.displayName()
                    + " &7est mise de cote pour cette saison. Garde-la : elle s'ouvrira quand"
                    + " elle reviendra."), true);
            // Nothing is removed from the stack, so the archived crate stays in the hand.
            return InteractionResultHolder.m_19100_(stack);
        }

        // Une caisse retiree devient son successeur a l'usage, quantite conservee
        // (la pile est remplacee dans la main utilisee).
        ReboxTier actual = tier;
        // The successor != tier check means a retired tier that names itself as successor is
        // opened as is, with no swap.
        if (tier.retired() && tier.successor() != tier) {
            actual = tier.successor();
            // The new stack keeps the old count, and the batch check below reads this new stack,
            // not the retired one.
            stack = new ItemStack(
                    fr.evbeno.rebox.registry.ModItems.of(actual).get(), stack.m_41613_());
            player.m_21008_(hand, stack);
            sp.m_5661_(DaText.info("&7Ta &e" + tier.displayName()
                    + " &7devient une &e" + actual.displayName() + "&7."), false);
        }

        // Shift-clic avec une pile d'au moins 2 : ouverture groupee, jusqu'a 10 d'un coup.
        if (player.m_6144_() && stack.m_41613_() >= 2) {
            // At most 10 crates open per shift-use. When zero open, the result is the same as a
            // failed single open.
            int opened = ReboxOpening.openBatch(sp, actual, hand, 10);
            return opened > 0 ? InteractionResultHolder.m_19096_(stack)
                              : InteractionResultHolder.m_19100_(stack);
        }

        // Usage simple : une seule ouverture.
        boolean opened = ReboxOpening.open(sp, actual, hand);
        return opened ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
    }
}

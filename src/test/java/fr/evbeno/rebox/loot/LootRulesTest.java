/*
 * Checks the loot rules underneath the commands. A scripted RandomSource makes each draw
 * predictable, and LootManager is reloaded from a table written into the host's config folder.
 * LootResolver and RewardKinds are then called directly and compared by the text of their stacks
 * or commands.
 */
package fr.evbeno.rebox.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.ReboxTier;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** The rules the draws rest on: weights, rare lots, counts, alsoGive specs and the format-2 kinds. */
class LootRulesTest {
    /** Answers the given numbers in turn to nextInt (clamped below the bound). */
    private static RandomSource rolls(int... values) {
        return new RandomSource() {
            int i;
            // The floating-point draws always answer 0.
            @Override public double m_188500_() { return 0; }
            @Override public float m_188501_() { return 0; }
            // Cycles through the values and clamps each to bound - 1: rolls(19) answers 19 for
            // bound 20 and 4 for bound 5.
            @Override public int m_188503_(int bound) { return Math.min(values[i++ % values.length], bound - 1); }
        };
    }

    private static String ids(List<ItemStack> stacks) {
        // Cuts each stack's text at the first " {", so a stack's tag does not enter the joined
        // ids.
        return String.join(" ", stacks.stream().map(s -> s.toString().split(" \\{")[0]).toList());
    }

    @Test
    void weightedDrawRareLotsAndCountRanges() throws Exception {
        Host.run();
        // Four lots: diamonds with reversed bounds, coal at weight 0, an unknown item, and ender
        // pearls from 10 to 30.
        Files.writeString(Host.dir.resolve("config/rebox/loot/chrysalide.json"), "{\"entries\":["
                + "{\"item\":\"minecraft:diamond\",\"weight\":5,\"min\":5,\"max\":2},"
                + "{\"item\":\"minecraft:coal\",\"weight\":0},"
                + "{\"item\":\"minecraft:nosuch\",\"weight\":50},"
                + "{\"item\":\"minecraft:ender_pearl\",\"weight\":15,\"min\":10,\"max\":30}]}");
        LootManager.reload();
        assertEquals(3, LootManager.get(ReboxTier.CHRYSALIDE).entries.size(), "a lot of an unknown item is dropped");
        // The kept weights 5, 0 and 15 total 20; a roll of 4 falls in diamonds (0-4), and 5 skips
        // the zero-width coal into pearls (5-19).
        LootRoll first = LootResolver.resolve(ReboxTier.CHRYSALIDE, rolls(4), 8, false);
        assertEquals("2 minecraft:diamond", first.reward.toString(), "reversed bounds give max");
        assertTrue(first.rare);
        // The first roll picks pearls, the second picks the count, and the result is capped at the
        // pearl stack size of 16.
        LootRoll pearl = LootResolver.resolve(ReboxTier.CHRYSALIDE, rolls(5, 20), 8, false);
        assertEquals("16 minecraft:ender_pearl", pearl.reward.toString(), "capped at the stack size");
        assertEquals(false, pearl.rare);
        // Forced to the rare lots, even a roll of 19, which lands on pearls in a full draw, gives
        // diamonds.
        assertEquals("2 minecraft:diamond", LootResolver.resolve(ReboxTier.CHRYSALIDE, rolls(19), 8, true).reward.toString(),
                "forced: only the rare lots are drawn");
        // draw returns the chosen entry itself rather than a rolled stack.
        assertEquals("minecraft:ender_pearl", LootResolver.draw(ReboxTier.CHRYSALIDE, rolls(5)).item);
    }

    @Test
    void alsoGiveSpecs() {
        Host.run();
        // Five specs in the forms the parser takes: an "x" count, a "*" count, a oneof list, an
        // NBT tag and an unknown item.
        List<ItemStack> out = LootResolver.parseExtras(List.of("minecraft:arrow x70", "minecraft:stick*3",
                "oneof:minecraft:apple,minecraft:nosuch", "minecraft:name_tag{Tag:1b}", "minecraft:nosuch x2"));
        // 70 arrows split into 64 and 6; the unknown item is skipped, and oneof can only keep the
        // apple because its other id is unknown.
        assertEquals("64 minecraft:arrow 6 minecraft:arrow 3 minecraft:stick 1 minecraft:apple 1 minecraft:name_tag", ids(out));
        assertTrue(out.get(4).toString().contains("Tag:1b"), out.get(4).toString());
    }

    @Test
    void formatTwoKinds() {
        Host.run("join KindKim");
        ServerPlayer kim = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_("KindKim");
        Gson gson = new Gson();
        // Each JSON lot is parsed as a LootEntry and resolved for KindKim with rolls(0).
        java.util.function.Function<String, RewardKinds.Reward> r =
                json -> RewardKinds.resolve(gson.fromJson(json, LootEntry.class), kim, rolls(0));
        // A coins lot becomes an economy command carrying the player's name and the amount.
        assertEquals(List.of("itowt admin eco give KindKim 500"), r.apply("{kind:coins,amount:500}").commands());
        assertEquals("2 rebox:rebox_tier1", ids(r.apply("{kind:rebox,target:oeuf,amount:2}").items()));
        // %player% in a command lot is replaced by the player's name.
        assertEquals(List.of("boutique give KindKim vip"), r.apply("{kind:command,commands:['boutique give %player% vip']}").commands());
        assertEquals(1, r.apply("{kind:cosmetic,amount:1}").cosmetics().size());
        // The pet and legendary commands depend on the draw, so only their shape is matched.
        assertTrue(r.apply("{kind:pet_shiny}").commands().get(0).matches("pet (give|voucher) KindKim .*"));
        assertTrue(r.apply("{kind:legendary,shiny:true}").commands().get(0).matches("pokegiveother KindKim mewtwo lvl=\\d+ shiny=yes"));
        // picks:2 with two choices takes both; rolls(0) gives the minimum of 2 diamonds. Each
        // choice's own alsoGive follows it, and the lot-level alsoGive comes last, as the expected
        // order shows.
        RewardKinds.Reward choice = r.apply("{picks:2,alsoGive:['minecraft:stick x3'],choices:["
                + "{item:'minecraft:diamond',min:2,max:3,alsoGive:['minecraft:coal x5']},{item:'minecraft:emerald'}]}");
        assertEquals("2 minecraft:diamond 5 minecraft:coal 1 minecraft:emerald 3 minecraft:stick", ids(choice.items()));
        Host.run("leave KindKim");
    }
}

// Stand-in for Minecraft ItemStack: only the members this mod calls.
package net.minecraft.world.item;

import java.util.Objects;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_150930_(Item i) { return m_41720_() == i; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { count = n; }
    public void m_41769_(int n) { count += n; }
    public void m_41774_(int n) { count -= n; }
    public int m_41741_() { return m_41720_().m_41459_(); }
    /**
     * Only the item's own rarity here; in the game enchanting raises common and uncommon stacks to
     * rare and rare ones to epic.
     */
    public Rarity m_41791_() { return m_41720_().rarity(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    public ItemStack m_255036_(int n) {
        ItemStack c = m_41777_();
        if (!c.m_41619_()) c.count = n;
        return c;
    }

    public ItemStack m_41620_(int n) {
        int taken = Math.min(n, count);
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128431_().isEmpty(); }
    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41700_(String key, Tag value) { m_41784_().m_128365_(key, value); }

    /** display.Name holds a JSON text; the stand-in keeps its plain text. */
    public ItemStack m_41714_(Component name) {
        // A null name throws here, where the game removes display.Name.
        CompoundTag display = m_41784_().m_128469_("display");
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("text", name.getString());
        display.m_128359_("Name", json.toString());
        tag.m_128365_("display", display);
        return this;
    }

    public Component m_41786_() {
        if (tag != null && tag.m_128469_("display").m_128423_("Name") instanceof StringTag s) {
            try {
                // An unreadable Name is left in the tag here; the game also deletes it.
                return Component.m_237113_(plain(JsonParser.parseString(s.m_7916_())));
            } catch (RuntimeException ignored) {
                // unreadable name: the item's own name below
            }
        }
        return m_41720_().m_7626_(this);
    }

    private static String plain(JsonElement e) {
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder sb = new StringBuilder();
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> sb.append(plain(x)));
        } else if (e.isJsonObject()) {
            var o = e.getAsJsonObject();
            if (o.has("text")) sb.append(o.get("text").getAsString());
            if (o.has("extra")) sb.append(plain(o.get("extra")));
        }
        return sb.toString();
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        // An empty tag counts as none here, so it matches a stack without a tag; the game compares
        // the tags as they are.
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41782_() ? a.tag : null, b.m_41782_() ? b.tag : null);
    }

    /** Host-facing: writes id, Count and tag, as the game saves a stack. */
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_())));
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** Host-facing: reads what {@link #m_41739_} wrote; an unknown id gives the empty stack. */
    public static ItemStack m_41712_(CompoundTag in) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(in.m_128461_("id")));
        ItemStack s = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) s.tag = in.m_128469_("tag").m_6426_();
        return s.m_41619_() ? f_41583_ : s;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_() + (m_41782_() ? " " + tag : "");
    }
}

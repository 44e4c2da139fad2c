// Stand-in for Minecraft's SoundEvents: the vanilla sounds this mod plays, by SRG field name.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla sounds keyed by field name: each id here is minecraft:<field name>, not the sound's real
 * game id, so lookups by the game's ids find none of them.
 */
public class SoundEvents {
    public static final SoundEvent f_11736_ = ev("f_11736_");
    public static final SoundEvent f_11739_ = ev("f_11739_");
    public static final SoundEvent f_11752_ = ev("f_11752_");
    public static final SoundEvent f_11852_ = ev("f_11852_");
    public static final SoundEvent f_11871_ = ev("f_11871_");
    public static final SoundEvent f_12090_ = ev("f_12090_");
    public static final SoundEvent f_12275_ = ev("f_12275_");
    public static final SoundEvent f_12376_ = ev("f_12376_");
    public static final SoundEvent f_12496_ = ev("f_12496_");
    public static final SoundEvent f_12507_ = ev("f_12507_");
    public static final SoundEvent f_12513_ = ev("f_12513_");
    public static final SoundEvent f_144050_ = ev("f_144050_");
    public static final SoundEvent f_144243_ = ev("f_144243_");
    public static final SoundEvent f_144245_ = ev("f_144245_");
    public static final SoundEvent f_215762_ = ev("f_215762_");
    public static final Holder<SoundEvent> f_12210_ = new Holder<>(ev("f_12210_"));
    public static final Holder<SoundEvent> f_12211_ = new Holder<>(ev("f_12211_"));
    public static final Holder<SoundEvent> f_12215_ = new Holder<>(ev("f_12215_"));
    public static final Holder<SoundEvent> f_12216_ = new Holder<>(ev("f_12216_"));
    public static final Holder<SoundEvent> f_12490_ = new Holder<>(ev("f_12490_"));

    private static SoundEvent ev(String field) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", field));
    }
}

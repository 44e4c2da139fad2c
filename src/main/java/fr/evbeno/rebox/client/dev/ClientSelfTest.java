package fr.evbeno.rebox.client.dev;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.dev.SelfTest;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Client half of the development self-test ({@link SelfTest}). Captures
 * {@code screenshots/selftest-NNNNN.png} every second (20 ticks) for the first
 * {@link #LIMIT} ticks in a world, then stays silent. At
 * {@link SelfTest#WEAR_START} it closes any screen and switches to a
 * front-facing third-person camera so the captures show the player.
 */
public final class ClientSelfTest {

    private ClientSelfTest() {}

    private static final int PERIOD = 20;  // ticks between captures (1 s at 20 tps)
    private static final int LIMIT = 3000; // stop after this many ticks (~150 s)

    public static void register() {
        if (!SelfTest.ENABLED) return;
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            if (e.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91074_ == null) return;
            // Ticks without a world or player are not counted, and the counter is never reset.
            tick++;
            // This runs before the LIMIT check, so the camera switch does not depend on captures
            // still being taken.
            if (tick == SelfTest.WEAR_START) {
                // Close any screen so the capture isn't blocked by the inventory.
                mc.m_91152_(null);
                mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
                mc.f_91074_.m_146926_(0); // looking level
            }
            if (tick > LIMIT) return;
            // Captures fall on ticks 20, 40 … 3000, which makes 150 files; the first is
            // selftest-00020.png.
            if (tick % PERIOD == 0) capture(mc, "selftest-" + String.format("%05d", tick) + ".png");
        });
    }

    private static int tick;

    private static void capture(Minecraft mc, String name) {
        Screenshot.m_92295_(mc.f_91069_, name, mc.m_91385_(),
                msg -> Rebox.LOGGER.debug("[Rebox selftest] {}", msg.getString()));
    }

}

// Stand-in for Forge FMLJavaModLoadingContext: only the members this mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final IEventBus modBus = new EventBus();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /** The one mod bus (host-facing too: the host posts the mod-bus events on it). */
    public IEventBus getModEventBus() { return modBus; }
}

// Stand-in for Forge PacketDistributor: only the members this mod calls. The only client is the
// local one (Minecraft.getInstance()'s player).
package net.minecraftforge.network;

import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    /** Host-facing: whether the local client tracks (sees) the entity; default none. */
    public static Predicate<Entity> trackedByLocal = e -> false;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(PacketDistributor::isLocal);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>(e -> isLocal(e) || trackedByLocal.test(e));

    private final Predicate<T> reachesLocal;

    private PacketDistributor(Predicate<T> reachesLocal) {
        this.reachesLocal = reachesLocal;
    }

    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(reachesLocal.test(target.get()));
    }

    /** Host-facing: the local client player's UUID, null when none is logged in. */
    public static UUID localPlayerId() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return p == null ? null : p.m_20148_();
    }

    private static boolean isLocal(Entity e) {
        return e.m_20148_().equals(localPlayerId());
    }

    public record PacketTarget(boolean reachesLocal) {
    }
}

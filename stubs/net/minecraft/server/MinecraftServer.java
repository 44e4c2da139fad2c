// Stand-in for Minecraft MinecraftServer: only the members this mod calls, plus the host's
// handles (tick, task queue, save).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager;
    private int tickCount;

    /** Host-facing: world data under gameDir/world/data, recipes from gameDir/datapacks. */
    public MinecraftServer(Path gameDir) {
        overworld = new ServerLevel(this, gameDir.resolve("world").resolve("data"));
        recipeManager = new RecipeManager(gameDir.resolve("datapacks"));
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host-facing: runs the queued tasks on the calling (server) thread. */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** Host-facing: one server tick (tick count and game time). */
    public void tick() {
        tickCount++;
        overworld.tickTime();
    }

    /** Host-facing: writes the dirty saved data. */
    public void saveAll() {
        overworld.m_8895_().m_78151_();
    }

    public int m_129921_() { return tickCount; }
    public ServerLevel m_129783_() { return overworld; }
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }
    public PlayerList m_6846_() { return playerList; }
    public GameProfileCache m_129927_() { return profileCache; }
    public Commands m_129892_() { return commands; }
    public RecipeManager m_129894_() { return recipeManager; }
    public RegistryAccess m_206579_() { return RegistryAccess.EMPTY; }
    public int m_7010_() { return 25565; }

    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, null, 4, "Server");
    }
}

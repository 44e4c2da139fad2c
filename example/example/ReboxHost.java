/*
 * Runs the mod in one process with a client side and an integrated server and no real window,
 * driven by console verbs or by tests. start() loads the mod, registers its subscribers and
 * renderers, builds the server and the client level, and logs Dev in. main() reads standard input
 * on a daemon thread, while its loop hands at most one line per tick to verb(); tests call run()
 * instead. Each tick() runs the server, passes queued packets through SimpleChannel, runs the
 * client tick and renders a frame. The fields mc, server and dev are shared by every verb and are
 * only valid once start() has returned.
 */
package example;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import fr.evbeno.rebox.Rebox;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The host's part for the mod, as Forge and Minecraft would do it in single-player: loads the mod,
 * starts the integrated server with the player Dev, runs 20 ticks a second and reads console verbs
 * (see README). Start: {@code mvn -B -ntp compile exec:java}; tests drive {@link #run(String)} directly.
 */
public final class ReboxHost {
    /**
     * Each name gets a literal node plus a chain of word nodes in registerHostCommands, so any
     * line typed under it runs standIn and is printed.
     */
    private static final String[] STAND_IN_COMMANDS = {"lp", "pokegiveother", "itowt", "pet", "boutique"};

    /**
     * Root of the run directory; start() creates it and points FMLPaths and the client at it.
     */
    private final Path gameDir;
    /**
     * When true, tick() sleeps out the rest of each 50 ms; tests pass false so ticks run back to
     * back.
     */
    private final boolean realTime;
    private final Minecraft mc = Minecraft.m_91087_();
    /**
     * Client-only commands the mod registers; command() checks it before the server dispatcher.
     */
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private MinecraftServer server;
    /**
     * Keyed by entity type, filled in start() from the renderers the mod registers; players are
     * not looked up here.
     */
    private final Map<Object, EntityRenderer<?>> entityRenderers = new java.util.HashMap<>();
    /**
     * The non-slim renderer built in start(); it draws every client player, and its model is
     * reposed before each one.
     */
    private PlayerRenderer playerRenderer;
    private ServerPlayer dev;
    /**
     * Ticks left in a `wait`; while above zero main() reads no console line and run() keeps
     * ticking.
     */
    private int waitTicks;
    /**
     * Set once by stop(); both loops check it before each further tick.
     */
    private boolean stopped;
    /** Where the mouse stands: every frame renders with it (moved by {@code click}). */
    private int mouseX, mouseY;

    /**
     * Only stores its arguments; start() must run before run() or any verb, since server, dev and
     * the client level are null until then.
     */
    public ReboxHost(Path gameDir, boolean realTime) {
        this.gameDir = gameDir;
        this.realTime = realTime;
    }

    /**
     * Only the reader thread touches System.in; the tick loop polls the queue without blocking, so
     * ticks keep their pace when no input arrives.
     */
    public static void main(String[] args) throws Exception {
        ReboxHost host = new ReboxHost(Path.of("run"), true);
        host.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
            }
            // End of input or a read error queues "quit", so the loop runs stop() and the world is
            // saved instead of ticking forever.
            lines.add("quit");
        });
        // A daemon thread, so a readLine still blocked after stop() does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // One thread: each tick takes at most one console line, none while a `wait` runs.
        while (!host.stopped) {
            String line = host.waitTicks == 0 ? lines.poll() : null;
            if (line != null) host.verb(line.trim());
            if (!host.stopped) host.tick();
        }
        System.exit(0);
    }

    /** Loads the mod and starts the server with Dev logged in. */
    public void start() throws Exception {
        Files.createDirectories(gameDir);
        FMLPaths.setGameDir(gameDir);
        // Set before registerSubscribers, which keeps only subscribers whose annotation lists this
        // dist, so the client-side ones get registered.
        FMLEnvironment.dist = Dist.CLIENT;
        mc.f_91069_ = gameDir.toFile();
        Items.bootstrap();
        CreativeModeTabs.bootstrap();
        // The mod's English language file is loaded before the mod is constructed, so translated
        // components resolve when screens and messages are built.
        try (var lang = Rebox.class.getResourceAsStream("/assets/rebox/lang/en_us.json")) {
            net.minecraft.locale.Language.m_128107_().load(lang);
        }
        // The mod is constructed and its subscribers registered before the registry events are
        // posted, so their handlers receive every RegisterEvent.
        ModLoadingContext.get().construct(Rebox.class);
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        registerSubscribers();
        // Each of the four registry keys is posted as its own RegisterEvent on the mod bus;
        // summon() later reads entity types from the registry keyed by f_256939_.
        for (var key : List.of(Registries.f_256913_, Registries.f_256939_, Registries.f_279569_, Registries.f_256890_))
            modBus.post(new RegisterEvent(key));
        EntityRenderDispatcher entityDispatcher = new EntityRenderDispatcher();
        entityDispatcher.f_114358_ = mc.f_91063_.m_109153_();
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(entityDispatcher);
        var renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        // Every provider the mod registered is turned into a renderer once here, sharing the one
        // dispatcher context.
        renderers.renderers.forEach((type, provider) -> entityRenderers.put(type, provider.create(ctx)));
        // The mod's layers are added to both player renderers, but only the default one is kept
        // and used by render().
        modBus.post(new EntityRenderersEvent.AddLayers(Map.of("default", playerRenderer = new PlayerRenderer(ctx, false),
                "slim", new PlayerRenderer(ctx, true))));
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterParticleProvidersEvent(mc.f_91061_));
        ModLoadingContext.get().loadConfigs();

        server = new MinecraftServer(gameDir);
        // The server is made current before any server event, so handlers that look it up find
        // this one.
        net.minecraftforge.server.ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().m_82094_();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // Host commands are added to the same dispatcher after the mod's RegisterCommandsEvent
        // handlers ran.
        registerHostCommands(dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        // Brigadier generics are erased, so the server dispatcher is handed to the client as its
        // command tree through an unchecked cast.
        @SuppressWarnings({"unchecked", "rawtypes"})
        CommandDispatcher<net.minecraft.commands.SharedSuggestionProvider> known = (CommandDispatcher) dispatcher;
        ClientPacketListener.commands = known;
        // The lambda reads dev when a command is sent, so it may be created before dev is assigned
        // below.
        ClientPacketListener.commandSink = c -> server.m_129892_().m_230957_(dev.m_20203_(), c);
        // After a screen initialises, Forge's Init.Post is posted with the screen's own widget
        // adder, so mod handlers can add buttons.
        Screen.afterInit = s -> MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(s, s::addRenderableWidget));
        // For packet targeting, any server player counts as tracked by the local client.
        PacketDistributor.trackedByLocal = e -> e instanceof ServerPlayer;
        // The client level must exist before login(), which adds the local player to it.
        mc.f_91073_ = new ClientLevel();
        dev = new ServerPlayer(server, server.m_129783_(), new GameProfile(offlineId("Dev"), "Dev"));
        // Op level 4 for Dev, so Dev's command source is expected to pass the level-2 requirement
        // on give and summon.
        server.m_6846_().setOpLevel(dev.m_20148_(), 4);
        login();
    }

    /** Registers the classes annotated {@code @Mod.EventBusSubscriber} among the mod's compiled classes. */
    private static void registerSubscribers() throws Exception {
        Path root;
        try {
            root = Path.of(Rebox.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("fr/evbeno/rebox"))) {
            // Nested classes, whose file names contain $, are left out.
            files.filter(p -> p.toString().endsWith(".class") && !p.toString().contains("$"))
                    .forEach(p -> names.add(root.relativize(p).toString().replace('/', '.').replace(".class", "")));
        }
        for (String name : names) {
            // Loaded without initialising, so reading the annotation runs no static code; only
            // classes that are registered get initialised, by the second forName.
            Mod.EventBusSubscriber sub = Class.forName(name, false, ReboxHost.class.getClassLoader())
                    .getAnnotation(Mod.EventBusSubscriber.class);
            // The annotation's bus() chooses between the mod bus and the Forge bus.
            if (sub != null && List.of(sub.value()).contains(FMLEnvironment.dist))
                sub.bus().bus().register(Class.forName(name));
        }
    }

    /** The programs the mod sends commands to, and the vanilla /give and /summon. */
    private void registerHostCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String name : STAND_IN_COMMANDS) {
            // One node a word, so that the client's tree can be walked word by word; the last takes the rest.
            ArgumentBuilder<CommandSourceStack, ?> words = Commands.m_82129_("rest", StringArgumentType.greedyString())
                    .executes(ReboxHost::standIn);
            // Built from word8 inward to word1, so word1 hangs under the literal; every node
            // executes, so a line of 0 to 8 words stops at its word node, and words after the
            // eighth go into rest whole.
            for (int i = 8; i > 0; i--)
                words = Commands.m_82129_("word" + i, StringArgumentType.word()).executes(ReboxHost::standIn).then(words);
            dispatcher.register(Commands.m_82127_(name).executes(ReboxHost::standIn).then(words));
        }
        // The item argument is greedy, so give() splits it into an item id and an optional count.
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("item", StringArgumentType.greedyString()).executes(this::give))));
        // Three accepted forms: entity alone, entity x y z, and entity x y z nbt; coordinates are
        // plain words so coordinate() can parse the ~ forms.
        dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("entity", StringArgumentType.word()).executes(c -> summon(c, false, false))
                        .then(Commands.m_82129_("x", StringArgumentType.word())
                                .then(Commands.m_82129_("y", StringArgumentType.word())
                                        .then(Commands.m_82129_("z", StringArgumentType.word()).executes(c -> summon(c, true, false))
                                                .then(Commands.m_82129_("nbt", StringArgumentType.greedyString())
                                                        .executes(c -> summon(c, true, true))))))));
    }

    /** Prints the line the program got: its name and its words as typed. */
    private static int standIn(CommandContext<CommandSourceStack> c) {
        // The first word of the whole input is the program name, so "pet summon wolf" prints
        // "[pet] pet summon wolf".
        System.out.println("[" + c.getInput().split(" ")[0] + "] " + c.getInput());
        return 1;
    }

    private int give(CommandContext<CommandSourceStack> c) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "player");
        // "/give Dev minecraft:diamond 5" gives parts ["minecraft:diamond", "5"], so count is 5;
        // with no second part count is 1.
        String[] parts = StringArgumentType.getString(c, "item").split(" ");
        var item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(parts[0]));
        int count = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
        ItemStack stack = new ItemStack(item, count);
        // The second call is the fallback when the inventory call returns false for the stack.
        if (!target.m_150109_().m_36054_(stack)) target.m_36176_(stack, false);
        System.out.println("[give] " + count + " " + parts[0] + " to " + target.m_36316_().getName());
        // The command result is the number of items given.
        return count;
    }

    /**
     * As vanilla's /summon: the type from the entity registry, created, its NBT loaded, moved to the
     * position ({@code ~} relative to the player), added to the world, then spawned on the client.
     */
    private int summon(CommandContext<CommandSourceStack> c, boolean at, boolean nbt) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        String id = StringArgumentType.getString(c, "entity");
        EntityType<?> type = BuiltInRegistries.registry(Registries.f_256939_).m_7745_(ResourceLocation.m_135820_(id));
        // An unknown id yields null from the registry and ends the command with a syntax
        // exception.
        if (type == null) throw new com.mojang.brigadier.exceptions.CommandSyntaxException("Unknown entity: " + id);
        ServerPlayer p = c.getSource().m_81375_();
        Entity entity = type.create(server.m_129783_());
        // NBT is loaded before moveTo, so the position always comes from the arguments or the
        // player, not from the tag.
        if (nbt) entity.load(TagParser.m_129359_(StringArgumentType.getString(c, "nbt")));
        if (at) entity.moveTo(coordinate(c, "x", p.m_20185_()), coordinate(c, "y", p.m_20186_()),
                coordinate(c, "z", p.m_20189_()), 0f, 0f);
        else entity.moveTo(p.m_20185_(), p.m_20186_(), p.m_20189_(), 0f, 0f);
        server.m_129783_().m_7967_(entity);
        // The spawn as the client sees it: an entity of that type with the same id, position and data.
        Entity seen = type.create(mc.f_91073_);
        // The client copy takes the server entity's id, so anything addressed by entity id finds
        // it, and it loads the server entity's saved data.
        seen.setId(entity.m_19879_());
        seen.load(entity.save(new CompoundTag()));
        mc.f_91073_.m_7967_(seen);
        c.getSource().m_288197_(() -> Component.m_237113_("Summoned new " + id), true);
        return 1;
    }

    /** An absolute coordinate, {@code ~} for the player's own or {@code ~n} relative to it. */
    private static double coordinate(CommandContext<CommandSourceStack> c, String axis, double own) {
        String v = StringArgumentType.getString(c, axis);
        if (!v.startsWith("~")) return Double.parseDouble(v);
        return v.length() == 1 ? own : own + Double.parseDouble(v.substring(1));
    }

    private static UUID offlineId(String name) {
        // A name-based UUID of "OfflinePlayer:" plus the name, so the same name gets the same id
        // on every run.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The server player is added first; the client LocalPlayer shares its entity id and becomes
     * the current player, then PlayerLoggedInEvent and tracking follow.
     */
    private void login() {
        server.m_6846_().add(dev);
        LocalPlayer local = new LocalPlayer(mc.f_91073_, dev.m_36316_());
        local.setId(dev.m_19879_());
        mc.f_91074_ = local;
        mc.f_91073_.m_7967_(local);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
        track(dev);
    }

    /**
     * The screen is closed and the client's LoggingOut is posted before the server logout,
     * matching a client leaving; with no current player afterwards render() draws nothing until
     * login().
     */
    private void logout() {
        mc.m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(dev));
        server.m_6846_().remove(dev);
        mc.f_91073_.removeEntity(mc.f_91074_);
        mc.f_91074_ = null;
    }

    /** One console verb, then one tick (tests call this; `wait` runs its ticks here). */
    public void run(String line) {
        verb(line.trim());
        while (!stopped && waitTicks > 0) tick();
        if (!stopped) tick();
    }

    private void verb(String line) {
        // An empty line splits to one empty word and does nothing.
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "use" -> use(w.length > 1 && w[1].equals("sneak"));
                case "hold" -> dev.m_150109_().f_35977_ = Integer.parseInt(w[1]);
                case "inv" -> inv(w.length > 1 ? player(w[1]) : dev);
                case "join" -> join(w[1]);
                case "leave" -> leave(w[1]);
                case "logout" -> logout();
                case "login" -> login();
                case "key" -> key(w[1]);
                case "screen" -> screen();
                case "click" -> click(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                case "press" -> press(w[1]);
                case "close" -> mc.m_91152_(null);
                // Seconds times 20, rounded: "wait 0.26" gives 5.2, so 5 ticks.
                case "wait" -> waitTicks = (int) Math.round(Double.parseDouble(w[1]) * 20);
                case "quit" -> stop();
                default -> {
                    if (line.startsWith("/")) command(line.substring(1));
                    else System.out.println("? unknown verb: " + line);
                }
            }
        } catch (RuntimeException e) {
            System.out.println("! " + line + ": " + e);
            e.printStackTrace(System.out);
        }
    }

    /** Typed in chat by Dev: client commands first, then the server, as the game does. */
    private void command(String cmd) {
        // Only the first word is compared; when it names a client command, the server never sees
        // the line, even on a client syntax error.
        if (clientCommands.getRoot().getChild(cmd.split(" ")[0]) != null) {
            try {
                clientCommands.execute(cmd, dev.m_20203_());
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                System.out.println("Dev: " + e.getMessage());
            }
            return;
        }
        server.m_129892_().m_230957_(dev.m_20203_(), cmd);
    }

    private void use(boolean sneak) {
        // The sneak flag is set only around the item use and always cleared after it.
        dev.setShiftKeyDown(sneak);
        ItemStack held = dev.m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41619_()) System.out.println("(nothing in hand)");
        else held.m_41720_().m_7203_(server.m_129783_(), dev, InteractionHand.MAIN_HAND);
        dev.setShiftKeyDown(false);
    }

    private ServerPlayer player(String name) {
        // Lookup is by player name; an absent player throws, and verb() prints it.
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private static void inv(ServerPlayer p) {
        Inventory inv = p.m_150109_();
        System.out.println("Inventory of " + p.m_36316_().getName() + " (selected slot " + inv.f_35977_ + "):");
        // Only non-empty slots are listed, each with its index, the stack and its display name.
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack s = inv.f_35974_.get(i);
            if (!s.m_41619_()) System.out.println("  " + i + ": " + s + " \"" + s.m_41786_().getString() + "\"");
        }
    }

    private void join(String name) {
        // The joined player gets the same offline UUID scheme as Dev and logs in on the server
        // before the client sees it.
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), new GameProfile(offlineId(name), name));
        server.m_6846_().add(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        // The local client sees the joined player: a client-side entity with the same UUID and id.
        var remote = new net.minecraft.client.player.AbstractClientPlayer(mc.f_91073_, p.m_36316_()) { };
        remote.setId(p.m_19879_());
        mc.f_91073_.m_7967_(remote);
        track(p);
    }

    /** Everyone in view of each other: StartTracking both ways between p and the other players. */
    private void track(ServerPlayer p) {
        // The new player is already in the list, so it is skipped; with Dev and A online, B
        // joining posts (Dev,B), (B,Dev), (A,B) and (B,A).
        for (ServerPlayer other : server.m_6846_().m_11314_()) {
            if (other == p) continue;
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, p));
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, other));
        }
    }

    private void leave(String name) {
        ServerPlayer p = player(name);
        // The logout event is posted while the player is still in the server's list; the client
        // copy is then removed by its shared id if present.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.m_6846_().remove(p);
        var remote = mc.f_91073_.m_6815_(p.m_19879_());
        if (remote != null) mc.f_91073_.removeEntity(remote);
    }

    private void key(String name) {
        switch (name) {
            case "inventory" -> mc.m_91152_(new InventoryScreen(mc.f_91074_));
            // Presses the mod's key mapping named key.rebox. plus the verb's word, registered
            // through RegisterKeyMappingsEvent in start().
            case "emotes", "skinemote" -> net.minecraft.client.KeyMapping.byName("key.rebox." + name).press();
            default -> System.out.println("? unknown key: " + name);
        }
    }

    private void screen() {
        // The text printed is what the last render() recorded, since render() clears the record
        // each frame.
        Screen s = mc.f_91080_;
        System.out.println("Screen: " + (s == null ? "none" : s.getClass().getName()));
        for (GuiGraphics.DrawnText t : GuiGraphics.drawn())
            System.out.println("  (" + t.x() + ", " + t.y() + ") " + t.text());
        if (s != null)
            for (var c : s.children())
                if (c instanceof net.minecraft.client.gui.components.AbstractWidget w)
                    System.out.println("  widget " + w.getClass().getSimpleName() + " at (" + w.m_252754_() + ", " + w.m_252907_() + ")");
    }

    /** The mouse moves there, a frame renders with it, then a left click. */
    private void click(int x, int y) {
        // The frame renders at the new mouse position before the click, so the screen sees the
        // same hover state a player would.
        mouseX = x;
        mouseY = y;
        render();
        if (mc.f_91080_ == null) return;
        mc.f_91080_.m_6375_(x, y, 0);
        // The second call is skipped when the first one leaves no screen open.
        if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x, y, 0);
    }

    private void press(String key) {
        // Only enter, escape and space are mapped; any other key throws and verb() prints it, and
        // with no screen open the press is dropped.
        int code = switch (key) {
            case "enter" -> org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER;
            case "escape" -> org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE;
            case "space" -> org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE;
            default -> throw new IllegalArgumentException("key " + key);
        };
        if (mc.f_91080_ != null) mc.f_91080_.m_7933_(code, 0, 0);
    }

    /** Server tick, client tick, loopback delivery and one rendered frame with no-op drawing. */
    private void tick() {
        // Pending packets are delivered after the server tick, so the client tick sees what the
        // server sent, and again after the client tick, so the next server tick sees the client's.
        long begin = System.nanoTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        server.tick();
        server.runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        SimpleChannel.deliverPending();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.f_91061_.tick();
        mc.f_91073_.tickTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        SimpleChannel.deliverPending();
        render();
        if (waitTicks > 0) waitTicks--;
        // If the work took 12 ms the thread sleeps 38 ms; if it took 60 ms, left is negative and
        // there is no sleep.
        long left = 50 - (System.nanoTime() - begin) / 1_000_000;
        if (realTime && left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void render() {
        // Cleared first, so screen() reports only this frame; with no current player the frame
        // stops here and nothing is recorded.
        GuiGraphics.clearDrawn();
        if (mc.f_91074_ == null) return;
        PoseStack pose = new PoseStack();
        var camera = mc.f_91063_.m_109153_();
        // Camera setup at the player's eyes, with the mod's mixin (rebox.mixins.json, CameraMixin) at its tail.
        camera.position = mc.f_91074_.m_146892_();
        camera.yRot = mc.f_91074_.m_146908_();
        camera.xRot = mc.f_91074_.m_146909_();
        camera.detached = false;
        // The camera state goes in as x, y, z, yaw, pitch; a null result keeps the player's view,
        // otherwise indexes 0 to 4 replace it and index 5 above zero marks it detached.
        double[] cine = fr.evbeno.rebox.client.scene.CinematicCamera.apply(new double[] {camera.position.f_82479_,
                camera.position.f_82480_, camera.position.f_82481_, camera.yRot, camera.xRot}, 0f);
        if (cine != null) {
            camera.yRot = (float) cine[3];
            camera.xRot = (float) cine[4];
            camera.position = new net.minecraft.world.phys.Vec3(cine[0], cine[1], cine[2]);
            if (cine[5] > 0.0) camera.detached = true;
        }
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, pose, camera));
        // The client level's entities, each through its registered renderer (players: the player renderer).
        for (var e : mc.f_91073_.m_104735_()) {
            @SuppressWarnings("unchecked")
            var r = (EntityRenderer<Entity>) rendererFor(e);
            if (e instanceof net.minecraft.client.player.AbstractClientPlayer p) {
                // The player model's pose setup, with the mod's mixin (rebox.mixins.json, PlayerModelMixin) at its tail.
                playerRenderer.m_7200_().m_6973_(p, 0f, 0f, p.f_19797_, 0f, p.m_146909_());
                fr.evbeno.rebox.client.emote.EmotePose.apply(playerRenderer.m_7200_(), p);
            }
            // Entities whose type has no registered renderer are skipped.
            if (r != null) r.m_7392_(e, e.m_146908_(), 0f, pose, mc.m_91269_().m_110104_(), 0xF000F0);
        }
        for (var stage : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_LEVEL))
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, camera));
        // Particles and then the GUI are drawn after every level stage, and the open screen last,
        // on top, with the mouse set by click.
        mc.f_91061_.render(camera, 0f);
        GuiGraphics g = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, 0f));
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(g, mouseX, mouseY, 0f);
    }

    /** The renderer an entity is drawn with: its type's, the player renderer for players. */
    public EntityRenderer<?> rendererFor(Entity e) {
        return e instanceof net.minecraft.client.player.AbstractClientPlayer ? playerRenderer : entityRenderers.get(e.m_6095_());
    }

    /** Stops the server: ServerStoppingEvent, then the world data is saved. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        server.saveAll();
        System.out.println("Server stopped.");
    }
}

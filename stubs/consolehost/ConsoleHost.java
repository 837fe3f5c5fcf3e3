// Stand-in for the host (a game server run by the mod loader): a console server that loads one mod
// and its data-pack assets, creates an overworld and a nether, places an op player at the spawn,
// keeps the chunks around the player loaded (a level keeps those where the player left it), and
// runs the chat lines read from standard input.
// /setblock and /tp are its own commands; a line ending in a Tab prints its completions.
package consolehost;

import com.google.gson.Gson;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.DataPackRegistryEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ConsoleHost {
    /** Chunks kept loaded on each side of the player's chunk. */
    public static final int VIEW_DISTANCE = 2;
    private static final Gson GSON = new Gson();

    public final MinecraftServer server;
    public final ServerPlayer player;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Consumer<String> out;

    public ConsoleHost(Path gameDir, long seed, String modClass, Consumer<String> out) throws Exception {
        this.out = out;
        FMLPaths.setGameDir(gameDir);
        MinecraftForge.EVENT_BUS = IEventBus.create();
        IEventBus modBus = new FMLJavaModLoadingContext(IEventBus.create()).getModEventBus();
        Class.forName(modClass).getConstructor().newInstance();

        RegistryAccess registries = new RegistryAccess();
        registries.add(Registries.f_256747_, BuiltInRegistries.BLOCK);
        registries.add(ForgeRegistries.FEATURES, new Registry<>());
        modBus.post(new RegisterEvent(registries));
        DataPackRegistryEvent.NewRegistry dataPacks = new DataPackRegistryEvent.NewRegistry();
        modBus.post(dataPacks);
        for (Map.Entry<ResourceKey<? extends Registry<?>>, Class<?>> entry : dataPacks.getRegistries().entrySet()) {
            addDataPack(registries, entry.getKey(), entry.getValue());
        }

        server = new MinecraftServer(registries);
        ServerLifecycleHooks.setCurrentServer(server);
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, seed));
        server.addLevel(new ServerLevel(server, Level.NETHER, seed));
        registerHostCommands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, new CommandBuildContext()));

        ServerLevel overworld = server.m_129783_();
        if (!MinecraftForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(overworld))) {
            // The host's default: on top of the highest block at the origin.
            int y = overworld.m_151558_() - 1;
            while (y > overworld.m_141937_() && overworld.m_8055_(new BlockPos(0, y, 0)).m_60795_()) {
                y--;
            }
            overworld.m_8733_(new BlockPos(0, y + 1, 0), 0.0F);
        }
        BlockPos spawn = overworld.getSharedSpawnPos();
        player = new ServerPlayer(overworld, new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5));
        out.accept("Spawned at " + spawn.m_123344_() + " in " + overworld.m_46472_().m_135782_());
        updateChunks();
    }

    public static void main(String[] args) throws Exception {
        ConsoleHost host = new ConsoleHost(Path.of("run"), Long.getLong("seed", 1L), args[0], System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        System.out.flush();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.handle(line);
            System.out.print("> ");
            System.out.flush();
        }
        System.out.println();
    }

    /** Runs one chat line as the player. */
    public void handle(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        if (command.endsWith("\t")) {
            out.accept(String.join(" ", dispatcher.getCompletions(command.substring(0, command.length() - 1), source())));
        } else if (!command.isBlank()) {
            try {
                dispatcher.execute(command.strip(), source());
            } catch (CommandSyntaxException e) {
                out.accept(e.getMessage());
            }
        }
    }

    private CommandSourceStack source() {
        return new CommandSourceStack(message -> out.accept(plain(message)), player.position(), player.m_284548_(), 4, player);
    }

    /** The text of a message; a link shows the command it suggests beside its label. */
    private static String plain(Component message) {
        MutableComponent component = (MutableComponent) message;
        StringBuilder text = new StringBuilder(component.getText());
        ClickEvent click = component.getStyle().clickEvent();
        if (click != null) {
            text.append(" <").append(click.value().strip()).append('>');
        }
        component.getSiblings().forEach(sibling -> text.append(plain(sibling)));
        return text.toString();
    }

    private void registerHostCommands() {
        // Only setblock with a position and a block is accepted; the game's command also takes an
        // optional mode such as destroy, keep or replace.
        dispatcher.register(Commands.m_82127_("setblock").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("block", BlockStateArgument.m_234650_(new CommandBuildContext())).executes(context -> {
                            BlockPos pos = BlockPosArgument.m_264582_(context, "pos");
                            boolean changed = context.getSource().m_81372_().m_7731_(pos,
                                    BlockStateArgument.m_116123_(context, "block").m_114669_(), 3);
                            out.accept(changed ? "Changed the block at " + pos.m_123344_() : "Could not set the block");
                            return changed ? 1 : 0;
                        }))));
        // The game's tp has no form that takes a dimension, which it reaches through execute in,
        // and its rotation takes decimals, not just whole numbers.
        dispatcher.register(Commands.m_82127_("tp").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .executes(context -> teleport(context, context.getSource().m_81372_(), 0, 0, ""))
                        .then(Commands.m_82129_("yaw", IntegerArgumentType.integer(-180, 180))
                                .then(Commands.m_82129_("pitch", IntegerArgumentType.integer(-90, 90))
                                        .executes(context -> teleport(context, context.getSource().m_81372_(),
                                                IntegerArgumentType.getInteger(context, "yaw"), IntegerArgumentType.getInteger(context, "pitch"), "")))))
                .then(Commands.m_82129_("dimension", DimensionArgument.m_88805_())
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_()).executes(context -> {
                            ServerLevel level = DimensionArgument.m_88808_(context, "dimension");
                            return teleport(context, level, 0, 0, " in " + level.m_46472_().m_135782_());
                        }))));
    }

    private int teleport(CommandContext<CommandSourceStack> context, ServerLevel level, int yaw, int pitch, String where) {
        BlockPos pos = BlockPosArgument.m_264582_(context, "pos");
        player.teleportTo(level, new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5), yaw, pitch);
        updateChunks();
        out.accept("Teleported to " + pos.m_123344_() + where);
        return 1;
    }

    /** Unloads the chunks of the player's level out of range of the player, then loads those in range. */
    private void updateChunks() {
        ServerLevel level = player.m_284548_();
        ChunkPos center = new ChunkPos(player.m_20183_());
        for (ChunkPos pos : level.m_7726_().loadedPositions()) {
            if (Math.max(Math.abs(pos.f_45578_ - center.f_45578_), Math.abs(pos.f_45579_ - center.f_45579_)) > VIEW_DISTANCE) {
                level.m_7726_().unload(pos);
            }
        }
        // The game's server defaults to a view distance of 10 chunks, not the 2 used here.
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                level.getChunk(center.f_45578_ + dx, center.f_45579_ + dz);
            }
        }
    }

    /** Reads every data/<namespace>/<registry namespace>/<registry path>/<name>.json in the class path's folders. */
    private static <T> void addDataPack(RegistryAccess registries, ResourceKey<? extends Registry<?>> key, Class<T> type)
            throws IOException, URISyntaxException {
        Registry<T> registry = new Registry<>();
        String folder = key.m_135782_().getNamespace() + "/" + key.m_135782_().getPath();
        for (URL root : Collections.list(ConsoleHost.class.getClassLoader().getResources("data"))) {
            if (!"file".equals(root.getProtocol())) {
                continue;
            }
            List<Path> namespaces;
            try (Stream<Path> list = Files.list(Path.of(root.toURI()))) {
                namespaces = list.sorted().toList();
            }
            for (Path namespace : namespaces) {
                Path dir = namespace.resolve(folder);
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                List<Path> files;
                try (Stream<Path> walk = Files.walk(dir)) {
                    files = walk.filter(file -> file.toString().endsWith(".json")).sorted().toList();
                }
                for (Path file : files) {
                    String name = dir.relativize(file).toString().replace('\\', '/');
                    try (Reader reader = Files.newBufferedReader(file)) {
                        // The game decodes data-pack registry entries with the codec registered
                        // for them; here Gson maps the JSON straight onto the class.
                        registry.register(new ResourceLocation(namespace.getFileName().toString(), name.substring(0, name.length() - 5)),
                                GSON.fromJson(reader, type));
                    }
                }
            }
        }
        @SuppressWarnings("unchecked")
        ResourceKey<Registry<T>> typedKey = (ResourceKey<Registry<T>>) key;
        registries.add(typedKey, registry);
    }
}

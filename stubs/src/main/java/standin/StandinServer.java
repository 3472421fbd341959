// Stand-in host (stubs/, see README): a plain Minecraft server that loads plug-ins from plugin.yml
// and plays the world around them; it is not a real server.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * The server, its plug-in manager and its scheduler. Time passes only through tick(), 20 ticks a
 * second; a task first runs on the first tick at least its delay after it was scheduled.
 */
public class StandinServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<StandinPlayer> players = new ArrayList<>();
    private long currentTick;
    /** Command lines that no plug-in command took, in the order they came. */
    public final List<String> unknownCommands = new ArrayList<>();
    public final Console console = new Console();

    public StandinServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Loads the plug-in that plugin.yml on the class path describes, with its commands. */
    @SuppressWarnings("unchecked")
    public Plugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        Map<String, Object> listed = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        return loadPlugin(new PluginDescriptionFile(String.valueOf(yml.get("name")),
                String.valueOf(yml.get("version")), String.valueOf(yml.get("main"))), listed.keySet());
    }

    public Plugin loadPlaceholderAPI() throws ReflectiveOperationException {
        return loadPlugin(new PluginDescriptionFile("PlaceholderAPI", "stand-in", PlaceholderAPIPlugin.class.getName()), List.of());
    }

    private Plugin loadPlugin(PluginDescriptionFile description, Collection<String> commandNames) throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        for (String name : commandNames) {
            commands.put(name.toLowerCase(), new PluginCommand(name));
        }
        plugins.add(plugin);
        // Only onEnable is called here; Bukkit calls onLoad on each plug-in before it enables any
        // of them, which never happens in this stub.
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-ins, the last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            plugins.get(i).onDisable();
        }
        plugins.clear();
    }

    public StandinPlayer join(String name, Location location) {
        StandinPlayer player = new StandinPlayer(name, location);
        players.add(player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(StandinPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        player.remove();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.next > currentTick) {
                    continue;
                }
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    // As on a server: the failure is reported and the task keeps its schedule.
                    System.err.println("Task generated an exception: " + e);
                }
                task.next += task.period;
                task.cancelled |= task.period == 0;
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(players); }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command != null) {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        unknownCommands.add(commandLine);
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /**
     * The plug-in argument is ignored, so a listener can be added for a plug-in that is not
     * enabled; Bukkit throws IllegalPluginAccessException in that case.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getDescription().getName().equals(name)).findFirst().orElse(null);
    }

    /** Calls every @EventHandler method whose parameter takes the event. */
    @Override
    public void callEvent(Event event) {
        // Only public handler methods are found, and they run in whatever order getMethods gives,
        // with EventPriority and ignoreCancelled ignored; Bukkit also finds non-public handlers
        // and calls them by priority.
        for (Listener listener : new ArrayList<>(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        // A handler's exception stops the event here and reaches the caller;
                        // Bukkit logs it and goes on to the other handlers.
                        throw new IllegalStateException("Could not pass event " + event.getClass().getSimpleName(), e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * The plug-in is ignored here, while Bukkit's scheduler throws for a plug-in that is not
     * enabled; a negative period also repeats every tick in this stub, where Bukkit runs such a
     * task only once.
     */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    private Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** A scheduled runnable; period 0 runs it once. */
    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;
        private boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() { cancelled = true; }
    }

    /** The console: it records the messages it is sent. */
    public static final class Console implements ConsoleCommandSender {
        public final List<String> messages = new ArrayList<>();

        @Override
        public void sendMessage(String message) { messages.add(message); }

        @Override
        public String getName() { return "CONSOLE"; }
    }
}

// Bukkit API stand-in: the server, its plug-in manager and scheduler; main is the console host.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    public static PrintStream out = System.out;
    public static Server current;
    public final Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
    public final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, CommandSender> senders = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Runnable, long[]> tasks = new HashMap<>();
    private final World world = new World("world");
    private long tick;

    public Server getPluginManager() { return this; }

    public Server getScheduler() { return this; }

    /**
     * Only the one world named world exists here.
     */
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /**
     * Ignores the plugin and returns no task handle; tasks advance only while a wait line steps
     * the tick, at 20 ticks of 50 ms per second.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) { tasks.put(runnable, new long[] {tick + delay, period}); }

    /**
     * Clears every task, not just this plugin's.
     */
    public void cancelTasks(JavaPlugin plugin) { tasks.clear(); }

    public static void main(String[] args) throws Exception {
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        Server server = current = new Server();
        // Builds the class named main in plugin.yml and enables it; onDisable runs only after
        // input ends.
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) server.description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        for (String line; (line = input.readLine()) != null; ) {
            try {
                server.handle(line.split(" ", -1));
            } catch (Exception exception) {
                out.println("error: " + exception);
            }
        }
        plugin.onDisable();
    }

    private CommandSender sender(String name) {
        return senders.computeIfAbsent(name, key -> key.equals("console") ? new CommandSender(key) : new Player(key));
    }

    private void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Calls every annotated method whose first parameter accepts the event, with none
                // of Bukkit's priority order or ignoreCancelled handling.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    private void handle(String[] words) throws Exception {
        Block block = words[0].matches("die|break") ? world.getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])) : null;
        switch (words[0]) {
            case "op" -> sender(words[1]).permissions.add("moregraves.admin");
            case "wait" -> {
                for (int i = 0; i < Integer.parseInt(words[1]) * 20; i++) {
                    Thread.sleep(50L);
                    tick++;
                    Map.copyOf(tasks).forEach((runnable, times) -> {
                        if (tick >= times[0]) {
                            times[0] += times[1];
                            runnable.run();
                        }
                    });
                }
            }
            case "die" -> {
                Player player = (Player) sender(words[1]);
                player.location = block;
                List<ItemStack> drops = new ArrayList<>();
                for (String item : Arrays.copyOfRange(words, 5, words.length)) {
                    String[] parts = item.split(":");
                    drops.add(new ItemStack(Material.valueOf(parts[0]), Integer.parseInt(parts[1])));
                }
                callEvent(new PlayerDeathEvent(player, drops));
                drops.forEach(item -> world.dropItemNaturally(player.location, item));
            }
            case "break" -> {
                BlockBreakEvent event = new BlockBreakEvent(block, (Player) sender(words[1]));
                callEvent(event);
                if (!event.isCancelled()) {
                    block.setType(Material.AIR);
                }
            }
            case "tab" -> out.println(commands.get(words[2]).completer.onTabComplete(sender(words[1]), new Command(words[2]), words[2], Arrays.copyOfRange(words, 3, words.length)));
            default -> commands.get(words[1]).executor.onCommand(sender(words[0]), new Command(words[1]), words[1], Arrays.copyOfRange(words, 2, words.length));
        }
    }
}

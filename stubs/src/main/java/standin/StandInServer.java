// Stand-in for a Minecraft server, the host's part only: it loads a plug-in from its plugin.yml, keeps the
// online players, routes typed commands to the plug-in, fires menu clicks and advances the scheduler's ticks.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    /** Every line printed, colour codes dropped. */
    public final List<String> log = new ArrayList<>();
    private final PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
    private final PluginManager pluginManager = new PluginManager();
    private final List<Player> players = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender("console");
    private long tick;

    public StandInServer() {
        Bukkit.setServer(this);
    }

    /** Takes the plug-in's jar and reads one action a line from standard input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                server.print(e.toString());
            }
        }
    }

    /** Loads a plug-in as a server does: creates plugin.yml's main class, registers its commands, enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        // Only the command names are registered; aliases declared in plugin.yml are not, unlike a
        // Bukkit server.
        for (String name : ((Map<String, Object>) yml.get("commands")).keySet()) commands.put(name, plugin);
        plugin.onEnable();
    }

    /** One action: join NAME, quit NAME, wait SECONDS, console /COMMAND ARGS, or NAME /COMMAND ARGS, click SLOT, close, look. */
    public void run(String line) {
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            // Joining and quitting only change the player list; no join or quit event fires,
            // unlike a Bukkit server, which calls PlayerJoinEvent and PlayerQuitEvent.
            case "join" -> players.add(new Player(w[1]));
            case "quit" -> players.remove(Bukkit.getPlayer(w[1]));
            case "wait" -> {
                for (double t = Double.parseDouble(w[1]) * 20; t > 0; t--) tick();
            }
            case "console" -> command(console, w);
            default -> {
                Player p = Objects.requireNonNull(Bukkit.getPlayer(w[0]), w[0] + " is not online");
                switch (w[1]) {
                    case "click" -> click(p, Integer.parseInt(w[2]));
                    case "close" -> p.closeInventory();
                    case "look" -> look(p);
                    default -> command(p, w);
                }
            }
        }
    }

    private void command(CommandSender sender, String[] w) {
        String name = w[1].substring(1);
        JavaPlugin plugin = commands.get(name);
        if (plugin == null || !w[1].startsWith("/")) sender.sendMessage("Unknown command");
        else plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(w, 2, w.length));
    }

    /** A click the listeners leave uncancelled takes the item out of the slot. */
    private void click(Player p, int slot) {
        InventoryView view = p.getOpenInventory();
        InventoryClickEvent e = new InventoryClickEvent(p, view, view.getTopInventory().getItem(slot));
        pluginManager.callEvent(e);
        if (!e.isCancelled()) view.getTopInventory().setItem(slot, null);
    }

    private void look(Player p) {
        InventoryView view = p.getOpenInventory();
        print(p.getName() + " sees menu " + view.getTitle());
        Inventory inv = view.getTopInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null) print("  " + i + ": " + item.getType() + " " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
        }
    }

    private void tick() {
        tick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            if (!task.tick(tick)) tasks.remove(task);
        }
    }

    public void print(String text) {
        text = text.replaceAll("§.", "");
        log.add(text);
        out.println(text);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<Player> getOnlinePlayers() {
        return players;
    }

    public long getTick() {
        return tick;
    }

    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }
}

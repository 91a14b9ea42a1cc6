/*
 * The stand-in server (see README): it stands in for a Paper server that loads the Karma plugin.
 * It enables the plugin named by plugin.yml, ticks the main thread and fires the events that a
 * console line stands for; what players would see is printed.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.dravavia.KarmaPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private static final List<String> OUTPUT = new ArrayList<>();

    private final File root;
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final World world = new World("world");
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final StandInEconomy economy = new StandInEconomy();
    private String name;
    private JavaPlugin plugin;

    /** A server whose plugins keep their data under {@code root/plugins/<name>}. */
    public StandInServer(File root) {
        this.root = root;
    }

    /** Prints a line and keeps it for {@link #output()}. */
    public static void print(String line) {
        System.out.println(line);
        synchronized (OUTPUT) {
            OUTPUT.add(line);
        }
    }

    /** The lines printed since the last call. */
    public static List<String> output() {
        synchronized (OUTPUT) {
            List<String> lines = new ArrayList<>(OUTPUT);
            OUTPUT.clear();
            return lines;
        }
    }

    /** What a component reads as, without colours. */
    public static String text(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component).replaceAll("\u00a7.", "");
    }

    /** Registers the economy, then creates and enables the plugin that plugin.yml names. */
    public JavaPlugin start() throws Exception {
        Bukkit.setServer(this);
        servicesManager.register(Economy.class, economy);
        Map<?, ?> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        name = String.valueOf(description.get("name"));
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Object commands = description.get("commands");
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(new File(root, "plugins/" + name), logger,
                commands instanceof Map<?, ?> map ? map.keySet().stream().map(String::valueOf).toList() : List.of());
        plugin.onEnable();
        print("[server] enabled " + name + " " + description.get("version"));
        settle();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
        print("[server] disabled " + name);
    }

    public StandInEconomy economy() { return economy; }

    // ---- what Bukkit's static methods answer ----

    public Player getPlayer(UUID uuid) { return players.get(uuid); }

    public Player getPlayer(String playerName) {
        Player prefixed = null;
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(playerName)) {
                return player;
            }
            // A name prefix picks the first joined player it fits, where CraftBukkit picks the
            // player whose name is closest in length.
            if (prefixed == null && player.getName().toLowerCase().startsWith(playerName.toLowerCase())) {
                prefixed = player;
            }
        }
        return prefixed;
    }

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    public BukkitScheduler getScheduler() { return scheduler; }

    public PluginManager getPluginManager() { return pluginManager; }

    public ServicesManager getServicesManager() { return servicesManager; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    /** A command of plugin.yml goes to its executor; any other is printed as the server received it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            print("[server] " + sender.getName() + " ran /" + commandLine);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // ---- what a console line does; each waits until what it caused has come back ----

    /** Joins a player whose UUID is fixed by the name, as an offline-mode server makes it. */
    public Player join(String playerName) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(playerName, uuid, new Location(world, 0, 64, 0));
        players.put(uuid, player);
        print("[server] " + playerName + " joined");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        settle();
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
        print("[server] " + player.getName() + " left");
        settle();
    }

    /** The victim dies with the killer as killer, then respawns. */
    public void kill(Player killer, Player victim) {
        victim.setKiller(killer);
        victim.setHealth(0.0D);
        print("[server] " + victim.getName() + " was slain by " + killer.getName());
        pluginManager.callEvent(new PlayerDeathEvent(victim));
        // Unlike a real server, the victim is at full health again as soon as the death event
        // returns, with the killer cleared and no respawn event.
        victim.setHealth(20.0D);
        victim.setKiller(null);
        settle();
    }

    public void hit(Player attacker, Player target) {
        // No damage is applied afterwards, whether or not a handler cancelled the event, where a
        // real server would apply it.
        pluginManager.callEvent(new EntityDamageByEntityEvent(attacker, target));
        settle();
    }

    /** The player right-clicks in the air with the held hotbar slot. */
    public void use(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        // A real server fires no event for an empty-handed right-click in the air; this one does,
        // with a null item.
        pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                held.getType() == Material.AIR ? null : held, EquipmentSlot.HAND));
        settle();
    }

    /** A click in the player's open inventory; true when a handler cancelled it. */
    public boolean click(Player player, int slot) {
        // The slot only reaches the printed line. This event does not carry it, unlike Bukkit's,
        // whose getSlot gives the clicked slot.
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory());
        pluginManager.callEvent(event);
        print("[" + player.getName() + "] click in slot " + slot + (event.isCancelled() ? " cancelled" : " allowed"));
        settle();
        return event.isCancelled();
    }

    public void command(CommandSender sender, String commandLine) {
        dispatchCommand(sender, commandLine.startsWith("/") ? commandLine.substring(1) : commandLine);
        settle();
    }

    /** Time passes while the server ticks, 20 ticks a second. */
    public void waitSeconds(double seconds) throws InterruptedException {
        for (long tick = Math.round(seconds * 20); tick > 0; tick--) {
            Thread.sleep(50);
            scheduler.tick();
        }
        settle();
    }

    /** Runs that many ticks at once, without waiting for the time they stand for. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
        settle();
    }

    /**
     * Runs what the plugin's storage thread hands back until nothing is left. That thread runs its
     * tasks in the order they came, so a lookup handed in now comes back after every earlier task,
     * and by then their callbacks wait in the scheduler.
     */
    public void settle() {
        do {
            ((KarmaPlugin) plugin).getStorage().lookupUuidByName("").join();
        } while (scheduler.runDue());
    }

    // ---- the console ----

    /** Runs one console line; false for stop. */
    public boolean console(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        if (line.isBlank()) {
            return true;
        }
        print("> " + line.trim());
        if (words[0].equals("stop")) {
            return false;
        }
        if (words[0].equals("join")) {
            join(words[1]);
            return true;
        }
        if (words[0].equals("wait")) {
            waitSeconds(Double.parseDouble(words[1]));
            return true;
        }
        if (!List.of("quit", "op", "kill", "hit", "use", "click", "close", "inv", "as").contains(words[0])) {
            command(console, line.trim());
            return true;
        }
        Player player = getPlayer(words[1]);
        if (player == null || !player.getName().equalsIgnoreCase(words[1])) {
            print("[server] no player " + words[1] + " is online");
            return true;
        }
        switch (words[0]) {
            case "quit" -> quit(player);
            case "op" -> {
                player.setOp(true);
                print("[server] " + player.getName() + " is op");
            }
            case "kill", "hit" -> {
                Player other = getPlayer(words[2]);
                if (other == null) {
                    print("[server] no player " + words[2] + " is online");
                } else if (words[0].equals("kill")) {
                    kill(player, other);
                } else {
                    hit(player, other);
                }
            }
            case "use" -> {
                if (words.length > 2) {
                    player.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
                }
                use(player);
            }
            case "click" -> click(player, Integer.parseInt(words[2]));
            case "close" -> {
                player.closeInventory();
                settle();
            }
            case "inv" -> printInventory(player);
            default -> command(player, line.trim().split("\\s+", 3)[2]);
        }
        return true;
    }

    private static void printInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        print("[" + player.getName() + "] inventory, holding slot " + inventory.getHeldItemSlot());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                print("[" + player.getName() + "]   slot " + slot + ": " + inventory.getItem(slot));
            }
        }
        if (inventory.getItemInOffHand().getAmount() > 0) {
            print("[" + player.getName() + "]   off hand: " + inventory.getItemInOffHand());
        }
    }

    /**
     * Starts the server in the working directory and reads console lines from standard input;
     * between lines the server keeps ticking. {@code stop}, or the end of input, stops it.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // the end of input stops the server
            }
            lines.add("stop");
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                server.scheduler.tick();
            } else {
                try {
                    if (!server.console(line)) {
                        break;
                    }
                } catch (RuntimeException e) {
                    print("[server] cannot run \"" + line.trim() + "\": " + e);
                }
            }
        }
        server.stop();
    }
}

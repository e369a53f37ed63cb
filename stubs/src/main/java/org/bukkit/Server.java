// Stand-in for a Bukkit server: enables one plug-in and plays the players' part from console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            System.out.println(message);
        }
    };

    public PluginManager getPluginManager() {
        return this.pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return this.scheduler;
    }

    /**
     * Any name gives one cached Player, created offline on first use; Bukkit's getOfflinePlayer
     * returns an OfflinePlayer instead.
     */
    public synchronized Player getOfflinePlayer(String name) {
        return this.players.computeIfAbsent(name, Player::new);
    }

    public synchronized Player[] getOnlinePlayers() {
        return this.players.values().stream().filter(Player::isOnline).toArray(Player[]::new);
    }

    public Command getCommand(String name) {
        return this.commands.get(name);
    }

    /** Enables the plug-in whose plugin.yml the loader finds, with data folder folder/plugins/NAME. */
    @SuppressWarnings("unchecked")
    public JavaPlugin enablePlugin(File folder, ClassLoader loader) throws Exception {
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        Map<String, Map<String, String>> cmds = (Map<String, Map<String, String>>) yml.get("commands");
        // Only description and usage are read, so plugin.yml aliases don't work here, unlike in
        // Bukkit.
        cmds.forEach((name, c) -> this.commands.put(name, new Command(name, c.get("description"), c.get("usage"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
        String name = (String) yml.get("name");
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))), new File(folder, "plugins/" + name));
        plugin.onEnable();
        return plugin;
    }

    /** Carries out one console line. */
    public void line(String line) throws Exception {
        String[] a = (line = line.trim()).split(" +");
        if (!List.of("join", "quit", "op", "move", "give", "place", "chat").contains(a[0])) {
            this.dispatch(this.console, line);
            return;
        }
        Player p = this.getOfflinePlayer(a[1]);
        switch (a[0]) {
            case "join" -> {
                p.online = true;
                this.pluginManager.callEvent(new PlayerJoinEvent(p));
            }
            // No PlayerQuitEvent is fired here, unlike Bukkit when a player leaves.
            case "quit" -> p.online = false;
            case "op" -> p.op = true;
            case "move" -> p.location = new Location(new World(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]));
            case "give" -> {
                ItemStack[] slots = p.getInventory().getContents();
                int i = Arrays.asList(slots).indexOf(null);
                if (i >= 0) slots[i] = new ItemStack(Material.valueOf(a[2]), Integer.parseInt(a[3]));
            }
            case "place" -> this.pluginManager.callEvent(new BlockPlaceEvent(p));
            default -> {
                String text = line.split(" +", 3)[2];
                if (!text.startsWith("/")) return;
                // The event can't be cancelled or change the text here; Bukkit skips a cancelled
                // command and runs the edited message.
                this.pluginManager.callEvent(new PlayerCommandPreprocessEvent(p, text));
                this.dispatch(p, text.substring(1));
            }
        }
    }

    private void dispatch(CommandSender sender, String text) {
        String[] a = text.split(" +");
        Command c = this.commands.get(a[0].toLowerCase());
        if (c == null) sender.sendMessage("Unknown command.");
        else c.execute(sender, a[0], Arrays.copyOfRange(a, 1, a.length));
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        JavaPlugin plugin = server.enablePlugin(new File("."), Server.class.getClassLoader());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.line(line);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        plugin.onDisable();
        System.exit(0);
    }
}

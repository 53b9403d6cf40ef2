// Stand-in for the Minecraft server: loads the plugin through plugin.yml, lets Steve join as an op and reads
// console lines until the input ends (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public static Server loading;
    public final PrintStream out;
    public final CommandSender console;
    public final JavaPlugin plugin;
    private final PluginManager pluginManager = new PluginManager();
    private final Logger logger = Logger.getAnonymousLogger();
    private final File dataFolder;
    private final Map<String, Object> commands;

    /**
     * Unlike Bukkit, where Server is an interface, this stub's constructor itself creates the one
     * plugin named by plugin.yml's main key and calls onEnable, with no onLoad step.
     */
    public Server(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        console = new CommandSender(true, out);
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        commands = (Map<String, Object>) description.get("commands");
        dataFolder = new File(folder, "plugins/" + name);
        dataFolder.mkdirs();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        logger.info("Enabling " + name + " v" + description.get("version"));
        loading = this;
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /**
     * Only the first word, lowercased, is looked up among plugin.yml's command names; aliases are
     * not registered, as they would be in Bukkit.
     */
    public void command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String label = words[0].toLowerCase();
        if (commands.containsKey(label)) {
            plugin.onCommand(sender, new Command(label), words[0], Arrays.copyOfRange(words, 1, words.length));
        } else {
            sender.sendMessage("Unknown command.");
        }
    }

    /**
     * consoleLine and main have no Bukkit counterpart; they feed lines from standard input to the
     * stub.
     */
    public void consoleLine(String line, Player steve) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+", 3);
        if (words[0].equals("give")) {
            ItemStack item = new ItemStack(Material.valueOf(words[1]));
            if (words.length > 2) {
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(words[2]);
                item.setItemMeta(meta);
            }
            steve.getInventory().addItem(item);
        } else if (words[0].equals("click")) {
            pluginManager.callEvent(new InventoryClickEvent(steve, Integer.parseInt(words[1]), ClickType.valueOf(words[2]),
                    new ItemStack(Material.AIR)));
        } else if (words[0].equals("drag")) {
            pluginManager.callEvent(new InventoryDragEvent(steve));
        } else if (words[0].equals("inv")) {
            steve.getInventory().print(out);
        } else if (line.startsWith("/")) {
            command(steve, line.substring(1));
        } else {
            command(console, line);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        Player steve = new Player("Steve", true, System.out);
        server.logger.info("Steve joined the game");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    server.consoleLine(line, steve);
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
    }
}

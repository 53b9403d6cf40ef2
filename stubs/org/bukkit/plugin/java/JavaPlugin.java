// Stand-in for the Bukkit API: a plugin takes its server, logger and data folder from the server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
    private final Server server = Server.loading;

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        // Bukkit gives each plugin its own logger.
        return server.getLogger();
    }

    public File getDataFolder() {
        return server.getDataFolder();
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}

// Stand-in for Bukkit's JavaPlugin: the stand-in server calls init, then onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;

    public void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public FileConfiguration getConfig() {
        // Bukkit also sets the jar's config.yml as defaults; here there are none.
        if (this.config == null) this.reloadConfig();
        return this.config;
    }

    public void reloadConfig() {
        this.config = new FileConfiguration(new File(this.dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        this.dataFolder.mkdirs();
        // An existing file is logged as a warning here; Bukkit skips it silently.
        try (InputStream in = this.getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, new File(this.dataFolder, "config.yml").toPath());
        } catch (IOException e) {
            this.getLogger().warning(e.toString());
        }
    }

    public File getDataFolder() {
        return this.dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(this.description.getName());
    }

    public Server getServer() {
        return this.server;
    }

    public Command getCommand(String name) {
        return this.server.getCommand(name);
    }

    public PluginDescriptionFile getDescription() {
        return this.description;
    }
}

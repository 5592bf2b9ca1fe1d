// Bukkit API stand-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private final Server server = Server.current;
    private final File dataFolder = new File("plugins", (String) server.description.get("name"));
    private final File configFile = new File(dataFolder, "config.yml");
    private YamlConfiguration config;

    public void onEnable() { }

    public void onDisable() { }

    public Server getServer() { return server; }

    public File getDataFolder() { return dataFolder; }

    /**
     * Returns the global logger, not a logger named for the plugin.
     */
    public Logger getLogger() { return Logger.getGlobal(); }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Sets no defaults from the bundled config.yml, unlike Bukkit.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(configFile); }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException exception) {
            getLogger().severe("Could not save config.yml: " + exception);
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        try (InputStream input = getResource(name)) {
            // An existing file is skipped silently, where Bukkit logs a warning.
            if (replace || !file.exists()) {
                file.getParentFile().mkdirs();
                Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    public PluginCommand getCommand(String name) {
        Map<?, ?> declared = (Map<?, ?>) server.description.get("commands");
        return declared.containsKey(name) ? server.commands.computeIfAbsent(name, key -> new PluginCommand()) : null;
    }
}

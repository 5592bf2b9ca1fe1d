/*
 * Keeps the five bundled language files in memory, along with each player's language choice stored
 * in player-languages.yml under the player's UUID. load() copies the bundled files into the lang
 * folder without overwriting them, then reads each one back and merges in any keys it lacks from
 * the bundled copy. Lookups resolve the player's language, then the configured default, then
 * English, then the key itself, and finally colorize the result. The format methods replace %name%
 * placeholders in that result. Until load() runs the map is empty, so every lookup returns the raw
 * key.
 */
package com.example.moregraves.lang;

import com.example.moregraves.MoreGravesPlugin;
import com.example.moregraves.util.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class LanguageManager {
    private final MoreGravesPlugin plugin;
    private final File langFolder;
    private final File playerLanguageFile;
    private final YamlConfiguration playerLanguageConfig;
    private final Map<String, YamlConfiguration> languages = new HashMap<>();

    public LanguageManager(MoreGravesPlugin plugin) {
        this.plugin = plugin;
        this.langFolder = new File(plugin.getDataFolder(), "lang");
        this.playerLanguageFile = new File(plugin.getDataFolder(), "player-languages.yml");
        // The player-language file is read only here, and load() saves the in-memory copy, so
        // edits made to that file while the server runs are overwritten on reload.
        this.playerLanguageConfig = YamlConfiguration.loadConfiguration(playerLanguageFile);
    }

    public void load() {
        plugin.saveResource("lang/en.yml", false);
        plugin.saveResource("lang/nl.yml", false);
        plugin.saveResource("lang/de.yml", false);
        plugin.saveResource("lang/fr.yml", false);
        plugin.saveResource("lang/es.yml", false);
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        // Clearing first means a language whose file was removed drops out of lookups, the
        // available list and setLanguage.
        languages.clear();
        loadLanguage("en");
        loadLanguage("nl");
        loadLanguage("de");
        loadLanguage("fr");
        loadLanguage("es");
        savePlayerLanguages();
    }

    public List<String> getAvailableLanguages() {
        // Sorting gives a stable order for usage messages and tab completion, for example de, en,
        // es, fr, nl.
        return languages.keySet().stream().sorted().toList();
    }

    public String getDefaultLanguage() {
        return plugin.getConfig().getString("language.default", "en").toLowerCase();
    }

    public String getLanguage(Player player) {
        // Players with no stored entry follow the configured default, so changing language.default
        // changes their language too.
        return playerLanguageConfig.getString(player.getUniqueId().toString(), getDefaultLanguage()).toLowerCase();
    }

    public boolean setLanguage(Player player, String language) {
        String normalized = language.toLowerCase();
        // Only loaded codes are accepted, so "EN" normalizes to "en" while "it" returns false.
        if (!languages.containsKey(normalized)) {
            return false;
        }
        playerLanguageConfig.set(player.getUniqueId().toString(), normalized);
        savePlayerLanguages();
        return true;
    }

    public String getMessage(CommandSender sender, String key) {
        if (sender instanceof Player player) {
            return getMessage(player, key);
        }
        // Non-player senders such as the console always get the default language.
        return getMessage(getDefaultLanguage(), key);
    }

    public String getMessage(Player player, String key) {
        return getMessage(getLanguage(player), key);
    }

    // Falls back to the default language, then to English, and finally to the key itself.
    public String getMessage(String language, String key) {
        // An unloaded code such as "it" falls back to the default language's file; if that file is
        // not loaded either, config is null.
        YamlConfiguration config = languages.getOrDefault(language, languages.get(getDefaultLanguage()));
        String value = config == null ? null : config.getString(key);
        // The English retry is skipped when English was already requested.
        if (value == null && !language.equals("en")) {
            YamlConfiguration fallback = languages.get("en");
            value = fallback == null ? null : fallback.getString(key);
        }
        // The raw key is colorized too, so a missing message still goes through
        // MessageUtil.colorize.
        return MessageUtil.colorize(value == null ? key : value);
    }

    public String format(CommandSender sender, String key, Map<String, String> placeholders) {
        String message = getMessage(sender, key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Each %key% occurrence is replaced literally, and because this happens after
            // colorizing, the values inserted are not colorized.
            message = message.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return message;
    }

    public String format(Player player, String key, Map<String, String> placeholders) {
        // This overload is chosen when the static type is Player and gives the same text, since
        // getMessage(CommandSender) delegates players to the same lookup.
        String message = getMessage(player, key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return message;
    }

    // Loads a language file and merges in any keys missing from the bundled version.
    private void loadLanguage(String code) {
        File file = new File(langFolder, code + ".yml");
        // A code without a file on disk is not loaded, so it is neither offered nor accepted.
        if (!file.exists()) {
            return;
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // The bundled copy, read as UTF-8, supplies defaults; copyDefaults then save writes only
        // the missing keys into the user's file and keeps values that are already there.
        try (InputStreamReader reader = new InputStreamReader(plugin.getResource("lang/" + code + ".yml"), StandardCharsets.UTF_8)) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(reader);
            config.setDefaults(defaults);
            config.options().copyDefaults(true);
            config.save(file);
        } catch (IOException exception) {
            // On failure the user's file is still used without merged keys, and keys it lacks fall
            // back to English at lookup.
            plugin.getLogger().warning("Could not merge defaults for language " + code + ": " + exception.getMessage());
        }

        languages.put(code, config);
    }

    private void savePlayerLanguages() {
        try {
            playerLanguageConfig.save(playerLanguageFile);
        } catch (IOException exception) {
            // A failed save is only logged, and the in-memory choice still applies for the rest of
            // the session.
            plugin.getLogger().severe("Could not save player-languages.yml: " + exception.getMessage());
        }
    }
}

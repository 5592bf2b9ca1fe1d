/*
 * Bukkit plugin entry point that wires the plugin together on enable. It writes the default config
 * if none exists and replaces outdated config values, then loads language files, loads graves and
 * starts their tasks. Only after that does it register the grave listener and the command
 * executors. A single LanguageManager and a single GraveManager are created here and shared by the
 * listener and both commands, and the getters expose the same instances. On disable only the grave
 * manager is shut down, and the null check covers an enable that stopped before that manager was
 * created.
 */
package com.example.moregraves;

import com.example.moregraves.command.MoreGravesCommand;
import com.example.moregraves.grave.GraveListener;
import com.example.moregraves.grave.GraveManager;
import com.example.moregraves.lang.LanguageManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class MoreGravesPlugin extends JavaPlugin {
    private GraveManager graveManager;
    private LanguageManager languageManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Runs after saveDefaultConfig so a config file exists, and before the managers are built
        // so any config they read already holds the migrated values.
        migrateConfigDefaults();

        languageManager = new LanguageManager(this);
        languageManager.load();

        graveManager = new GraveManager(this);
        graveManager.loadAll();
        graveManager.startTasks();

        getServer().getPluginManager().registerEvents(new GraveListener(this, graveManager), this);

        // getCommand returns null when the command is not declared in plugin.yml, and registration
        // is then skipped instead of failing.
        PluginCommand moreGravesCommand = getCommand("moregraves");
        if (moreGravesCommand != null) {
            MoreGravesCommand executor = new MoreGravesCommand(this, graveManager, languageManager);
            moreGravesCommand.setExecutor(executor);
            moreGravesCommand.setTabCompleter(executor);
        }

        PluginCommand langCommand = getCommand("lang");
        if (langCommand != null) {
            // The same executor class serves /lang because onCommand and onTabComplete branch on
            // the command name.
            MoreGravesCommand executor = new MoreGravesCommand(this, graveManager, languageManager);
            langCommand.setExecutor(executor);
            langCommand.setTabCompleter(executor);
        }
    }

    @Override
    public void onDisable() {
        if (graveManager != null) {
            graveManager.shutdown();
        }
    }

    public GraveManager getGraveManager() {
        return graveManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    // Replaces outdated config values with the current defaults and saves only when something changed.
    private void migrateConfigDefaults() {
        String graveBlock = getConfig().getString("grave.block", "");
        String markerBlock = getConfig().getString("grave.marker-block", "");
        boolean changed = false;

        // Matching ignores case, and a missing key reads as the empty fallback, which counts as
        // blank and is also replaced.
        if ("POLISHED_DEEPSLATE".equalsIgnoreCase(graveBlock)
                || "POLISHED_DEEPSLATE_SLAB".equalsIgnoreCase(graveBlock)
                || "WITHER_SKELETON_SKULL".equalsIgnoreCase(graveBlock)
                || graveBlock.isBlank()) {
            getConfig().set("grave.block", "PLAYER_HEAD");
            changed = true;
        }

        if ("COBBLED_DEEPSLATE_WALL".equalsIgnoreCase(markerBlock)
                || "COBBLESTONE_WALL".equalsIgnoreCase(markerBlock)
                || "DEEPSLATE_BRICK_WALL".equalsIgnoreCase(markerBlock)
                || markerBlock.isBlank()) {
            getConfig().set("grave.marker-block", "AIR");
            changed = true;
        }

        // A missing key yields the blank fallback and is set to true.
        if (getConfig().getString("grave.use-custom-head", "").isBlank()) {
            getConfig().set("grave.use-custom-head", true);
            changed = true;
        }

        // Only the old default is replaced, compared with a tolerance because it is a double, so
        // 1.7 becomes 1.55 while a custom 2.0 is kept; a missing key returns the 1.7 fallback and
        // is therefore also set.
        if (Math.abs(getConfig().getDouble("grave.hologram-height", 1.7D) - 1.7D) < 0.0001D) {
            getConfig().set("grave.hologram-height", 1.55D);
            changed = true;
        }

        // The file is written only when at least one value changed, so an up-to-date config is not
        // rewritten on every start.
        if (changed) {
            saveConfig();
        }
    }
}

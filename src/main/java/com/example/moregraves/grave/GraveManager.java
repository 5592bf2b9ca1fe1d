/*
 * Tracks graves as block-to-data entries, restores them from graves.yml at load, and rewrites the
 * whole file after each create or remove and at shutdown. loadAll has to come first because its
 * reload call reads the grave material and lifetime that later placements and expiry use.
 * startTasks runs removeExpired every 20 ticks, about once a second, which opens any grave older
 * than the lifetime and drops its items where it stood.
 */
package com.example.moregraves.grave;

import com.example.moregraves.MoreGravesPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

// Each grave is kept as the map that graves.yml stores.
public final class GraveManager {
    private final MoreGravesPlugin plugin;
    private final File gravesFile;
    private final Map<Block, Map<?, ?>> graves = new HashMap<>();
    private Material graveBlock;
    private long lifetimeMillis;

    public GraveManager(MoreGravesPlugin plugin) {
        this.plugin = plugin;
        this.gravesFile = new File(plugin.getDataFolder(), "graves.yml");
    }

    public void reload() {
        plugin.reloadConfig();
        graveBlock = Material.matchMaterial(plugin.getConfig().getString("grave.block", "PLAYER_HEAD"));
        // Defaults to 3 h = 10800 s; seconds become milliseconds, so 30 gives 30000.
        lifetimeMillis = plugin.getConfig().getLong("grave.lifetime-seconds", 3L * 60L * 60L) * 1000L;
    }

    public void loadAll() {
        reload();
        for (Object value : YamlConfiguration.loadConfiguration(gravesFile).getList("graves", List.of())) {
            Map<?, ?> grave = (Map<?, ?>) value;
            World world = plugin.getServer().getWorld((String) grave.get("world"));
            // Graves in a world the server lacks are skipped, so the next save leaves them out of
            // graves.yml.
            if (world != null) {
                Block block = world.getBlockAt((Integer) grave.get("x"), (Integer) grave.get("y"), (Integer) grave.get("z"));
                graves.put(block, grave);
                block.setType(graveBlock);
            }
        }
    }

    public void startTasks() {
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::removeExpired, 20L, 20L);
    }

    public void shutdown() {
        plugin.getServer().getScheduler().cancelTasks(plugin);
        save();
    }

    public void createGrave(Player player, List<ItemStack> drops) {
        Block block = player.getLocation().getBlock();
        // Climbs one block at a time past existing graves, so a second death at 1 64 1 gets its
        // grave at 1 65 1.
        while (graves.containsKey(block)) {
            block = block.getWorld().getBlockAt(block.getX(), block.getY() + 1, block.getZ());
        }
        // Items are stored as serialized maps so that save writes plain YAML; the created time
        // feeds the expiry check.
        graves.put(block, Map.of("owner", player.getUniqueId().toString(), "world", block.getWorld().getName(),
                "x", block.getX(), "y", block.getY(), "z", block.getZ(), "created", System.currentTimeMillis(),
                "items", drops.stream().map(ItemStack::serialize).toList()));
        block.setType(graveBlock);
        save();
        player.sendMessage(plugin.getLanguageManager().format(player, "grave.created",
                Map.of("x", "" + block.getX(), "y", "" + block.getY(), "z", "" + block.getZ())));
    }

    public String getOwner(Block block) {
        Map<?, ?> grave = graves.get(block);
        return grave == null ? null : (String) grave.get("owner");
    }

    @SuppressWarnings("unchecked")
    public void removeGrave(Block block) {
        Map<?, ?> grave = graves.remove(block);
        block.setType(Material.AIR);
        for (Object item : (List<?>) grave.get("items")) {
            block.getWorld().dropItemNaturally(block.getLocation(), ItemStack.deserialize((Map<String, Object>) item));
        }
        save();
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        // The loop walks a copy of the keys because removeGrave edits the map. The check is
        // strictly greater, so with 10800 s a grave 10801 s old goes and one exactly 10800 s old
        // stays.
        List.copyOf(graves.keySet()).stream()
                .filter(block -> now - ((Number) graves.get(block).get("created")).longValue() > lifetimeMillis)
                .forEach(this::removeGrave);
    }

    private void save() {
        YamlConfiguration data = new YamlConfiguration();
        // Writes every grave as one list under graves, replacing the file's earlier content.
        data.set("graves", List.copyOf(graves.values()));
        try {
            data.save(gravesFile);
        } catch (IOException exception) {
            plugin.getLogger().severe("Could not save graves.yml: " + exception.getMessage());
        }
    }
}

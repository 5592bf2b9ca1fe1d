/*
 * Bridges server events to GraveManager: a death that has drops moves them into a new grave.
 * Breaking a grave block is always cancelled, then the grave opens only for the owner's UUID or a
 * moregraves.admin holder, and anyone else is sent a localized refusal.
 */
package com.example.moregraves.grave;

import com.example.moregraves.MoreGravesPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public final class GraveListener implements Listener {
    private final MoreGravesPlugin plugin;
    private final GraveManager graveManager;

    public GraveListener(MoreGravesPlugin plugin, GraveManager graveManager) {
        this.plugin = plugin;
        this.graveManager = graveManager;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!event.getDrops().isEmpty()) {
            graveManager.createGrave(event.getEntity(), event.getDrops());
            // Clearing the drops after storing them stops the same items from also falling on the
            // ground.
            event.getDrops().clear();
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        String owner = graveManager.getOwner(event.getBlock());
        if (owner == null) {
            return;
        }
        event.setCancelled(true);
        Player player = event.getPlayer();
        if (owner.equals(player.getUniqueId().toString()) || player.hasPermission("moregraves.admin")) {
            graveManager.removeGrave(event.getBlock());
        } else {
            player.sendMessage(plugin.getLanguageManager().getMessage(player, "grave.not-owner"));
        }
    }
}

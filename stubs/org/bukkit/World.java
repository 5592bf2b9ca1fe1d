// Bukkit API stand-in.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public record World(String getName) {
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /**
     * Prints only; Bukkit spawns an Item at a Location.
     */
    public void dropItemNaturally(Block location, ItemStack item) { Server.out.println("drop " + item + " at " + location); }
}

// Bukkit API stand-in: a block, also its location.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;

public record Block(World getWorld, int getX, int getY, int getZ) {
    public void setType(Material type) { Server.out.println("block " + this + " " + type); }

    /**
     * Returns the block itself, not a Location.
     */
    public Block getLocation() { return this; }

    public Block getBlock() { return this; }

    @Override
    public String toString() { return getWorld.getName() + " " + getX + " " + getY + " " + getZ; }
}

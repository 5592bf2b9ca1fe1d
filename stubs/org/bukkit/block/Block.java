// Bukkit API stand-in.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;

public record Block(World getWorld, int getX, int getY, int getZ) {
    public void setType(Material type) { Server.out.println("block " + this + " " + type); }

    public Location getLocation() { return new Location(getWorld, getX, getY, getZ); }

    @Override
    public String toString() { return getWorld.getName() + " " + getX + " " + getY + " " + getZ; }
}

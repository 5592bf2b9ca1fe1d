// Bukkit API stand-in: the id comes from the name.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Location location;

    public Player(String name) { super(name); }

    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(getName().getBytes()); }

    public Location getLocation() { return location; }
}

// Bukkit API stand-in: the id comes from the name.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Block location;

    public Player(String name) { super(name); }

    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }

    public Block getLocation() { return location; }
}

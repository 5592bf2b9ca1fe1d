// Bukkit API stand-in: the console has every permission.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class CommandSender {
    public final Set<String> permissions = new HashSet<>();
    protected final String name;

    public CommandSender(String name) { this.name = name; }

    /**
     * Players get only added permissions; plugin.yml defaults are ignored.
     */
    public boolean hasPermission(String permission) { return !(this instanceof Player) || permissions.contains(permission); }

    public void sendMessage(String message) { Server.out.println(name + ": " + message); }
}

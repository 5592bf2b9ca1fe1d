// Bukkit API stand-in.
package org.bukkit.command;

public final class PluginCommand {
    /**
     * Public fields, which Bukkit lacks.
     */
    public CommandExecutor executor;
    public TabCompleter completer;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}

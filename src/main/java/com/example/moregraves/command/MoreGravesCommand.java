/*
 * Executes and tab-completes the /moregraves and /lang commands. onCommand routes on the command
 * name: /lang changes the sender's language through LanguageManager, "reload" reloads graves and
 * language files, and "lifetime" shows or rewrites grave.lifetime-seconds. A lifetime change
 * writes the new value to the config, saves the file and then calls graveManager.reload(). Every
 * reply is looked up through LanguageManager, so it appears in the sender's language with
 * placeholders filled in.
 */
package com.example.moregraves.command;

import com.example.moregraves.MoreGravesPlugin;
import com.example.moregraves.grave.GraveManager;
import com.example.moregraves.lang.LanguageManager;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class MoreGravesCommand implements CommandExecutor, TabCompleter {
    private final MoreGravesPlugin plugin;
    private final GraveManager graveManager;
    private final LanguageManager languageManager;

    public MoreGravesCommand(MoreGravesPlugin plugin, GraveManager graveManager, LanguageManager languageManager) {
        this.plugin = plugin;
        this.graveManager = graveManager;
        this.languageManager = languageManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("lang")) {
            return handleLangCommand(sender, args);
        }

        // Reload needs exactly one argument, so "reload now" falls through to the usage message.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            graveManager.reload();
            plugin.getLanguageManager().load();
            sender.sendMessage(languageManager.getMessage(sender, "command.reload-success"));
            return true;
        }

        if (args.length >= 1 && args[0].equalsIgnoreCase("lifetime")) {
            return handleLifetimeCommand(sender, args);
        }

        sender.sendMessage(languageManager.getMessage(sender, "command.moregraves-usage"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("lang")) {
            if (args.length == 1) {
                return languageManager.getAvailableLanguages();
            }
            return List.of();
        }

        if (args.length == 1) {
            return List.of("reload", "lifetime");
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("lifetime")) {
            // Sub command names are mixed with durations here because a bare duration as the
            // second argument sets the lifetime directly.
            return List.of("show", "set", "add", "remove", "reset", "5s", "10s", "30s", "1m", "2m", "3m", "5m", "10m", "15m", "30m", "1h", "1h30m", "1d", "1w");
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("lifetime")) {
            // Durations are suggested for set, add and remove; "1mo" and "1y" use units that
            // parseDurationToSeconds accepts.
            return List.of("5s", "10s", "15s", "30s", "45s", "1m", "2m", "3m", "5m", "10m", "15m", "20m", "30m", "45m", "1h", "1h30m", "3h", "1d", "1w", "1mo", "1y");
        }

        return List.of();
    }

    private boolean handleLangCommand(CommandSender sender, String[] args) {
        // Only a Player can hold a per-player language, so console senders get a player-only
        // message.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(languageManager.getMessage(sender, "command.player-only"));
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(languageManager.format(player, "command.lang-usage", Map.of("languages", String.join(", ", languageManager.getAvailableLanguages()))));
            return true;
        }

        // The lowercased code is both stored and echoed back in the confirmation.
        String language = args[0].toLowerCase();
        if (!languageManager.setLanguage(player, language)) {
            sender.sendMessage(languageManager.format(player, "command.lang-invalid", Map.of("languages", String.join(", ", languageManager.getAvailableLanguages()))));
            return true;
        }

        sender.sendMessage(languageManager.format(player, "command.lang-changed", Map.of("language", language)));
        return true;
    }

    private boolean handleLifetimeCommand(CommandSender sender, String[] args) {
        // The permission is checked before anything else, including the read-only show form.
        if (!sender.hasPermission("moregraves.admin")) {
            sender.sendMessage(languageManager.getMessage(sender, "command.no-permission"));
            return true;
        }

        // The stored lifetime falls back to 3 hours (10800 seconds) and is clamped to the 5-second
        // floor, so a stored 0 is shown and extended as 5.
        long current = Math.max(MIN_LIFETIME_SECONDS, plugin.getConfig().getLong("grave.lifetime-seconds", 3L * 60L * 60L));

        if (args.length == 1) {
            sender.sendMessage(languageManager.format(sender, "command.lifetime-current", Map.of("seconds", Long.toString(current))));
            return true;
        }

        // Anything other than show, reset, add or remove is handled as a plain set, whether it is
        // "set", an unknown word followed by a duration, or a duration itself.
        String subCommand = args[1].toLowerCase();
        if (subCommand.equals("show")) {
            sender.sendMessage(languageManager.format(sender, "command.lifetime-current", Map.of("seconds", Long.toString(current))));
            return true;
        }

        if (subCommand.equals("reset")) {
            long defaultSeconds = 3L * 60L * 60L;
            plugin.getConfig().set("grave.lifetime-seconds", defaultSeconds);
            plugin.saveConfig();
            graveManager.reload();
            sender.sendMessage(languageManager.format(sender, "command.lifetime-updated", Map.of("input", "3h", "seconds", Long.toString(defaultSeconds))));
            return true;
        }

        // With a sub command the duration is the third argument, otherwise the second one is the duration itself.
        String value = args.length >= 3 ? args[2] : args[1];
        // "lifetime set" with no duration parses the word "set", which fails and is reported as
        // invalid, and the same happens for a bare "add" or "remove".
        long parsed = parseDurationToSeconds(value);
        // The floor applies to the parsed amount as well, so "add 3s" is rejected even though the
        // sum would be valid.
        if (parsed < MIN_LIFETIME_SECONDS) {
            sender.sendMessage(languageManager.getMessage(sender, "command.lifetime-invalid"));
            return true;
        }

        long updated;
        if (subCommand.equals("add")) {
            // For example, 10800 plus "1h30m" (5400) stores 16200.
            updated = current + parsed;
        } else if (subCommand.equals("remove")) {
            // Removal clamps to the floor, so 600 minus "1h" gives max(5, -3000) = 5.
            updated = Math.max(MIN_LIFETIME_SECONDS, current - parsed);
        } else {
            updated = parsed;
        }

        plugin.getConfig().set("grave.lifetime-seconds", updated);
        plugin.saveConfig();
        graveManager.reload();
        // For the bare form the echoed input is the second argument, because value was taken from
        // args[1].
        sender.sendMessage(languageManager.format(sender, "command.lifetime-updated", Map.of("input", value.toLowerCase(), "seconds", Long.toString(updated))));
        return true;
    }

    // Parses durations like "1h30m" into seconds; returns -1 for invalid input.
    private long parseDurationToSeconds(String input) {
        String normalized = input.toLowerCase();
        if (normalized.isBlank()) {
            return -1;
        }

        // Each match is one number with an optional unit, and consecutive matches must together
        // cover the whole string.
        Matcher matcher = DURATION_PART_PATTERN.matcher(normalized);
        long total = 0L;
        int index = 0;

        while (matcher.find()) {
            // A gap between matches means stray characters, so "1h x30m" fails here, while "1x"
            // fails at the end check.
            if (matcher.start() != index) {
                return -1;
            }
            index = matcher.end();

            long value;
            try {
                // A digit run longer than a long can hold throws and is mapped to -1.
                value = Long.parseLong(matcher.group(1));
            } catch (NumberFormatException exception) {
                return -1;
            }
            // A number without a unit counts as seconds, so "90" gives 90.
            String unit = matcher.group(2) == null ? "" : matcher.group(2);
            long seconds;
            switch (unit) {
                // For example, "1h30m" is 1×3600 plus 30×60, which gives 5400.
                case "", "s" -> seconds = value;
                case "m" -> seconds = value * 60L;
                case "h" -> seconds = value * 60L * 60L;
                case "d" -> seconds = value * 60L * 60L * 24L;
                case "w" -> seconds = value * 60L * 60L * 24L * 7L;
                case "mo" -> seconds = value * 60L * 60L * 24L * 30L;
                case "y" -> seconds = value * 60L * 60L * 24L * 365L;
                default -> seconds = -1;
            }

            total += seconds;
            // A sum that wraps past Long.MAX_VALUE becomes negative and is rejected.
            if (total < 0) {
                return -1;
            }
        }

        // Trailing text after the last match, or input with no digits at all such as "abc", leaves
        // index short of the length.
        if (index != normalized.length()) {
            return -1;
        }

        return total;
    }

    /**
     * The same floor bounds the stored lifetime, each parsed amount and the result of remove.
     */
    private static final long MIN_LIFETIME_SECONDS = 5L;
    /**
     * "mo" comes before "m" in the alternation, so "1mo" reads as one month instead of "1m"
     * followed by a stray "o".
     */
    private static final Pattern DURATION_PART_PATTERN = Pattern.compile("(\\d+)(mo|y|w|d|h|m|s)?");
}

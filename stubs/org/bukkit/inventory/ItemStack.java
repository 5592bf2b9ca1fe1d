// Bukkit API stand-in.
package org.bukkit.inventory;

import java.util.Map;

import org.bukkit.Material;

public record ItemStack(Material type, int amount) {
    /**
     * Always writes amount; Bukkit omits it when it is one.
     */
    public Map<String, Object> serialize() { return Map.of("type", type.name(), "amount", amount); }

    public static ItemStack deserialize(Map<String, Object> map) {
        return new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"));
    }

    @Override
    public String toString() { return type + " x" + amount; }
}

// Bukkit API stand-in.
package org.bukkit;

public enum Material {
    /**
     * Unlike Bukkit, only these five materials exist.
     */
    AIR, PLAYER_HEAD, DIRT, DIAMOND, BREAD;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}

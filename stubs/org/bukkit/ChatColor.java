// Stand-in for Bukkit's chat colours: each prints as the section sign and its code.
package org.bukkit;

public enum ChatColor {

    AQUA, RED, DARK_GRAY;

    @Override
    public String toString() {

        return "\u00A7" + "bc8".charAt(ordinal());
    }
}

// Stand-in for a Bukkit player who may be offline.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    boolean isOnline();

    Player getPlayer();
}

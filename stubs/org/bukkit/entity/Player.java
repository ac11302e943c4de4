// Stand-in for an online Bukkit player: keeps the messages it is sent.
package org.bukkit.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player implements OfflinePlayer, CommandSender {

    public final List<String> messages = new CopyOnWriteArrayList<>();

    @Override
    public boolean isOnline() {

        return true;
    }

    @Override
    public Player getPlayer() {

        return this;
    }

    @Override
    public void sendMessage(String message) {

        // Records the message; Bukkit would send it to the player's client.
        messages.add(message);
    }
}

/*
 * Runs App.mapUpdate for the command whatever its sender or arguments, and always returns true, so
 * Bukkit never shows the usage text.
 */
package GardeDex.commands;

import GardeDex.App;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class UpdateMap implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        App.mapUpdate();
        return true;
    }
}

// Stand-in for the Bukkit API's CommandSender: the console, or a player.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender {
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String text) {
        Bukkit.getServer().print("[" + name + "] " + text);
    }
}

// Stand-in for the Bukkit API: the console (a concrete class here); what it is sent is printed and kept.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to console] " + ChatColor.stripColor(message));
    }

    public void sendMessage(String... messages) {
        for (String message : messages)
            sendMessage(message);
    }

    /** Every message the console received, in order. */
    public List<String> getReceivedMessages() { return messages; }
    public String getName() { return "CONSOLE"; }
    public Server getServer() { return Bukkit.getServer(); }
    public boolean hasPermission(String name) { return true; }
    public boolean isOp() { return true; }
}

// Stand-in for the Bukkit API's Player: a player of the stand-in server and the menu they have open.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends CommandSender {
    private final UUID uuid;
    private InventoryView view;

    public Player(String name) {
        super(name);
        uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    /** Online while the server lists this very player; messages to one who left go nowhere. */
    public boolean isOnline() {
        return Bukkit.getPlayer(uuid) == this;
    }

    @Override
    public void sendMessage(String text) {
        if (isOnline()) super.sendMessage(text);
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        view = new InventoryView(inv);
        Bukkit.getServer().print(getName() + " opens menu " + view.getTitle());
        return view;
    }

    /** Closing an open menu fires InventoryCloseEvent. */
    public void closeInventory() {
        if (view == null) return;
        InventoryView closed = view;
        view = null;
        Bukkit.getServer().print(getName() + " closes menu " + closed.getTitle());
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
    }
}

// Stand-in for the Bukkit API's InventoryClickEvent: a click on a slot of an open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Player player;
    private final InventoryView view;
    private final ItemStack item;
    private boolean cancelled;

    /**
     * Takes the player and item as given; Bukkit's event derives both from its view and slot.
     */
    public InventoryClickEvent(Player player, InventoryView view, ItemStack item) {
        this.player = player;
        this.view = view;
        this.item = item;
    }

    public Player getWhoClicked() {
        return player;
    }

    public InventoryView getView() {
        return view;
    }

    public ItemStack getCurrentItem() {
        return item;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

/*
 * Runs the choosing stage of a rock-paper-scissors match. Each of the two players gets a 9-slot
 * menu with three choice items and a clock, plus a repeating task that counts down from 10. Clicks
 * in that menu become a choice code passed to the plugin's handleChoice. A countdown that runs out
 * settles the match by who chose in time. The timer and opponent maps are shared by the click,
 * close and countdown handlers, which stop a player's timer only when the opponent's is still
 * running or the opponent has already chosen.
 */
package beldeto.rPSPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class KnbGUI implements Listener {
    private final KnbPlugin plugin;
    /**
     * An entry is removed when a timer is stopped, so a missing key tells the handlers that this
     * player's countdown no longer decides anything.
     */
    private final Map<UUID, BukkitRunnable> playerTimers = new HashMap<>();
    /**
     * Filled when a menu opens; the click and close handlers read it to check the other side's
     * timer and choice.
     */
    private final Map<UUID, UUID> playerOpponents = new HashMap<>();

    public KnbGUI(KnbPlugin plugin) {
        this.plugin = plugin;
    }

    public void openGameGUI(Player player) {
        Player opponent = plugin.getOpponent(player);
        if (opponent == null) return;

        // The click and close handlers match on this title, so both of their equals checks must
        // change with it.
        Inventory inv = Bukkit.createInventory(null, 9, "Выберите вариант");

        ItemStack rock = createItem(Material.STONE, "Камень", "камень");
        ItemStack scissors = createItem(Material.IRON_SWORD, "Ножницы", "ножницы");
        ItemStack paper = createItem(Material.PAPER, "Бумага", "бумага");
        ItemStack timer = createTimerItem(10);

        inv.setItem(3, rock);
        inv.setItem(4, scissors);
        inv.setItem(5, paper);
        inv.setItem(8, timer);

        player.openInventory(inv);

        playerOpponents.put(player.getUniqueId(), opponent.getUniqueId());
        startCountdown(player, opponent, inv, 10);
    }

    /**
     * If the stack has no meta, the item keeps its default name and has no lore.
     */
    private ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§a" + name);
            meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createTimerItem(int secondsLeft) {
        ItemStack item = new ItemStack(Material.CLOCK);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§eОсталось времени");
            meta.setLore(Arrays.asList("§f" + secondsLeft + " секунд"));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The task runs at once and then every 20 ticks: with seconds = 10 it shows 10 down to 1 on
     * runs 0 to 9 and settles the match on run 10, about 200 ticks after start.
     */
    private void startCountdown(Player player, Player opponent, Inventory inv, int seconds) {
        BukkitRunnable timerTask = new BukkitRunnable() {
            int timeLeft = seconds;

            @Override
            public void run() {
                // Either player's task can reach this branch; cancelling both timers first keeps
                // the other task from settling the same match again.
                if (timeLeft <= 0 || !player.isOnline()) {
                    stopCountdown(player);
                    stopCountdown(opponent);


                    boolean hasPlayerChoice = plugin.hasChoice(player.getUniqueId());
                    boolean hasOpponentChoice = plugin.hasChoice(opponent.getUniqueId());

                    // handleChoice removes both entries once both players have chosen, so at most
                    // one choice can still be stored here: that side wins by default, and
                    // otherwise the match is called off.
                    if (hasPlayerChoice && !hasOpponentChoice) {
                        player.sendMessage("§7[§e⚡§7] §r§aВы победили! Противник не успел выбрать.");
                        opponent.sendMessage("§7[§e⚡§7] §r§cВы проиграли. Не успели выбрать.");
                    } else if (!hasPlayerChoice && hasOpponentChoice) {
                        opponent.sendMessage("§7[§e⚡§7] §r§aВы победили! Противник не успел выбрать.");
                        player.sendMessage("§7[§e⚡§7] §r§cВы проиграли. Не успели выбрать.");
                    } else {
                        player.sendMessage("§7[§e⚡§7] §r§fИгра отменена. Никто не выбрал.");
                        opponent.sendMessage("§7[§e⚡§7] §r§fИгра отменена. Никто не выбрал.");
                    }


                    // Both timers are already gone, so the close events these calls fire stop
                    // nothing further.
                    plugin.clearChoices(player, opponent);
                    player.closeInventory();
                    opponent.closeInventory();
                    return;
                }

                // The post-decrement shows the current count and then lowers it: timeLeft 3
                // displays 3 and leaves 2 for the next run.
                ItemStack timer = createTimerItem(timeLeft--);
                inv.setItem(8, timer);
            }
        };

        timerTask.runTaskTimer(plugin, 0, 20); // каждую секунду
        playerTimers.put(player.getUniqueId(), timerTask);
    }

    /**
     * Does nothing for a player with no stored task, so stopping the same timer twice is harmless.
     */
    public void stopCountdown(Player player) {
        UUID uuid = player.getUniqueId();
        if (playerTimers.containsKey(uuid)) {
            playerTimers.get(uuid).cancel();
            playerTimers.remove(uuid);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        // Cancelling every click in this view keeps items from being taken, including clicks in
        // the player's own inventory section.
        if (!e.getView().getTitle().equals("Выберите вариант")) return;
        e.setCancelled(true);

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // The codes follow the plugin's 0 rock, 1 scissors, 2 paper; the clock or any other item
        // leaves -1 and the click does nothing more.
        int choice = -1;
        switch (clicked.getType()) {
            case STONE: choice = 0; break;
            case IRON_SWORD: choice = 1; break;
            case PAPER: choice = 2; break;
        }

        if (choice != -1) {
            // The clock runs on while the opponent's has stopped without a choice, so one is left to
            // decide the outcome.
            UUID o = playerOpponents.get(p.getUniqueId());
            if (playerTimers.containsKey(o) || plugin.hasChoice(o)) stopCountdown(p); // остановка таймера при выборе
            // Closing fires onClose before the choice is recorded.
            p.closeInventory(); // закрываем меню
            plugin.handleChoice(p, choice); // передаём выбор
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        Player p = (Player) e.getPlayer();
        if (!e.getView().getTitle().equals("Выберите вариант")) return;

        // This player's timer stops only while the opponent's countdown keeps running and decides
        // the outcome.
        if (playerTimers.containsKey(playerOpponents.get(p.getUniqueId()))) stopCountdown(p); // остановка таймера
    }
}

/*
 * Pairs two players for rock-paper-scissors through a command. An invite stores target to inviter,
 * and accepting it links both players as opponents and opens KnbGUI's menus for each. Choices sent
 * back from those menus are held until both sides have one, then compared. KnbGUI reads and clears
 * the shared choice and opponent state through getOpponent, hasChoice and clearChoices.
 */
package beldeto.rPSPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class KnbPlugin extends JavaPlugin implements Listener {

    private final Map<UUID, UUID> pendingInvites = new HashMap<>(); // кого -> кто пригласил
    private final Map<UUID, Integer> playerChoices = new HashMap<>(); // 0: камень, 1: ножницы, 2: бумага
    private final Map<UUID, UUID> activeOpponents = new HashMap<>(); // игрок -> его соперник
    private KnbGUI knbGUI;

    @Override
    public void onEnable() {
        // Registering the menu as a listener is what lets its click and close handlers receive
        // events.
        knbGUI = new KnbGUI(this);
        Bukkit.getPluginManager().registerEvents(knbGUI, this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("§7[§e⚡§7] §r§cТолько игрок может использовать эту команду.");
            return true;
        }

        // The first argument is either the accept keyword, matched without case, or a player name
        // to invite; any further arguments are ignored.
        if (command.getName().equalsIgnoreCase("кнб")) {
            if (args.length == 0) {
                p.sendMessage("§7[§e⚡§7] §r§cИспользуйте: /кнб <игрок> — чтобы пригласить");
                p.sendMessage("§7[§e⚡§7] §r§cИли: /кнб принять — чтобы принять игру");
                return true;
            }

            if (args[0].equalsIgnoreCase("принять")) {
                handleAccept(p);
            } else {
                handleInvite(p, args[0]);
            }
        }

        return true;
    }

    private void handleInvite(Player p, String targetName) {
        Player target = Bukkit.getPlayer(targetName);
        if (target == null || !target.isOnline()) {
            p.sendMessage("§7[§e⚡§7] §r§cИгрок не найден.");
            return;
        }

        if (p.equals(target)) {
            p.sendMessage("§7[§e⚡§7] §r§cНельзя играть самому с собой.");
            return;
        }

        // A newer invite to the same target overwrites the older one, so each player holds at most
        // one pending inviter.
        pendingInvites.put(target.getUniqueId(), p.getUniqueId());
        p.sendMessage("§7[§e⚡§7] §r§aВы пригласили в игру §f" + target.getName());
        target.sendMessage("§7[§e⚡§7] §r§eИгрок §f" + p.getName() + " §eприглашает вас сыграть в камень-ножницы-бумагу. Используйте §f/кнб принять");

        // After 600 ticks this removes the invite, unless a newer inviter has replaced it.
        new BukkitRunnable() {
            @Override
            public void run() {
                pendingInvites.remove(target.getUniqueId(), p.getUniqueId());
            }
        }.runTaskLater(this, 20 * 30); // 30 секунд
    }

    private void handleAccept(Player p) {
        UUID uuid = p.getUniqueId();
        if (!pendingInvites.containsKey(uuid)) {
            p.sendMessage("§7[§e⚡§7] §r§cУ вас нет активных приглашений.");
            return;
        }

        // The invite is used up before the host check, so accepting an invite whose host has left
        // also discards it.
        UUID hostId = pendingInvites.remove(uuid);
        Player host = Bukkit.getPlayer(hostId);

        if (host == null || !host.isOnline()) {
            p.sendMessage("§7[§e⚡§7] §r§cИгрок вышел из игры.");
            return;
        }

        // Both directions are stored before the menus open, because openGameGUI opens nothing when
        // getOpponent finds no entry.
        activeOpponents.put(uuid, hostId);
        activeOpponents.put(hostId, uuid);
        knbGUI.openGameGUI(p);
        knbGUI.openGameGUI(host);
    }


    /**
     * Overwrites any earlier choice; once the opponent also has one, both are removed and
     * compared, so a settled round leaves no stored choice.
     */
    public void handleChoice(Player player, int choice) {
        playerChoices.put(player.getUniqueId(), choice);

        Player opponent = getOpponent(player);
        if (opponent != null && playerChoices.containsKey(opponent.getUniqueId())) {
            // The caller's choice goes first, so the later chooser becomes p1 in resolveGame.
            int choice1 = playerChoices.remove(player.getUniqueId());
            int choice2 = playerChoices.remove(opponent.getUniqueId());

            resolveGame(player, opponent, choice1, choice2);
        }
    }

    /**
     * Returns null both when no pairing exists and when the paired player is offline.
     */
    public Player getOpponent(Player player) {
        UUID opponentId = activeOpponents.get(player.getUniqueId());
        if (opponentId == null) return null;
        Player other = Bukkit.getPlayer(opponentId);
        if (other != null && other.isOnline()) return other;
        return null;
    }

    /**
     * p1 wins when c1 is one step ahead of c2 in the cycle 0, 1, 2, 0: c1 = 2 and c2 = 0 matches
     * the third pair, so p1 wins, while c1 = 0 and c2 = 2 falls through to p2.
     */
    private void resolveGame(Player p1, Player p2, int c1, int c2) {
        String result;
        if (c1 == c2) result = "§fНичья!";
        else if ((c1 == 0 && c2 == 1) ||  // камень > ножницы
                (c1 == 1 && c2 == 2) ||  // ножницы > бумага
                (c1 == 2 && c2 == 0)) {  // бумага > камень
            result = "§7[§e⚡§7] §r§a" + p1.getName() + " победил!";
        } else {
            result = "§7[§e⚡§7] §r§a" + p2.getName() + " победил!";
        }

        p1.sendMessage(result);
        p2.sendMessage(result);
    }
    public boolean hasChoice(UUID uuid) {
        return playerChoices.containsKey(uuid);
    }

    /**
     * Called when a countdown ends, so a leftover choice cannot later be paired by handleChoice
     * with one from a new round.
     */
    public void clearChoices(Player p1, Player p2) {
        playerChoices.remove(p1.getUniqueId());
        playerChoices.remove(p2.getUniqueId());
    }

}

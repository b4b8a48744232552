package beldeto.rPSPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

/** Drives the plug-in as the stand-in server loads it from plugin.yml; colour codes are dropped from the log. */
class KnbPluginTest {
    /**
     * The leading space lets "alice opens" + MENU match the server's "alice opens menu <title>"
     * line.
     */
    private static final String MENU = " menu Выберите вариант";
    /**
     * Starting with "]" lets "[bob" + CANCELLED rebuild the bracketed sender prefix that
     * sendMessage prints.
     */
    private static final String CANCELLED = "] [⚡] Игра отменена. Никто не выбрал.";
    /**
     * Constructing the server makes it Bukkit's static server, so Bukkit.getPlayer in these tests
     * and in the plug-in reads this instance's players.
     */
    private final StandInServer server = new StandInServer();

    @BeforeEach
    void start() throws Exception {
        // plugin.yml and its main class are found through the test's own class loader.
        server.load(getClass().getClassLoader());
        run("join alice", "join bob");
    }

    private void run(String... lines) {
        server.log.clear();
        for (String line : lines) server.run(line);
    }

    private void assertLog(String... lines) {
        assertEquals(List.of(lines), server.log);
    }

    private void startGame() {
        // Bob accepts alice's invite, which opens the menu for both players.
        run("alice /кнб bob", "bob /кнб принять");
    }

    private Inventory menu(String name) {
        // Throws NullPointerException when the player has no menu open, because the stub's
        // getOpenInventory then returns null.
        return Bukkit.getPlayer(name).getOpenInventory().getTopInventory();
    }

    @Test
    void commandReachesPluginAndShowsUsage() {
        run("alice /кнб");
        assertLog("[alice] [⚡] Используйте: /кнб <игрок> — чтобы пригласить", "[alice] [⚡] Или: /кнб принять — чтобы принять игру");
    }

    @Test
    void consoleIsRefused() {
        run("console /кнб bob");
        assertLog("[console] [⚡] Только игрок может использовать эту команду.");
    }

    @Test
    void inviteTellsBothAndRefusesAbsentOrSelf() {
        run("alice /кнб bob");
        assertLog("[alice] [⚡] Вы пригласили в игру bob",
                "[bob] [⚡] Игрок alice приглашает вас сыграть в камень-ножницы-бумагу. Используйте /кнб принять");
        run("alice /кнб carol");
        assertLog("[alice] [⚡] Игрок не найден.");
        run("alice /кнб alice");
        assertLog("[alice] [⚡] Нельзя играть самому с собой.");
    }

    @Test
    void inviteExpiresAfter30SecondsUnlessReplaced() {
        run("alice /кнб bob", "wait 30", "bob /кнб принять");
        assertTrue(server.log.contains("[bob] [⚡] У вас нет активных приглашений."));
        // Alice invites carol at 0 s and bob invites her at 20 s; at 35 s alice's invite would
        // have expired, so carol's accept joins bob's newer one.
        run("join carol", "alice /кнб carol", "wait 20", "bob /кнб carol", "wait 15");
        run("carol /кнб принять");
        assertLog("carol opens" + MENU, "bob opens" + MENU);
    }

    @Test
    void acceptOpensMenuForBoth() {
        run("bob /кнб принять");
        assertLog("[bob] [⚡] У вас нет активных приглашений.");
        // Carol's invite outlives her leaving, but accepting it reports that the inviter is gone.
        run("join carol", "carol /кнб bob", "quit carol", "bob /кнб принять");
        assertTrue(server.log.contains("[bob] [⚡] Игрок вышел из игры."));
        startGame();
        // The invite prints two lines first, so indices 2 and 3 hold the menu openings, bob's
        // before alice's.
        assertEquals(List.of("bob opens" + MENU, "alice opens" + MENU), server.log.subList(2, 4));
        run("alice look");
        assertLog("alice sees" + MENU, "  3: STONE Камень [камень]", "  4: IRON_SWORD Ножницы [ножницы]",
                "  5: PAPER Бумага [бумага]", "  8: CLOCK Осталось времени [10 секунд]");
    }

    @Test
    void clockCountsDownEachSecondFrom10() {
        startGame();
        // After k one-second waits the clock reads 11 - k seconds: 10 after the first second, 1
        // after the tenth.
        for (int left = 10; left > 0; left--) {
            run("wait 1", "alice look");
            assertTrue(server.log.contains("  8: CLOCK Осталось времени [" + left + " секунд]"));
        }
    }

    @Test
    void roundIsCancelledClicksThenWinnerOrDraw() {
        startGame();
        // The stub empties a slot on any uncancelled click, so the clock still sitting in slot 8
        // shows that clicks on it and on empty slot 0 were cancelled silently.
        run("alice click 8", "alice click 0");
        assertLog();
        assertEquals("CLOCK", menu("alice").getItem(8).getType().name());
        // alice's slot, bob's slot, the winner; slots 3 rock, 4 scissors, 5 paper.
        String[][] rounds = {{"3", "4", "alice"}, {"4", "5", "alice"}, {"5", "3", "alice"},
                {"4", "3", "bob"}, {"5", "4", "bob"}, {"3", "5", "bob"}, {"4", "4", null}};
        for (String[] r : rounds) {
            // Each pair is played in both click orders, so the result must not depend on who
            // chooses first.
            for (boolean aliceFirst : new boolean[] {true, false}) {
                startGame();
                String a = "alice click " + r[0], b = "bob click " + r[1];
                run(aliceFirst ? a : b, aliceFirst ? b : a);
                String result = r[2] == null ? "Ничья!" : "[⚡] " + r[2] + " победил!";
                assertEquals(4, server.log.size());
                assertTrue(server.log.containsAll(List.of("alice closes" + MENU, "bob closes" + MENU, "[alice] " + result, "[bob] " + result)));
            }
        }
    }

    @Test
    void timeoutWinsForWhoChoseElseCancels() {
        startGame();
        // Alice's menu closes as soon as she chooses; after 11 seconds, past the 10-second
        // countdown, she wins and bob's menu closes last.
        run("alice click 3", "wait 11");
        assertLog("alice closes" + MENU, "[alice] [⚡] Вы победили! Противник не успел выбрать.",
                "[bob] [⚡] Вы проиграли. Не успели выбрать.", "bob closes" + MENU);
        startGame();
        run("wait 11");
        assertLog("[bob" + CANCELLED, "[alice" + CANCELLED, "bob closes" + MENU, "alice closes" + MENU);
    }

    @Test
    void closingStopsOnlyOwnCountdown() {
        startGame();
        // The inventory is kept before closing because menu("alice") would fail once her view is
        // gone.
        Inventory aliceMenu = menu("alice");
        run("alice close", "wait 5");
        assertEquals(List.of("§f10 секунд"), aliceMenu.getItem(8).getItemMeta().getLore());
        run("wait 6");
        // Only bob's menu closes at the timeout, since alice's was already closed.
        assertLog("[bob" + CANCELLED, "[alice" + CANCELLED, "bob closes" + MENU);
        startGame();
        // Closing the menu without choosing counts as not choosing, so bob's pick wins at the
        // timeout.
        run("alice close", "bob click 3", "wait 11");
        assertLog("alice closes" + MENU, "bob closes" + MENU, "[bob] [⚡] Вы победили! Противник не успел выбрать.",
                "[alice] [⚡] Вы проиграли. Не успели выбрать.");
    }

    @Test
    void leavingEndsGameForTheOneOnline() {
        startGame();
        // Bob's cancel message is dropped because the stub's Player sends nothing once offline,
        // yet his menu close still prints since closeInventory writes straight to the server log.
        run("wait 2", "quit bob", "wait 1");
        assertLog("[alice" + CANCELLED, "bob closes" + MENU, "alice closes" + MENU);
    }
}

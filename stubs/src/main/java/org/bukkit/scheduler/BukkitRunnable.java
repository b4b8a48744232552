// Stand-in for the Bukkit API's BukkitRunnable: a task on the stand-in server's tick clock, 20 ticks a second.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private long next;
    private long period;
    private boolean cancelled;

    public void runTaskLater(JavaPlugin plugin, long delay) {
        runTaskTimer(plugin, delay, 0);
    }

    /** First runs after delay ticks (on the next tick for 0), then every period ticks; period 0 runs once. */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        next = Bukkit.getServer().getTick() + Math.max(delay, 1);
        this.period = period;
        Bukkit.getServer().schedule(this);
    }

    public void cancel() {
        cancelled = true;
    }

    /** Called by the server on each tick: runs the task when due; false once it will never run again. */
    public boolean tick(long now) {
        if (!cancelled && now == next) {
            run();
            next += period;
        }
        return !cancelled && now < next;
    }
}

/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Tasks run on the main thread, the one that drives the server; any thread may hand one in.
 * Delays and periods count server ticks, 20 a second.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Due at once, so runDue can run it this tick; Bukkit runs it next tick.
     */
    public synchronized BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 0, -1); }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, Math.max(0, delay), Math.max(1, period));
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Runs every task that is due, in the order they were handed in; true when one ran. */
    public boolean runDue() {
        boolean ran = false;
        while (true) {
            BukkitTask next = null;
            synchronized (this) {
                tasks.removeIf(BukkitTask::isCancelled);
                for (BukkitTask task : tasks) {
                    if (task.due <= currentTick) {
                        next = task;
                        break;
                    }
                }
                if (next == null) {
                    return ran;
                }
                tasks.remove(next);
                if (next.period > 0) {
                    next.due = currentTick + next.period;
                    tasks.add(next);
                }
            }
            ran = true;
            try {
                next.task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Advances one tick and runs what is due. */
    public void tick() {
        synchronized (this) {
            currentTick++;
        }
        runDue();
    }
}

/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable task;
    final long period;
    long due;
    private volatile boolean cancelled;

    BukkitTask(Runnable task, long due, long period) {
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    boolean isCancelled() { return cancelled; }
}

/*
 * Runs client-side callbacks after a number of ticks. tick() is the clock and must be called once
 * per client tick; every caller shares the single static task list.
 */
package fr.draronor.menus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordonnanceur minimal côté client : exécute une action après un certain nombre
 * de ticks.
 */
public final class DelayedActions {

    private static final List<Task> TASKS = new ArrayList<>();

    private DelayedActions() {
    }

    public static void later(int ticks, Runnable action) {
        // Delays below 1 are raised to 1, so an action never runs inside later() itself. With
        // ticks = 4, it runs on the fourth following tick() call.
        TASKS.add(new Task(Math.max(1, ticks), action));
    }

    public static void tick() {
        if (TASKS.isEmpty()) {
            return;
        }
        // Due actions are collected first and run after the loop, in insertion order. An action
        // can therefore call later() without changing TASKS during iteration, and the new task
        // starts counting on the next tick.
        List<Runnable> ready = new ArrayList<>();
        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            Task t = it.next();
            t.ticksLeft--;
            if (t.ticksLeft <= 0) {
                ready.add(t.action);
                it.remove();
            }
        }
        for (Runnable action : ready) {
            action.run();
        }
    }

    private static final class Task {
        int ticksLeft;
        final Runnable action;

        Task(int ticksLeft, Runnable action) {
            this.ticksLeft = ticksLeft;
            this.action = action;
        }
    }
}

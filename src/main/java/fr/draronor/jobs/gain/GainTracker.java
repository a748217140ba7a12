/*
 * Aggregates job gain events into one running entry per job, kept in insertion order, which onGain
 * creates or extends and active reads while pruning expired ones. An entry stays alive while gains
 * keep arriving less than windowMs apart. onGain, active and clear share the entries map under the
 * tracker's lock.
 */
package fr.draronor.jobs.gain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Amasse les gains de métier sur une fenêtre glissante.
 *
 * <p>Regroupe par métier ; à l'intérieur d'un métier, les actions sont cumulées :
 * l'XP et l'argent s'additionnent.</p>
 *
 * <p>Indépendant de Minecraft. Une entrée vit jusqu'à {@code windowMs} après sa
 * dernière action (inactivité).</p>
 */
public final class GainTracker {

    /** Cumul des gains d'un métier tant qu'il reste actif. */
    public static final class Entry {
        public final String job;
        public String name;
        public int color = 0xFFFFFF;
        /** Dernier gain reçu, et totaux cumulés depuis l'apparition. */
        public double lastXp;
        public double lastMoney;
        public double totalXp;
        public double totalMoney;
        public double progress;       // 0..1 courant
        public int level;
        public boolean levelUp;
        public long startedAt;         // début du cumul
        public long lastAt;            // dernier gain (sert à l'expiration d'inactivité)

        Entry(String job) {
            this.job = job;
        }
    }

    private final Map<String, Entry> entries = new LinkedHashMap<>();
    /**
     * Inactivity window; setWindowMs clamps it to at least 1000 ms, so 500 becomes 1000.
     */
    private long windowMs = 6000L;

    public void setWindowMs(long windowMs) {
        this.windowMs = Math.max(1000L, windowMs);
    }

    /** Enregistre un gain pour un métier, en le cumulant à l'entrée encore active. */
    public synchronized void onGain(String job, String name, int color, double lastXp, double lastMoney,
                                    int level, double progress, boolean levelUp, long now) {
        Entry e = entries.get(job);
        // Gap rule with windowMs 6000: gains at 0 and 5000 share one entry, while a gain at 12000
        // (7000 later) starts fresh totals.
        if (e == null || now - e.lastAt > windowMs) {
            e = new Entry(job);
            e.startedAt = now;
            // Removing before putting moves a restarted job to the end, since LinkedHashMap keeps
            // the original slot when a key is merely replaced.
            entries.remove(job);
            entries.put(job, e); // ordre d'insertion = entrée la plus ancienne en premier
        }
        e.name = name;
        e.color = color;
        e.lastXp = lastXp;
        e.lastMoney = lastMoney;
        e.totalXp += lastXp;
        e.totalMoney += lastMoney;
        e.level = level;
        e.progress = progress;
        // Le badge persiste tant que l'entrée reste active.
        e.levelUp = (e.levelUp && now - e.lastAt < windowMs) || levelUp;
        e.lastAt = now;
    }

    /** Entrées encore actives (purge les expirées au passage). Ordre = ancienneté. */
    public synchronized List<Entry> active(long now) {
        // Expiry allows an extra 500 ms over the window, so an entry last fed at 0 with windowMs
        // 6000 is kept until now exceeds 6500.
        entries.values().removeIf(e -> (now - e.lastAt) > windowMs + 500L);
        return new ArrayList<>(entries.values());
    }

    public synchronized void clear() {
        entries.clear();
    }

    public long windowMs() {
        return windowMs;
    }
}

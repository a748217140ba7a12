/*
 * Keeps the latest player profile in static fields, all fed by onMessage from a JSON object and
 * read back through static getters. Scalars are volatile and change only when their key is
 * present, while every call rebuilds both lists, so a message without a jobs or skills array
 * empties that list. It also derives earned, a running total of balance increases, which
 * resetEarned zeroes and clear wipes along with the lists.
 */
package fr.draronor.jobs.gain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * État du profil joueur : solde d'argent, métiers et compétences.
 * Les listes sont remplacées en bloc à chaque paquet.
 *
 * <p>Indépendant de Minecraft.</p>
 */
public final class ProfileStore {

    /** Un métier du joueur. */
    public static final class Job {
        public String job = "";
        public String name = "";
        public String color = "GRAY";
        public int level;
        public int prestige;
        public double progress;   // 0..1 vers le niveau suivant
        public long actions;
    }

    /** Une compétence du joueur. */
    public static final class Skill {
        public String id = "";
        public String name = "";
        public String color = "WHITE";
        public int level = 1;
        public int max;
        public double progress;   // 0..1
    }

    /**
     * Replaced as a whole by onMessage; iteration over this list type sees the array as it was
     * when the loop began.
     */
    private static final List<Job> JOBS = new CopyOnWriteArrayList<>();
    private static final List<Skill> SKILLS = new CopyOnWriteArrayList<>();
    /**
     * False until the first numeric money value, so that value sets a baseline instead of counting
     * as earnings.
     */
    private static volatile boolean hasMoney;
    private static volatile double money;
    private static volatile double earned;
    private static volatile String currency = "$";
    private static volatile int max = 50;
    private static volatile double prestigeBonus;
    private static volatile long updatedAt;

    private ProfileStore() {
    }

    private static String str(JsonObject o, String key, String def) {
        // Falls back to def when the key is missing or JSON null; a numeric primitive is returned
        // as its text.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    /** Applique un paquet de profil (tolère un payload partiel). */
    public static void onMessage(JsonObject msg) {
        // Only a numeric primitive updates the balance; a string or object under money is ignored.
        if (msg.has("money") && msg.get("money").isJsonPrimitive()
                && msg.get("money").getAsJsonPrimitive().isNumber()) {
            double prev = money;
            boolean hadMoney = hasMoney;
            money = msg.get("money").getAsDouble();
            hasMoney = true;
            // Cumul des hausses de solde depuis le dernier reset.
            if (hadMoney && money > prev) {
                earned += (money - prev);
            }
        }
        // An absent or null currency keeps the previous one.
        currency = str(msg, "currency", currency);
        if (msg.has("max")) {
            max = msg.get("max").getAsInt();
        }
        if (msg.has("prestigeBonus")) {
            prestigeBonus = msg.get("prestigeBonus").getAsDouble();
        }
        List<Job> parsed = new ArrayList<>();
        if (msg.has("jobs") && msg.get("jobs").isJsonArray()) {
            for (JsonElement element : msg.getAsJsonArray("jobs")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject job = element.getAsJsonObject();
                Job parsedJob = new Job();
                parsedJob.job = str(job, "job", "");
                // The display name defaults to the job id, and the colour to GRAY, when missing.
                parsedJob.name = str(job, "name", parsedJob.job);
                parsedJob.color = str(job, "color", "GRAY");
                parsedJob.level = job.has("level") ? job.get("level").getAsInt() : 0;
                parsedJob.prestige = job.has("prestige") ? job.get("prestige").getAsInt() : 0;
                // Progress is clamped to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
                parsedJob.progress = job.has("progress")
                        ? Math.max(0.0, Math.min(1.0, job.get("progress").getAsDouble())) : 0.0;
                parsedJob.actions = job.has("actions") ? job.get("actions").getAsLong() : 0L;
                parsed.add(parsedJob);
            }
        }
        // Parsed into a local list first, so an exception while parsing leaves the previous jobs
        // in place.
        JOBS.clear();
        JOBS.addAll(parsed);

        List<Skill> parsedSkills = new ArrayList<>();
        if (msg.has("skills") && msg.get("skills").isJsonArray()) {
            for (JsonElement element : msg.getAsJsonArray("skills")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject skill = element.getAsJsonObject();
                Skill parsedSkill = new Skill();
                parsedSkill.id = str(skill, "id", "");
                parsedSkill.name = str(skill, "name", parsedSkill.id);
                parsedSkill.color = str(skill, "color", "WHITE");
                // Skill level defaults to 1, unlike job level, which defaults to 0.
                parsedSkill.level = skill.has("level") ? skill.get("level").getAsInt() : 1;
                parsedSkill.max = skill.has("max") ? skill.get("max").getAsInt() : 0;
                parsedSkill.progress = skill.has("progress")
                        ? Math.max(0.0, Math.min(1.0, skill.get("progress").getAsDouble())) : 0.0;
                parsedSkills.add(parsedSkill);
            }
        }
        SKILLS.clear();
        SKILLS.addAll(parsedSkills);
        // Stamped on every message, even one that changed nothing.
        updatedAt = System.currentTimeMillis();
    }

    public static void clear() {
        JOBS.clear();
        SKILLS.clear();
        // Currency, max and prestigeBonus are left as they were.
        hasMoney = false;
        money = 0.0;
        earned = 0.0;
        updatedAt = 0L;
    }

    public static boolean hasMoney() {
        return hasMoney;
    }

    public static double earned() {
        return earned;
    }

    /** Remet le cumul des gains à zéro. */
    public static void resetEarned() {
        earned = 0.0;
    }

    public static double money() {
        return money;
    }

    public static String currency() {
        // A blank or null currency reads back as "$".
        return (currency == null || currency.isBlank()) ? "$" : currency;
    }

    public static int max() {
        return max;
    }

    public static double prestigeBonus() {
        return prestigeBonus;
    }

    public static List<Job> jobs() {
        // A new list per call; the Job objects inside are the stored ones, not copies.
        return new ArrayList<>(JOBS);
    }

    public static List<Skill> skills() {
        return new ArrayList<>(SKILLS);
    }

    public static long updatedAt() {
        return updatedAt;
    }

    /** Somme des prestiges de tous les métiers. */
    public static int totalPrestige() {
        int sum = 0;
        for (Job job : JOBS) {
            sum += job.prestige;
        }
        return sum;
    }

    /** Somme des actions totales sur tous les métiers. */
    public static long totalActions() {
        long sum = 0L;
        for (Job job : JOBS) {
            sum += job.actions;
        }
        return sum;
    }
}

/*
 * Hides jobs chat lines the client already shows in its own way. Each game message's plain text
 * is searched with the configured patterns: the "level required" line while hide_locked_message is
 * on, and the reward lines while hide_reward_messages is on. The settings are read on every
 * message, so a reloaded configuration applies at once; an empty or invalid pattern hides nothing.
 */
package fr.draronor.jobs.net;

import fr.draronor.jobs.JobsConfig;

import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

/** Filtre des messages serveur des métiers (niveau requis, récompenses de palier). */
public final class ChatFilter {

    private ChatFilter() {
    }

    public static void register() {
        // Returning false cancels the message, in the chat as in the action bar.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !hidden(message.getString()));
    }

    /** Vrai si la ligne doit être masquée. */
    static boolean hidden(String text) {
        return (JobsConfig.bool("hide_locked_message") && matches(JobsConfig.get("hide_locked_regex"), text))
                || (JobsConfig.bool("hide_reward_messages") && matches(JobsConfig.get("hide_reward_regex"), text));
    }

    private static boolean matches(String regex, String text) {
        // find() lets the pattern match anywhere in the line, after a prefix or a colour tag.
        try {
            return !regex.isEmpty() && Pattern.compile(regex).matcher(text).find();
        } catch (RuntimeException e) {
            return false;
        }
    }
}

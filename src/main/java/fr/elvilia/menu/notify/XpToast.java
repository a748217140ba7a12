/*
 * Turns action-bar messages shaped like "Name +X XP (a/b)" into XP notifications. offer() strips
 * formatting, matches the text, parses the gain and progress ratio, and takes the message's first
 * style color. It then hands the result to Notifications unless a recent bridged gain for that
 * category already covered it. In both cases it reports the message as handled so the caller drops
 * it. The drawing helpers size a card from toast_scale, toast_width and toast_height and render a
 * sample card with name, gain and progress bar.
 */
package fr.elvilia.menu.notify;

import fr.elvilia.menu.MenuConfig;
import fr.draronor.unified.UnifiedConfig;
import fr.draronor.unified.notify.Notifications;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

/** Bandeau d'XP : detecte le message "Categorie +X XP (a/b)" et l'affiche en bandeau
 *  (gain, barre de progression, couleur du message). Reconnaissance purement en texte.
 *  Config : toast_enabled (off/on), toast_scale, toast_width, toast_height. */
public final class XpToast {
	/**
	 * Group 1 is the lazy category name, group 2 the gain, groups 3 and 4 the current and maximum
	 * progress; "(max)" or no parentheses leaves them null. Example: "Ingenieur +12 XP (30/50)"
	 * gives name "Ingenieur", gain 12, progress 30 of 50.
	 */
	private static final Pattern GAIN = Pattern.compile(
			"^(.+?)\\s+\\+([0-9]+(?:[.,][0-9]+)?)\\s*XP(?:\\s*\\(([0-9]+(?:[.,][0-9]+)?)/([0-9]+(?:[.,][0-9]+)?)\\)|\\s*\\(max\\))?\\s*$"
	);

	private XpToast() {}

	public static void register() {
		// Rien a enregistrer : la detection passe par offer().
	}

	/** Retourne true si ce gain a ete pris en charge par le toast (dans ce cas appelant -> annuler le message). */
	public static boolean offer(Component message) {
		// Returning false leaves the message to be shown as usual.
		if (!MenuConfig.flag("toast_enabled")) return false;
		if (!UnifiedConfig.notifications()) return false;
		String raw = message.getString().replaceAll("§.", "").trim();
		Matcher matcher = GAIN.matcher(raw);
		if (!matcher.matches()) return false;
		String name = matcher.group(1).trim();
		double gain;
		float ratio = 1f;
		try {
			gain = Double.parseDouble(matcher.group(2).replace(',', '.'));
			if (matcher.group(3) != null && matcher.group(4) != null) {
				double current = Double.parseDouble(matcher.group(3).replace(',', '.'));
				double max = Double.parseDouble(matcher.group(4).replace(',', '.'));
				// Progress is clamped to 0..1 and a maximum of zero or less counts as full: 30/50
				// gives 0.6, 70/50 gives 1.
				ratio = max <= 0 ? 1f : (float) Math.max(0, Math.min(1, current / max));
			}
		} catch (NumberFormatException ignored) {
			return false;
		}
		int color = firstColor(message);
		// Zero means no style color was found anywhere in the component tree, so a fixed fallback
		// color is used.
		if (color == 0) color = 0xFFF5C542;
		// Gain deja signale recemment par le pont : on le marque sans l'afficher une deuxieme fois.
		if (Notifications.bridgeGainRecent(name)) {
			Notifications.markChatGain(name);
			return true;
		}
		Notifications.markChatGain(name);
		push(name, gain, ratio, color);
		return true;
	}

	/** Toast de demonstration. */
	public static void demo() {
		push("Ingenieur", 12.0, 0.60f, 0xFFFFAA00);
	}

	/* Un gain d'XP = une notification, identifiee par le nom de la categorie. */
	private static synchronized void push(String name, double gain, float ratio, int color) {
		Notifications.xp("xp:" + name, name, "", gain, ratio, null, 3200);
	}

	private static int firstColor(Component message) {
		TextColor color = message.getStyle().getColor();
		// Depth-first: the message's own color wins, then its siblings in order. The alpha byte is
		// forced opaque, so a found color is never zero.
		if (color != null) return 0xFF000000 | color.getValue();
		for (Component sibling : message.getSiblings()) {
			int found = firstColor(sibling);
			if (found != 0) return found;
		}
		return 0;
	}

	private static float scaleU() { return MenuConfig.num("toast_scale", 1f, 0.5f, 2.5f); }
	private static float scaleW() { return MenuConfig.num("toast_width", 1f, 0.6f, 2.0f); }
	private static float scaleH() { return MenuConfig.num("toast_height", 1f, 0.6f, 2.0f); }
	/**
	 * Example: toast_scale 1.5 and toast_width 1.2 give round(140 × 1.5 × 1.2) = 252 pixels wide.
	 */
	public static int cardWidth() { return Math.round(140 * scaleU() * scaleW()); }
	public static int cardHeight() { return Math.round(28 * scaleU() * scaleH()); }

	private static int alpha(int color, float mult) {
		// Scales only the alpha byte, with the multiplier clamped to 0..1: alpha 230 at 0.5
		// becomes 115, and the color bits stay unchanged.
		return (Math.round(((color >>> 24) & 0xFF) * Math.max(0, Math.min(1, mult))) << 24) | (color & 0x00FFFFFF);
	}

	/** Carte statique d'apercu. */
	public static void drawSample(GuiGraphicsExtractor g, int x, int y) {
		draw(g, "Ingenieur", 12, 0.60f, 0xFFFFAA00, x, y, cardWidth(), cardHeight(), 1f);
	}

	private static void draw(GuiGraphicsExtractor g, String title, double gain, float ratio, int color,
	                         int x, int y, int w, int h, float alpha) {
		Font font = Minecraft.getInstance().font;
		// Text uses the smaller of the width and height factors so it still fits when only one
		// axis is stretched.
		float u = scaleU() * Math.min(scaleW(), scaleH());
		// Fond + bord colore a gauche (couleur de la categorie).
		g.fill(x, y, x + w, y + h, alpha(0xFF2E6DB4, alpha));
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, alpha(0xE60C1226, alpha));
		g.fill(x + 1, y + 1, x + 3, y + h - 1, alpha(color, alpha));

		int pad = Math.max(4, Math.round(6 * u));
		int barH = Math.max(2, Math.round(3 * scaleU() * scaleH()));
		int barY = y + h - barH - 3;
		// Centres an 8·u tall line above the bar: with h 28 and u 1, barH is 3, barY is y + 22 and
		// nameY is y + 7.
		int nameY = y + Math.max(2, (barY - y - Math.round(8 * u)) / 2);

		// Nom de la categorie a gauche, gain aligne a droite.
		String gainStr = "+" + fmt(gain) + " XP";
		// Font width is measured unscaled, so it is multiplied by u to right-align the scaled
		// text.
		int gainW = Math.round(font.width(gainStr) * u);
		g.pose().pushMatrix();
		g.pose().translate(x + pad, nameY);
		g.pose().scale(u, u);
		g.text(font, Component.literal(title).withStyle(ChatFormatting.BOLD), 0, 0, alpha(0xFFFFFFFF, alpha), true);
		g.pose().popMatrix();
		g.pose().pushMatrix();
		g.pose().translate(x + w - pad - gainW, nameY);
		g.pose().scale(u, u);
		g.text(font, gainStr, 0, 0, alpha(0xFF7CFC9A, alpha), true);
		g.pose().popMatrix();

		// Barre de progression (ratio borne a 0..1).
		int trackL = x + 4;
		int trackR = x + w - 3;
		g.fill(trackL, barY, trackR, barY + barH, alpha(0xFF0A1325, alpha));
		// With w 140 the track is 133 pixels wide, so a ratio of 0.6 fills round(79.8) = 80.
		int fill = Math.round((trackR - trackL) * Math.max(0f, Math.min(1f, ratio)));
		if (fill > 0) {
			g.fill(trackL, barY, trackL + fill, barY + barH, alpha(color, alpha));
			g.fill(trackL, barY, trackL + fill, barY + 1, alpha(0x66FFFFFF, alpha));
		}
	}

	private static String fmt(double value) {
		// Values within 0.05 of a whole number print without decimals, 12.04 as "12"; others get
		// one decimal with a dot, 12.36 as "12.4".
		return Math.abs(value - Math.rint(value)) < 0.05 ? String.valueOf((long) Math.rint(value)) : String.format(java.util.Locale.ROOT, "%.1f", value);
	}
}

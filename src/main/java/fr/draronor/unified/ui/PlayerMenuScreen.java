/*
 * Draws a client-side player profile screen. It has a hero banner (head, name, role chips, job
 * tags, town and nation links, ping), three summary cards (next milestone, money, a rotating
 * active quest), job and skill columns, and a panel of online players. Data is read on every frame
 * from ProfileStore, ActiveQuests and TownyClientState. Each frame rebuilds the hits and links
 * lists with the rectangles it drew, and mouseClicked tests clicks only against those, so the
 * clickable areas always match the last rendered layout. Navigation goes through select, which
 * forwards a module and tab to the unified shell.
 */
package fr.draronor.unified.ui;

import com.google.gson.JsonObject;

import fr.elvilia.menu.ui.CompScreen;
import fr.draronor.jobs.gain.ProfileStore;
import fr.draronor.jobs.screen.JobsScreen;
import fr.draronor.quests.hud.ActiveQuests;
import fr.draronor.towny.DraronorTownyClient;
import fr.draronor.towny.TownyClientState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public final class PlayerMenuScreen extends Screen {
	/**
	 * Vertical layout in GUI pixels: the cards start 8 px below the banner, since 4 + 102 + 8 =
	 * 114, and the main panels start 8 px below the cards.
	 */
	private static final int BANNER_Y = 4;
	private static final int BANNER_H = 102;
	private static final int CARDS_Y = 114;
	private static final int CARD_H = 74;

	private final Screen parent;
	/**
	 * Click targets collected during the last render: hits are online-player rows, links are
	 * underlined values, column rows and the overflow line. Both lists are cleared at the start of
	 * every frame.
	 */
	private final List<Hit> hits = new ArrayList<>();
	private final List<Link> links = new ArrayList<>();
	/**
	 * Footer text, reset to the default each frame and overwritten by whatever is hovered; if
	 * several things claim it, the last one drawn wins.
	 */
	private String hint = "Draronor • mon profil";

	/**
	 * Counts ticks so the Towny snapshot can be re-requested periodically.
	 */
	private int snapshotTick;
	/**
	 * Carousel state for the quest card: questIndex is the quest shown, and questShownAt is when
	 * it appeared, with 0 meaning the carousel has not started.
	 */
	private int questIndex;
	private long questShownAt;

	public PlayerMenuScreen(Screen parent) {
		super(Component.literal("Mon profil"));
		this.parent = parent;
	}

	@Override
	public boolean isPauseScreen() {
		// Le jeu continue derrière : le profil ne met pas en pause.
		return false;
	}

	@Override
	protected void init() {
		super.init();
		// Asks for fresh town and nation data as soon as the screen is set up, so the banner does
		// not wait for the first periodic refresh.
		DraronorTownyClient.requestSnapshot();
	}

	@Override
	public void tick() {
		super.tick();
		// Pre-increment makes the first periodic request happen at tick 100, about 5 s at 20 ticks
		// per second, because init has already sent one.
		if (++snapshotTick % 100 == 0) DraronorTownyClient.requestSnapshot();
	}

	/** Mêmes déplacements que les autres modules, mais réutilise le shell si on vient de lui. */
	private void select(String module, String tab) {
		// Prefers the shell this screen was opened from, otherwise the current one; if neither
		// exists the navigation is silently dropped.
		UnifiedShellScreen shell = parent instanceof UnifiedShellScreen s ? s : UnifiedShellScreen.current();
		if (shell != null) {
			shell.select(module, tab);
		}
	}

	/**
	 * Scales text around its own top-left corner: translate first, then scale, so x and y stay in
	 * unscaled screen pixels. Push and pop keep the transform from affecting later draws, and the
	 * drawn width equals font width times scale.
	 */
	private void big(GuiGraphicsExtractor g, String text, int x, int y, float scale, int color, boolean shadow) {
		g.pose().pushMatrix();
		g.pose().translate(x, y);
		g.pose().scale(scale, scale);
		g.text(this.font, text, 0, 0, color, shadow);
		g.pose().popMatrix();
	}

	/** Arrondit le montant et groupe les chiffres par trois. */
	private static String moneyText(double amount) {
		long value = Math.round(amount);
		String digits = String.valueOf(Math.abs(value));
		StringBuilder out = new StringBuilder();
		for (int index = 0; index < digits.length(); index++) {
			// A space goes before a digit when the digits remaining from it are a multiple of
			// three; for "1234567" that happens at index 1 (6 left) and index 4 (3 left).
			if (index > 0 && (digits.length() - index) % 3 == 0) out.append(' ');
			out.append(digits.charAt(index));
		}
		return (value < 0 ? "-" : "") + out;
	}

	private static JsonObject town() {
		return TownyClientState.object(TownyClientState.data(), "town");
	}

	private static JsonObject nation() {
		return TownyClientState.object(TownyClientState.data(), "nation");
	}

	/**
	 * Shows "Aucune" when the name is null, blank, or reading the snapshot throws, so a missing or
	 * malformed town never breaks rendering.
	 */
	private static String townName() {
		try {
			String name = TownyClientState.string(town(), "name", "");
			return name == null || name.isBlank() ? "Aucune" : name;
		} catch (RuntimeException ignored) {
			return "Aucune";
		}
	}

	private static String nationName() {
		try {
			String name = TownyClientState.string(nation(), "name", "");
			return name == null || name.isBlank() ? "Aucune" : name;
		} catch (RuntimeException ignored) {
			return "Aucune";
		}
	}

	/**
	 * A role holds if its boolean flag is set on the town, the nation or the root snapshot.
	 * Otherwise the local player's name is compared, ignoring case, with the given name field of
	 * the town or nation; for example town "mayor" = "Steve" matches player "steve". Without a
	 * player the name is empty and never matches.
	 */
	private static boolean role(Minecraft minecraft, String flag, String nameField) {
		JsonObject townObj = town();
		JsonObject nationObj = nation();
		if (TownyClientState.bool(townObj, flag, false)
			|| TownyClientState.bool(nationObj, flag, false)
			|| TownyClientState.bool(TownyClientState.data(), flag, false)) {
			return true;
		}
		String self = minecraft.player == null ? "" : minecraft.player.getName().getString();
		return !self.isEmpty()
			&& (self.equalsIgnoreCase(TownyClientState.string(townObj, nameField, ""))
				|| self.equalsIgnoreCase(TownyClientState.string(nationObj, nameField, "")));
	}

	/**
	 * Builds hashtags from job display names with spaces removed and é/è flattened, e.g. "Chef
	 * cuisinier" becomes "#Chefcuisinier". A job with a null name yields a bare "#", and trim
	 * drops the trailing space.
	 */
	private static String tagline() {
		List<ProfileStore.Job> jobs = ProfileStore.jobs();
		if (jobs.isEmpty()) return "#Aucun métier";
		StringBuilder out = new StringBuilder();
		for (ProfileStore.Job job : jobs) {
			String tag = job.name == null ? "" : job.name
				.replace(" ", "").replace("é", "e").replace("è", "e");
			out.append('#').append(tag).append(' ');
		}
		return out.toString().trim();
	}

	/**
	 * Age of the profile data in whole seconds, clamped at 0 if the timestamp is ahead of the
	 * local clock. Under 90 s the count is shown, for example "données il y a 42 s"; a stamp of 0
	 * or below means no data and adds nothing.
	 */
	private static String freshness() {
		long stamp = ProfileStore.updatedAt();
		if (stamp <= 0L) return "";
		long age = Math.max(0L, (System.currentTimeMillis() - stamp) / 1000L);
		return "   ·   " + (age < 90L ? "données il y a " + age + " s" : "données anciennes");
	}

	/**
	 * Picks the job and the skill with the highest progress, keeping the first one on equal
	 * values, then shows the job unless the skill is strictly ahead. A job aims at level + 1; a
	 * skill with max > 0 is capped, so level 10 with max 10 targets 10. Progress is clamped to
	 * 0–1, and null is returned when both lists are empty.
	 */
	private static Next nextMilestone() {
		ProfileStore.Job bestJob = null;
		for (ProfileStore.Job job : ProfileStore.jobs()) {
			if (bestJob == null || job.progress > bestJob.progress) bestJob = job;
		}
		ProfileStore.Skill bestSkill = null;
		for (ProfileStore.Skill skill : ProfileStore.skills()) {
			if (bestSkill == null || skill.progress > bestSkill.progress) bestSkill = skill;
		}
		if (bestJob != null && (bestSkill == null || bestJob.progress >= bestSkill.progress)) {
			String jobName = bestJob.name == null || bestJob.name.isBlank() ? bestJob.job : bestJob.name;
			return new Next(jobName, bestJob.level, bestJob.level + 1, (float) Math.max(0D, Math.min(1D, bestJob.progress)));
		}
		if (bestSkill != null) {
			int target = bestSkill.max > 0 ? Math.min(bestSkill.max, bestSkill.level + 1) : bestSkill.level + 1;
			return new Next(bestSkill.name, bestSkill.level, target, (float) Math.max(0D, Math.min(1D, bestSkill.progress)));
		}
		return null;
	}

	/**
	 * Card background: a gradient tinted 10% toward the accent at the top and 2% at the bottom,
	 * framed in the accent, with a faint line just under the top edge.
	 */
	private void card(GuiGraphicsExtractor g, UiTheme theme, int x, int y, int w, int h, int accent) {
		Paint.chamferGradient(g, x, y, x + w, y + h,
			Paint.lerp(theme.card, accent, 0.10F),
			Paint.lerp(theme.windowBottom, accent, 0.02F), 4);
		Paint.chamferFrame(g, x, y, x + w, y + h, Paint.withAlpha(accent, 180), 4);
		// fil lumineux sous la bordure haute
		g.fill(x + 2, y + 1, x + w - 2, y + 2, Paint.withAlpha(accent, 46));
	}

	/**
	 * Draws a 12 px high pill with 5 px padding on each side and returns the x for the next chip
	 * after a 5 px gap. Each chip therefore takes label width + 15, which the chipsWidth estimate
	 * in the banner relies on.
	 */
	private int chip(GuiGraphicsExtractor g, UiTheme theme, int x, int y, String label, int color) {
		int width = this.font.width(label) + 10;
		Paint.chamferGradient(g, x, y, x + width, y + 12,
			Paint.withAlpha(color, 62), Paint.withAlpha(color, 30), 2);
		Paint.chamferFrame(g, x, y, x + width, y + 12, Paint.withAlpha(color, 205), 2);
		g.text(this.font, label, x + 5, y + 2, color, theme.shadow);
		return x + width + 5;
	}

	/**
	 * Draws a dim label followed by a truncated, underlined value and registers a Link with a 2 px
	 * margin around the value. The Link has no entry name, so a click only switches module and
	 * tab. It returns the x just past the value so the caller can chain separators.
	 */
	private int linkText(GuiGraphicsExtractor g, UiTheme theme, int x, int y, String label, String value, String module, String tab, int maxWidth) {
		g.text(this.font, label, x, y, theme.textDim, theme.shadow);
		int labelWidth = this.font.width(label);
		int valueX = x + labelWidth;
		String clean = Paint.cut(this.font, value, maxWidth);
		g.text(this.font, clean, valueX, y, theme.text, theme.shadow);
		int valueWidth = this.font.width(clean);
		// lien rendu « cliquable » : souligné comme une ancre web
		g.fill(valueX, y + 9, valueX + valueWidth, y + 10, Paint.withAlpha(theme.accent, 170));
		links.add(new Link(valueX - 2, y - 2, valueWidth + 4, 13, module, tab, null));
		return valueX + valueWidth;
	}

	/**
	 * Each row is {title, right-aligned text, percent as an integer string, subtitle}. row[2] goes
	 * through Integer.parseInt, so callers must supply plain integer text. Rows are 28 px apart,
	 * and with an empty list emptyText is shown instead.
	 */
	private void drawColumn(GuiGraphicsExtractor g, UiTheme theme, String title, int x, int y, int width, int bottom,
		List<String[]> rows, String emptyText, int accent, String linkModule, String linkTab, int mouseX, int mouseY) {
		g.text(this.font, Component.literal(title).withStyle(ChatFormatting.BOLD), x, y, theme.textDim, theme.shadow);
		int ry = y + 14;
		if (rows.isEmpty()) {
			g.text(this.font, Paint.cut(this.font, emptyText, width), x, ry + 2, theme.textMuted, theme.shadow);
			return;
		}
		// Stops at the first row whose 26 px body would pass bottom; rows that do not fit are
		// neither drawn nor clickable.
		for (int i = 0; i < rows.size() && ry + 26 <= bottom; i++, ry += 28) {
			String[] row = rows.get(i);
			boolean last = i == rows.size() - 1;
			// Hover is only tracked for linked columns, and its rectangle (x - 4, ry - 3, width +
			// 8, 27 high) is the same one registered as a Link at the end of the loop.
			boolean hovered = linkModule != null && mouseX >= x - 4 && mouseX < x + width + 4 && mouseY >= ry - 3 && mouseY < ry + 24;
			if (hovered) {
				Paint.chamferGradient(g, x - 4, ry - 3, x + width + 4, ry + 24,
					Paint.withAlpha(theme.accent, 34), Paint.withAlpha(theme.accent, 10), 3);
				hint = "Ouvrir " + row[0];
			}
			if (!last) g.fill(x, ry + 25, x + width, ry + 26, Paint.withAlpha(theme.border, 90));
			// The title is cut 54 px short of the column width to leave room for the right-aligned
			// level text.
			g.text(this.font, Component.literal(Paint.cut(this.font, row[0], width - 54)).withStyle(ChatFormatting.BOLD),
				x, ry, theme.text, theme.shadow);
			Paint.right(g, this.font, row[1], x + width, ry, accent, theme.shadow);
			int pct = Math.max(0, Math.min(100, Integer.parseInt(row[2])));
			g.fill(x, ry + 11, x + width, ry + 15, Paint.withAlpha(theme.text, 22));
			// Bar length is proportional to the clamped percent, e.g. 37% of a 200 px column fills
			// 74 px.
			int fill = Math.round(width * (pct / 100F));
			if (fill > 0) g.fill(x, ry + 11, x + fill, ry + 15, accent);
			g.text(this.font, Paint.cut(this.font, row[3], width), x, ry + 16, theme.textMuted, theme.shadow);
			// The row title travels as the Link's entry name so a click opens that job or skill
			// directly.
			if (linkModule != null) links.add(new Link(x - 4, ry - 3, width + 8, 27, linkModule, linkTab, row[0]));
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		UiTheme theme = UiTheme.current();
		// Clearing here stops targets from the previous frame, such as players who have left, from
		// staying clickable.
		hits.clear();
		links.clear();
		Minecraft minecraft = Minecraft.getInstance();
		int width = this.width;
		int height = this.height;
		hint = "Draronor • mon profil";
		int pad = 8;
		int bannerX = pad;
		int bannerW = width - pad * 2;

		// ── bannière héros : accent d'identité, filigrane, visage agrandi ────────
		Paint.chamferGradient(g, bannerX, BANNER_Y, bannerX + bannerW, BANNER_Y + BANNER_H,
			Paint.lerp(theme.cardHover, theme.accent, 0.30F),
			Paint.lerp(theme.windowBottom, theme.accent, 0.05F), 5);
		// nappe lumineuse en dégradé horizontal
		Paint.fadeX(g, bannerX + 5, BANNER_Y + 3, bannerX + bannerW - 5, BANNER_Y + BANNER_H - 3,
			Paint.withAlpha(theme.accent, 62), 22);
		Paint.chamferFrame(g, bannerX, BANNER_Y, bannerX + bannerW, BANNER_Y + BANNER_H, Paint.withAlpha(theme.accent, 190), 5);
		// barre d'accent verticale à gauche
		g.fill(bannerX + 2, BANNER_Y + 14, bannerX + 4, BANNER_Y + BANNER_H - 14, theme.accent);

		boolean loggedIn = minecraft.player != null;
		// Without a player only the banner background is drawn. No targets are registered, so
		// every click falls through to Screen.
		if (!loggedIn) {
			g.text(this.font, "Vous n'êtes pas en jeu.", bannerX + 16, BANNER_Y + 44, theme.textMuted, theme.shadow);
			return;
		}
		int face = 74;
		// The 74 px head sits at the right of the banner with a 14 px margin, and its frame
		// extends 3 px around it.
		int faceX = bannerX + bannerW - face - 14;
		int faceY = BANNER_Y + 14;
		Paint.chamferFrame(g, faceX - 3, faceY - 3, faceX + face + 3, faceY + face + 3, Paint.withAlpha(theme.accent, 160), 3);
		Faces.head(g, minecraft.player.getSkin(), faceX, faceY, face);

		boolean mayor = role(minecraft, "isMayor", "mayor");
		boolean king = role(minecraft, "isKing", "king");
		boolean staff = role(minecraft, "isStaff", "staff");
		int chipsWidth = 0;
		if (mayor) chipsWidth += this.font.width("MAIRE") + 15;
		if (king) chipsWidth += this.font.width("ROI") + 15;
		if (staff) chipsWidth += this.font.width("STAFF") + 15;
		String name = minecraft.player.getName().getString();
		int nameX = bannerX + 16;
		// Width budget for the name before scaling: the space between nameX and the head minus 12
		// px and the chips, divided by the 1.9 scale, never below 30. With a 400 px screen and no
		// chips: faceX = 8 + 384 - 74 - 14 = 304, and (304 - 12 - 24) / 1.9 rounds to 141.
		int nameMax = Math.max(30, Math.round((faceX - 12 - nameX - chipsWidth) / 1.9F));
		String shownName = Paint.cut(this.font, name, nameMax);
		big(g, shownName, nameX, BANNER_Y + 14, 1.9F, theme.text, theme.shadow);
		// Chips start 8 px after the name's on-screen width, which is its font width times the
		// same 1.9 scale.
		int chipX = nameX + Math.round(this.font.width(shownName) * 1.9F) + 8;
		int chipY = BANNER_Y + 18;
		if (mayor) chipX = chip(g, theme, chipX, chipY, "MAIRE", theme.gold);
		if (king) chipX = chip(g, theme, chipX, chipY, "ROI", theme.gold);
		if (staff) chipX = chip(g, theme, chipX, chipY, "STAFF", theme.accent);

		// devise fabriquée : #Mineur #Bucheron …
		g.text(this.font, Paint.cut(this.font, tagline(), bannerW - face - 70),
			bannerX + 18, BANNER_Y + 36, Paint.withAlpha(theme.accent, 235), theme.shadow);

		// ville · nation · ping (liens cliquables + ping aux couleurs des paliers)
		PlayerInfo player = minecraft.getConnection() == null ? null : minecraft.getConnection().getPlayerInfo(minecraft.player.getUUID());
		// Ping falls back to 0 when there is no connection or no tab-list entry for the player.
		int ping = player == null ? 0 : player.getLatency();
		int ly = BANNER_Y + 52;
		int lx = bannerX + 18;
		int afterTown = linkText(g, theme, lx, ly, "Ville : ", townName(), "ville", "dashboard", 82);
		g.text(this.font, "·", afterTown + 6, ly, Paint.withAlpha(theme.textDim, 170), theme.shadow);
		// Each "·" separator sits 6 px after the previous item and the next item starts 18 px
		// after it.
		int afterNation = linkText(g, theme, afterTown + 18, ly, "Nation : ", nationName(), "ville", "nation", 78);
		g.text(this.font, "·", afterNation + 6, ly, Paint.withAlpha(theme.textDim, 170), theme.shadow);
		g.text(this.font, "Ping ", afterNation + 18, ly, theme.textDim, theme.shadow);
		g.text(this.font, Faces.pingLabel(ping), afterNation + 18 + this.font.width("Ping "), ly, Faces.ping(ping), theme.shadow);

		// stats agrégées des données connues + fraîcheur
		int jobCount = ProfileStore.jobs().size();
		String stats = jobCount + " métiers   ·   " + ProfileStore.totalActions() + " actions"
			+ "   ·   Prestige " + ProfileStore.totalPrestige() + freshness();
		g.text(this.font, Paint.cut(this.font, stats, bannerW - 40), bannerX + 18, BANNER_Y + 66, theme.textMuted, theme.shadow);

		// ── pastilles d'aperçu macro ─────────────────────────────────────────────
		int gap = 8;
		// Three equal cards share the banner width minus two 8 px gaps; integer division can leave
		// up to 2 px unused on the right.
		int cardW = (bannerW - gap * 2) / 3;
		int card1 = bannerX;
		int card2 = bannerX + cardW + gap;
		int card3 = bannerX + (cardW + gap) * 2;

		// 1) prochain palier
		card(g, theme, card1, CARDS_Y, cardW, CARD_H, theme.accent);
		Icons.draw(g, "trophy", card1 + 9, CARDS_Y + 8, 14);
		g.text(this.font, "PROCHAIN PALIER", card1 + 27, CARDS_Y + 11, theme.textMuted, theme.shadow);
		Next next = nextMilestone();
		if (next == null) {
			big(g, "—", card1 + 11, CARDS_Y + 26, 1.8F, theme.textMuted, theme.shadow);
			g.text(this.font, Paint.cut(this.font, "en attente du serveur…", cardW - 20), card1 + 11, CARDS_Y + 50, theme.textMuted, theme.shadow);
		} else {
			big(g, Paint.cut(this.font, next.name(), cardW - 24), card1 + 11, CARDS_Y + 26, 1.7F, theme.text, theme.shadow);
			g.text(this.font, "Nv " + next.level() + " → " + next.target() + "   ·   " + Math.round(next.progress() * 100F) + " %",
				card1 + 11, CARDS_Y + 47, theme.textDim, theme.shadow);
			g.fill(card1 + 11, CARDS_Y + 60, card1 + cardW - 11, CARDS_Y + 64, Paint.withAlpha(theme.text, 26));
			int fill = Math.round((cardW - 22) * next.progress());
			if (fill > 0) g.fill(card1 + 11, CARDS_Y + 60, card1 + 11 + fill, CARDS_Y + 64, theme.accent);
		}

		// 2) argent
		card(g, theme, card2, CARDS_Y, cardW, CARD_H, theme.gold);
		Icons.draw(g, "coin", card2 + 9, CARDS_Y + 8, 14);
		g.text(this.font, "ARGENT", card2 + 27, CARDS_Y + 11, theme.textMuted, theme.shadow);
		if (ProfileStore.hasMoney()) {
			String money = moneyText(ProfileStore.money());
			// Longer amounts such as "1 234 567" (9 characters) drop to a 1.4 scale so they stay
			// inside the card.
			big(g, money, card2 + 11, CARDS_Y + 26, money.length() > 7 ? 1.4F : 1.9F, theme.gold, theme.shadow);
			g.text(this.font, Paint.cut(this.font, ProfileStore.currency(), cardW - 20), card2 + 11, CARDS_Y + 54, Paint.withAlpha(theme.gold, 210), theme.shadow);
		} else {
			big(g, "—", card2 + 11, CARDS_Y + 26, 1.9F, theme.textMuted, theme.shadow);
			g.text(this.font, Paint.cut(this.font, "en attente du serveur…", cardW - 20), card2 + 11, CARDS_Y + 54, theme.textMuted, theme.shadow);
		}

		// 3) quêtes en cours — carrousel toutes les 4 s
		card(g, theme, card3, CARDS_Y, cardW, CARD_H, theme.good);
		Icons.draw(g, "scroll", card3 + 9, CARDS_Y + 8, 14);
		g.text(this.font, "QUÊTES", card3 + 27, CARDS_Y + 11, theme.textMuted, theme.shadow);
		List<ActiveQuests.Quest> quests = ActiveQuests.list();
		int shown = 0;
		if (!quests.isEmpty()) {
			long now = System.currentTimeMillis();
			// The first frame with quests only starts the clock. The card then advances every 4000
			// ms, and only when there is more than one quest.
			if (questShownAt == 0L) {
				questShownAt = now;
			} else if (quests.size() > 1 && now - questShownAt >= 4000L) {
				questShownAt = now;
				questIndex++;
			}
			// floorMod brings the index back in range when the list shrinks, e.g. index 2 with 2
			// quests becomes 0.
			questIndex = Math.floorMod(questIndex, quests.size());
			shown = questIndex;
		}
		// Shows a position such as "2/3" when rotating, otherwise just the count, including 0.
		String counter = quests.size() > 1 ? (shown + 1) + "/" + quests.size() : String.valueOf(quests.size());
		Paint.right(g, this.font, counter, card3 + cardW - 11, CARDS_Y + 11, theme.good, theme.shadow);
		if (quests.isEmpty()) {
			big(g, "—", card3 + 11, CARDS_Y + 28, 1.6F, theme.textMuted, theme.shadow);
			g.text(this.font, Paint.cut(this.font, "aucune quête suivie", cardW - 20), card3 + 11, CARDS_Y + 54, theme.textMuted, theme.shadow);
		} else {
			ActiveQuests.Quest quest = quests.get(shown);
			g.text(this.font, Paint.cut(this.font, quest.name, cardW - 20), card3 + 11, CARDS_Y + 30, theme.text, theme.shadow);
			// Uses the progress/max pair when max > 0, otherwise stage/stages. With total 0 the
			// bar stays empty and the text says "en cours"; for example 3 of 8 on a 100 px bar
			// fills 38 px.
			int total = quest.max > 0 ? quest.max : quest.stages;
			int advance = quest.max > 0 ? quest.progress : quest.stage;
			int barWidth = cardW - 22;
			g.fill(card3 + 11, CARDS_Y + 48, card3 + 11 + barWidth, CARDS_Y + 53, Paint.withAlpha(theme.text, 24));
			int fill = total > 0 ? Math.round(barWidth * Math.max(0F, Math.min(1F, advance / (float) total))) : 0;
			if (fill > 0) g.fill(card3 + 11, CARDS_Y + 48, card3 + 11 + fill, CARDS_Y + 53, theme.good);
			String progressText = total > 0 ? advance + " / " + total : "en cours";
			if (quest.typeName != null && !quest.typeName.isBlank()) progressText += " · " + quest.typeName;
			g.text(this.font, Paint.cut(this.font, progressText, cardW - 22), card3 + 11, CARDS_Y + 57, theme.textDim, theme.shadow);
		}

		// ── colonne gauche : métiers + compétences (colonnes à égalité) ──────────
		int mainX = pad;
		int mainY = CARDS_Y + CARD_H + 8;
		// The online panel keeps a fixed 166 px width and the job and skill panel takes the rest,
		// minus an 8 px gap.
		int rightW = 166;
		int mainW = width - pad * 2 - rightW - 8;
		int mainH = height - mainY - 6;
		Paint.chamferGradient(g, mainX, mainY, mainX + mainW, mainY + mainH,
			theme.card, Paint.lerp(theme.card, theme.windowBottom, 0.30F), 4);
		Paint.chamferFrame(g, mainX, mainY, mainX + mainW, mainY + mainH, Paint.withAlpha(theme.border, 160), 4);

		int colGap = 14;
		// Two equal columns inside 10 px margins with a 14 px gap between them.
		int colW = (mainW - 20 - colGap) / 2;
		List<String[]> jobRows = new ArrayList<>();
		for (ProfileStore.Job job : ProfileStore.jobs()) {
			// Prestige is appended only when positive, and progress, a fraction, is turned into
			// the 0–100 integer text that drawColumn parses.
			jobRows.add(new String[] { job.name, "Nv " + job.level + (job.prestige > 0 ? " ✦" + job.prestige : ""),
				String.valueOf(Math.round(job.progress * 100D)), job.actions + " actions" });
		}
		List<String[]> skillRows = new ArrayList<>();
		for (ProfileStore.Skill skill : ProfileStore.skills()) {
			skillRows.add(new String[] { skill.name, "Nv " + skill.level,
				String.valueOf(Math.round(skill.progress * 100D)),
				skill.max > 0 ? "niveau max " + skill.max : "progression" });
		}
		int top = mainY + 7;
		// Keeps 18 px at the bottom of the panel for the summary line drawn 14 px above its edge.
		int bottom = mainY + mainH - 18;
		drawColumn(g, theme, "MÉTIERS", mainX + 10, top, colW, bottom, jobRows,
			"en attente du serveur…", theme.accent, "metiers", "jobs", mouseX, mouseY);
		drawColumn(g, theme, "COMPÉTENCES", mainX + 10 + colW + colGap, top, colW, bottom, skillRows,
			"en attente du serveur…", theme.good, "competences", "skills", mouseX, mouseY);

		// pied de colonne gauche
		g.text(this.font, "Quêtes actives " + quests.size() + "   ·   Actions " + ProfileStore.totalActions()
			+ "   ·   Prestige " + ProfileStore.totalPrestige(), mainX + 10, mainY + mainH - 14, theme.textMuted, theme.shadow);

		// ── colonne droite : en ligne ────────────────────────────────────────────
		int rightX = width - pad - rightW;
		int rightY = mainY;
		int rightH = mainH;
		Paint.chamferGradient(g, rightX, rightY, rightX + rightW, rightY + rightH,
			theme.card, Paint.lerp(theme.card, theme.windowBottom, 0.30F), 4);
		Paint.chamferFrame(g, rightX, rightY, rightX + rightW, rightY + rightH, Paint.withAlpha(theme.border, 160), 4);

		List<PlayerInfo> online = new ArrayList<>();
		if (minecraft.getConnection() != null) online.addAll(minecraft.getConnection().getOnlinePlayers());
		// Sorted by profile name, ignoring case, on every frame, so the order stays stable while
		// the list changes.
		online.sort(Comparator.<PlayerInfo, String>comparing(info -> info.getProfile().name(), String.CASE_INSENSITIVE_ORDER));
		g.text(this.font, Component.literal("EN LIGNE").withStyle(ChatFormatting.BOLD), rightX + 10, rightY + 8, theme.textDim, theme.shadow);
		Paint.right(g, this.font, String.valueOf(online.size()), rightX + rightW - 10, rightY + 8, theme.accent, theme.shadow);
		g.fill(rightX + 8, rightY + 20, rightX + rightW - 8, rightY + 21, Paint.withAlpha(theme.border, 120));

		int rowY = rightY + 26;
		int rowHeight = 26;
		// Rows are 26 px starting 26 px below the panel top, and at least one row is always
		// allowed; a 200 px panel holds (200 - 32) / 26 = 6 rows.
		int maxRows = Math.max(1, (rightH - 32) / rowHeight);
		for (int index = 0; index < online.size() && index < maxRows; index++) {
			PlayerInfo row = online.get(index);
			UUID id = row.getProfile().id();
			int y = rowY + index * rowHeight;
			boolean over = mouseX >= rightX + 6 && mouseX < rightX + rightW - 6 && mouseY >= y && mouseY < y + rowHeight - 2;
			if (over) {
				Paint.chamferGradient(g, rightX + 6, y, rightX + rightW - 6, y + rowHeight - 2,
					Paint.withAlpha(theme.accent, 90), Paint.withAlpha(theme.accent, 30), 3);
				Paint.chamferFrame(g, rightX + 6, y, rightX + rightW - 6, y + rowHeight - 2, Paint.withAlpha(theme.accent, 190), 3);
				hint = "Voir le profil de " + row.getProfile().name();
			} else {
				Paint.chamferFrame(g, rightX + 6, y, rightX + rightW - 6, y + rowHeight - 2, Paint.withAlpha(theme.border, 90), 3);
			}
			Paint.chamferFrame(g, rightX + 9, y + 3, rightX + 27, y + 21, Paint.withAlpha(theme.border, 140), 2);
			Faces.head(g, row.getSkin(), rightX + 10, y + 4, 16);
			String rowName = row.getProfile().name();
			g.text(this.font, Paint.cut(this.font, rowName, 100), rightX + 32, y + 4, over ? theme.text : theme.textDim, theme.shadow);
			// ping : pastille colorée suivie du libellé
			int pingColor = Faces.ping(row.getLatency());
			g.fill(rightX + 32, y + 15, rightX + 36, y + 19, pingColor);
			g.text(this.font, Faces.pingLabel(row.getLatency()), rightX + 40, y + 13, Paint.withAlpha(pingColor, 220), theme.shadow);
			// Only drawn rows become hits; they carry the UUID used to preselect the player on
			// click.
			hits.add(new Hit(rightX + 6, y, rightW - 12, rowHeight - 2, id, rowName));
		}
		// Players beyond maxRows are summarised as "+N autres", which links to the full player
		// list.
		if (online.size() > maxRows) {
			int moreY = rightY + rightH - 14;
			boolean overMore = mouseX >= rightX + 6 && mouseX < rightX + rightW - 6 && mouseY >= moreY - 2 && mouseY < moreY + 10;
			String more = "+" + (online.size() - maxRows) + " autres";
			g.text(this.font, more, rightX + 10, moreY, overMore ? theme.text : theme.textMuted, theme.shadow);
			if (overMore) hint = "Voir tous les joueurs en ligne";
			links.add(new Link(rightX + 6, moreY - 3, rightW - 12, 14, "joueur", "joueurs", null));
		}

		// Drawn last so that any hover recorded earlier in the frame shows in the footer.
		Paint.right(g, this.font, Paint.cut(this.font, hint, width - 40), width - 10, height - 10, theme.textMuted, theme.shadow);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Links are tested before player rows, in the order they were drawn, and the first match
		// handles the click.
		for (Link link : links) {
			if (event.x() >= link.x && event.x() < link.x + link.w && event.y() >= link.y && event.y() < link.y + link.h) {
				// ouvre directement la fiche du métier ou de la compétence (pas la liste)
				if (link.job != null && !link.job.isBlank()) {
					if ("competences".equals(link.module)) {
						CompScreen.openSkill(link.job);
					} else {
						JobsScreen.openDetail(link.job);
					}
				}
				select(link.module, link.tab);
				return true;
			}
		}
		for (Hit hit : hits) {
			if (event.x() >= hit.x && event.x() < hit.x + hit.w && event.y() >= hit.y && event.y() < hit.y + hit.h) {
				// The player is preselected before switching tabs so the players screen opens on
				// that entry.
				PlayersScreen.preselect(hit.id);
				select("joueur", "joueurs");
				return true;
			}
		}
		// Clicks outside every registered area go to the default Screen handling.
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public void onClose() {
		// Le jeu n'est pas en pause : fermer ramène directement au monde,
		// sans passer par le menu Échap de Minecraft.
		if (minecraft != null) minecraft.setScreen(null);
	}

	/**
	 * Click area of one online-player row, with the player's id and name.
	 */
	private record Hit(int x, int y, int w, int h, UUID id, String name) {}

	/**
	 * Clickable rectangle with the module and tab to open. job holds an entry name only for column
	 * rows and is null for plain links.
	 */
	private record Link(int x, int y, int w, int h, String module, String tab, String job) {}

	/**
	 * The job or skill shown on the milestone card, with its current level, target level and
	 * clamped 0–1 progress.
	 */
	private record Next(String name, int level, int target, float progress) {}
}

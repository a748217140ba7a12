/*
 * Draws the menus' framed panels, gradients, chamfered shapes, discs and fitted text by filling
 * integer GUI-pixel rectangles, and computes the scale at which a menu fits the screen. The colour
 * helpers (lerp, lerpA, withAlpha) feed the gradient fills, and panel, headerBox and banner build
 * on frame and gradient. The themed shapes read their colours from Theme.current() on every call,
 * so a theme change shows on the next frame. The class holds no state of its own, and every method
 * is static.
 */
package fr.draronor.menus.widget;

import fr.draronor.menus.MenuConfig;
import fr.draronor.menus.Theme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Drawing + scaling helpers used by every screen : the dark quest-chest panel,
 * colour gradients, text fitting, and the UI scale that auto-fits a menu to the screen.
 */
public final class Ui {
	private Ui() {}

	/** Linearly interpolate between two opaque ARGB colours, returning opaque ARGB. */
	public static int lerp(int c1, int c2, float k) {
		// Input alpha is ignored. k is expected in 0..1, and each channel is truncated toward
		// zero, so red going from 0 to 255 at k = 0.5 gives 127.
		int r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
		int r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
		int r = (int) (r1 + (r2 - r1) * k);
		int g = (int) (g1 + (g2 - g1) * k);
		int b = (int) (b1 + (b2 - b1) * k);
		// The result is always opaque, whatever alphas c1 and c2 carry.
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	/** Vertical colour gradient over a rectangle (top colour -> bottom colour). */
	public static void gradient(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int top, int bottom) {
		// The height is clamped to 1 to avoid division by zero. Because k is (y - y1) / h, the
		// last row stops one step short of the bottom colour: with h = 4, k is 0, 0.25, 0.5 and
		// 0.75.
		int h = Math.max(1, y2 - y1);
		for (int y = y1; y < y2; y++) {
			float k = (y - y1) / (float) h;
			g.fill(x1, y, x2, y + 1, lerp(top, bottom, k));
		}
	}

	/** Draw a 1-px frame (no fill). */
	public static void frame(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int c) {
		// Each side stops one pixel short of the corners, so the four corner pixels are never
		// painted and the frame looks slightly rounded.
		g.fill(x1 + 1, y1, x2 - 1, y1 + 1, c);
		g.fill(x1 + 1, y2 - 1, x2 - 1, y2, c);
		g.fill(x1, y1 + 1, x1 + 1, y2 - 1, c);
		g.fill(x2 - 1, y1 + 1, x2, y2 - 1, c);
	}

	/** Lerp between two ARGB values (all channels, alpha included). */
	public static int lerpA(int c1, int c2, float k) {
		// The unsigned shift keeps alpha values of 0x80 and above positive. The RGB channels come
		// from lerp, whose forced 0xFF alpha is masked off below.
		int a1 = (c1 >>> 24) & 0xFF, a2 = (c2 >>> 24) & 0xFF;
		int a = (int) (a1 + (a2 - a1) * k);
		return (a << 24) | (lerp(c1, c2, k) & 0xFFFFFF);
	}

	/** Return colour {@code c} with its alpha channel replaced by {@code a}. */
	public static int withAlpha(int c, int a) {
		// a is not masked, so it should be in 0..255.
		return (a << 24) | (c & 0xFFFFFF);
	}

	/** Vertical gradient (c1 top -> c2 bottom) with cut corners: rows within
	 *  {@code chamfer} px of the top or bottom edge are inset. */
	public static void chamferGradient(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2,
			int c1, int c2, int chamfer) {
		int h = y2 - y1;
		for (int y = y1; y < y2; y++) {
			// fromEdge is the row's distance to the nearer horizontal edge. With chamfer 3, the
			// rows from the top are inset by 3, 2, 1 and then 0. Dividing by h - 1 makes the last
			// row exactly c2: with h = 5, k is 0, 0.25, 0.5, 0.75 and 1.
			int fromEdge = Math.min(y - y1, (y2 - 1) - y);
			int inset = Math.max(0, chamfer - fromEdge);
			g.fill(x1 + inset, y, x2 - inset, y + 1, lerpA(c1, c2, (y - y1) / (float) Math.max(1, h - 1)));
		}
	}

	/** 1-px frame with four cut corners — mirrors {@link #chamferGradient}'s cut so the edge
	 *  line follows the shape's chamfered outline. */
	public static void chamferFrame(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int c, int chamfer) {
		// Each straight edge is shortened by chamfer at both ends, matching the inset the fill
		// uses on its first and last rows.
		g.fill(x1 + chamfer, y1, x2 - chamfer, y1 + 1, c);          // top
		g.fill(x1 + chamfer, y2 - 1, x2 - chamfer, y2, c);          // bottom
		g.fill(x1, y1 + chamfer, x1 + 1, y2 - chamfer, c);          // left
		g.fill(x2 - 1, y1 + chamfer, x2, y2 - chamfer, c);          // right
		// the four cuts (1-px diagonal steps, same slope as the fill's cut)
		for (int k = 1; k < chamfer; k++) {
			// Row k of the fill is inset by chamfer - k, so this puts one pixel at that row's
			// outermost fill column. With chamfer 0 or 1 the loop does not run.
			int xl = x1 + (chamfer - k), xr = x2 - (chamfer - k);
			g.fill(xl, y1 + k, xl + 1, y1 + k + 1, c);             // top-left
			g.fill(xr - 1, y1 + k, xr, y1 + k + 1, c);             // top-right
			g.fill(xl, (y2 - 1) - k, xl + 1, (y2 - 1) - k + 1, c); // bottom-left
			g.fill(xr - 1, (y2 - 1) - k, xr, (y2 - 1) - k + 1, c); // bottom-right
		}
	}

	/** Filled disc drawn as one horizontal span per GUI row. */
	public static void disc(GuiGraphicsExtractor g, int cx, int cy, int r, int c) {
		for (int dy = -r; dy <= r; dy++) {
			// dx is the rounded half-width of row dy, and each span covers 2·dx + 1 pixels. For r
			// = 2 the half-widths are 0, 2, 2, 2, 0 (sqrt 3 ≈ 1.73 rounds to 2), and r = 0 gives a
			// single pixel.
			int dx = (int) Math.round(Math.sqrt((double) r * r - (double) dy * dy));
			g.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, c);
		}
	}

	/** Draw text centred on {@code x}, scaled down if it would overflow {@code maxW}. */
	public static void fitText(GuiGraphicsExtractor g, Font f, String text, int x, int baselineY,
			int maxW, float desiredScale, int color, boolean shadow) {
		float w = f.width(text);
		// Text is only shrunk, never enlarged past desiredScale: width 120 with maxW 60 and
		// desiredScale 1.0 gives 0.5. Empty text skips the division by zero.
		float scale = w == 0 ? desiredScale : Math.min(desiredScale, maxW / w);
		// The push/pop pair restores the pose, so the translate and scale do not affect later
		// drawing.
		g.pose().pushMatrix();
		// Translate to the left edge of the centred, scaled text, then draw at local (0,0) after scaling.
		g.pose().translate(x - w * scale / 2.0F, baselineY);
		// Scaling after the translate keeps the text's left edge at the translated point, and only
		// the glyph size changes.
		g.pose().scale(scale, scale);
		g.text(f, text, 0, 0, color, shadow);
		g.pose().popMatrix();
	}

	/**
	 * Draws the shared dark chest plate with rivets (colours from {@link Theme}).
	 * Coordinates are the frame's bounds in GUI pixels.
	 */
	public static void panel(GuiGraphicsExtractor g, int w, int h) {
		Theme t = Theme.current();
		// Outer frame.
		frame(g, 0, 0, w, h, t.frameOuter);
		// Top edge: fades from the outer frame colour to the top-end colour over the right half.
		for (int x = w / 2; x < w - 1; x++) {
			// k runs from about 0 at the middle to just under 1 near the right end. The loop stops
			// at w - 2, so the unpainted corner left by frame is kept.
			float k = (x - w / 2.0F) / (w / 2.0F);
			g.fill(x, 0, x + 1, 1, lerp(t.frameOuter, t.frameTopEnd, k));
		}
		// Interior frames: 2 dark 1px frames.
		frame(g, 1, 1, w - 1, h - 1, t.frameDark1);
		frame(g, 2, 2, w - 2, h - 2, t.frameDark2);
		// Interior background: a gradient rather than a uniform fill (top colour -> bottom colour).
		gradient(g, 3, 3, w - 3, h - 3, t.bgTop, t.bgBottom);
		// 4 rivets (3px square + a 1px highlight in the top-left corner).
		int[][] rivets = {{6, 6}, {w - 9, 6}, {6, h - 9}, {w - 9, h - 9}};
		for (int[] r : rivets) {
			g.fill(r[0], r[1], r[0] + 3, r[1] + 3, t.rivet);
			// Drawn after the square so it overwrites the square's top-left pixel.
			g.fill(r[0], r[1], r[0] + 1, r[1] + 1, t.rivetHi);
		}
	}

	/** Header-icon plate : a 34px square with a 1px outer border. */
	public static void headerBox(GuiGraphicsExtractor g, int x, int y) {
		Theme t = Theme.current();
		g.fill(x, y, x + 34, y + 34, t.headerBoxOuter);
		// The inner fill is inset by one pixel on every side, leaving the outer colour as the
		// border.
		g.fill(x + 1, y + 1, x + 33, y + 33, t.headerBoxInner);
	}

	/** A solid interior banner - vertical gradient with a 1px border. */
	public static void banner(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2) {
		Theme t = Theme.current();
		// The gradient is drawn first so the border is painted over its edge rows.
		gradient(g, x1, y1, x2, y2, t.bannerTop, t.bannerBottom);
		frame(g, x1, y1, x2, y2, t.bannerBorder);
	}

	/** Scale of the main menu, auto-fitted to the screen (see {@link #scaleFor(String, int, int, int, int)}). */
	public static float scaleFor(int screenW, int screenH, int menuW, int menuH) {
		// Uses the "main" key. Example for a 400x300 screen and a 200x150 menu: fitScale =
		// min(392/200, 276/150) = 1.84, and the auto-fit factor floor(7.36)/4 = 1.75 is clamped to
		// 1.5. With a user scale of 1.0 that gives round(30)/20 = 1.5, which is capped at
		// floor(36.8)/20 = 1.8, so the result is 1.5.
		return scaleFor("main", screenW, screenH, menuW, menuH);
	}

	/** Per-menu scale ({@link MenuConfig#uiScale}) on top of the auto-fit factor. */
	public static float scaleFor(String menu, int screenW, int screenH, int menuW, int menuH) {
		// Largest scale that fits, leaving a margin around the menu.
		float fitScale = Math.min((screenW - 8.0F) / menuW, (screenH - 24.0F) / menuH);
		// Auto-fit snapped down to quarters and clamped to 0.5..1.5.
		float uiFactor = Math.max(0.5F, Math.min(1.5F, (float) Math.floor(fitScale * 4.0F) / 4.0F));
		// User scale applied, snapped to 5% steps, never beyond what fits, and never below 0.3.
		return Math.max(0.3F, Math.min(Math.round(uiFactor * MenuConfig.uiScale(menu) * 20.0F) / 20.0F,
				(float) Math.floor(fitScale * 20.0F) / 20.0F));
	}
}

/*
 * Copies the global theme and style from UnifiedConfig into the settings of each merged module.
 * Both values are read once and then translated into the constants or strings each module expects.
 * The Towny and menu calls run unguarded; each other module has its own try, so a RuntimeException
 * in one does not stop the others. It must run again after every change, which toggleTheme does.
 */
package fr.draronor.unified;

/** Applique le theme + le style global Unifie a tous les modules. */
public final class ThemeBridge {
    private ThemeBridge() {}

    public static void apply() {
        boolean light = UnifiedConfig.theme() == UnifiedConfig.THEME_LIGHT;
        int style = UnifiedConfig.style();
        boolean verre = style == UnifiedConfig.STYLE_VERRE;
        boolean classique = style == UnifiedConfig.STYLE_CLASSIC;

        // Draronor Towny : theme clair / sombre ; un choix Towny `GOLD` deja fait est conserve.
        if (fr.draronor.towny.TownyTheme.mode() != fr.draronor.towny.TownyTheme.GOLD) {
            fr.draronor.towny.TownyTheme.setMode(light ? fr.draronor.towny.TownyTheme.LIGHT : fr.draronor.towny.TownyTheme.DARK);
        }

        // Style Towny : Classique -> 0, Verre -> 2, sinon 1.
        fr.draronor.towny.TownyStyle.set(classique ? fr.draronor.towny.TownyStyle.CLASSIC : (verre ? fr.draronor.towny.TownyStyle.VERRE : fr.draronor.towny.TownyStyle.HUB));

        // Draronor Menus : theme + style des menus.
        fr.draronor.menus.MenuConfig.setTheme(light ? "light" : "dark");
        // Hub, and any style that is neither Classic nor Glass, maps to "hub".
        fr.draronor.menus.MenuConfig.setMenuStyle(classique ? "classic" : (verre ? "glass" : "hub"));

        // Draronor Metiers : theme + skin.
        try {
            fr.draronor.jobs.ui.UiSettings.setTheme(light ? fr.draronor.jobs.ui.Theme.Id.LIGHT : fr.draronor.jobs.ui.Theme.Id.DARK);
            fr.draronor.jobs.ui.UiSettings.setStyle(classique ? fr.draronor.jobs.ui.Skin.Style.CLASSIC : (verre ? fr.draronor.jobs.ui.Skin.Style.GLASS : fr.draronor.jobs.ui.Skin.Style.HUB));
        } catch (RuntimeException ignored) { }

        // Draronor Quetes.
        try {
            fr.draronor.quests.ui.UiSettings.setTheme(light ? fr.draronor.quests.ui.Theme.Id.LIGHT : fr.draronor.quests.ui.Theme.Id.DARK);
            fr.draronor.quests.ui.UiSettings.setStyle(classique ? fr.draronor.quests.ui.Skin.Style.CLASSIC : (verre ? fr.draronor.quests.ui.Skin.Style.GLASS : fr.draronor.quests.ui.Skin.Style.HUB));
        } catch (RuntimeException ignored) { }

        // Draronor Competences : pas de theme clair ; le style Verre donne le theme "verre", sinon "hub".
        try {
            // The Competences module has no light/dark setting; only the Glass style changes
            // anything there.
            fr.elvilia.menu.MenuConfig.setTheme(verre ? "verre" : "hub");
            fr.elvilia.menu.ui.Theme.apply(verre);
        } catch (RuntimeException ignored) { }
    }
}

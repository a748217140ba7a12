/*
 * Routes "gui" JSON signals from the server to the container skin screens. onMessage() either
 * updates the kind of an open ContainerSkinScreen of the same size, replaces a generic container
 * screen of that size with a skin screen, or stores the signal as the single pending hint.
 * consume() hands that hint to the next menu of the same size if it is at most two seconds old. A
 * "pre" signal is always only stored, since the matching screen opens after it.
 */
package fr.draronor.menus.skin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.draronor.menus.DraronorMenusClient;
import fr.draronor.menus.MenuConfig;
import fr.draronor.menus.MenuDefs;
import fr.draronor.menus.screen.ContainerSkinScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Aiguillage du signal « gui » recu du serveur (message JSON avec {@code type == "gui"}).
 * Selon l'ecran ouvert, le {@code kind} est applique a l'ecran skin deja present, l'ecran
 * generique est remplace par un {@link ContainerSkinScreen}, ou le signal est memorise pour
 * la prochaine ouverture.
 */
public final class SkinHints {
    /** Duree de validite d'une recommandation : au-dela, on l'oublie. */
    private static final long VALIDITY_MS = 2_000;

    /**
     * at is a wall-clock timestamp in milliseconds, compared against VALIDITY_MS.
     */
    private record Hint(String kind, int size, long at) {}

    /**
     * Only one hint is kept; each new stored signal replaces the previous one.
     */
    private static Hint pending;

    private SkinHints() {}

    /** Taille du « haut » de ce coffre = slots sans l'inventaire joueur (36). */
    public static int sizeOf(AbstractContainerMenu menu) {
        // A 27-slot chest menu has 63 slots including the 36 player slots, giving 27.
        return menu.slots.size() - 36;
    }

    /** Recoit le signal du serveur : le memorise, ou reechange l'ecran s'il est generique. */
    public static void onMessage(String json, Minecraft minecraft) {
        // With skins disabled, signals are ignored and any pending hint is left as it is.
        if (!MenuConfig.skinEnabled()) return;
        try {
            JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
            if (!msg.has("type") || !"gui".equals(msg.get("type").getAsString())) return;
            // A missing kind or size throws and ends in the catch below.
            String kind = msg.get("kind").getAsString();
            int size = msg.get("size").getAsInt();
            // « pre » est emis avant l'ouverture : on le memorise seulement, l'ouverture suivra.
            if (msg.has("when") && "pre".equals(msg.get("when").getAsString())) {
                pending = new Hint(kind, size, System.currentTimeMillis());
                return;
            }
            Screen screen = minecraft.screen;
            if (screen instanceof ContainerSkinScreen skin) {
                // Ecran skin deja ouvert pour ce conteneur : on rafraichit juste le kind.
                if (skin.containerSize() == size) {
                    skin.setKind(kind);
                    return;
                }
            } else if (screen instanceof AbstractContainerScreen<?> native_ && sizeOf(native_.getMenu()) == size
                    && MenuDefs.find(native_.getTitle().getString()) == null) {
                // GUI generique (coffre, four...) : remplace l'ecran par un ecran skin.
                // Un menu Draronor reconnu garde son propre ecran.
                pending = null; // consomme par la construction
                minecraft.setScreen(new ContainerSkinScreen(native_.getMenu(), kind, native_.getTitle()));
                return;
            }
            // Reached when no open screen took the signal: a skin screen of another size, a
            // recognised Draronor menu, or a non-container screen.
            pending = new Hint(kind, size, System.currentTimeMillis());
        } catch (RuntimeException e) {
            // Message illisible : on l'ignore, sans planter le client.
            DraronorMenusClient.LOGGER.warn("Signal de menu illisible : {}", json, e);
        }
    }

    /**
     * Renvoie le {@code kind} memorise par {@link #onMessage} s'il est encore frais et concerne
     * un menu de meme taille, puis l'oublie. {@code null} = pas de recommandation.
     */
    public static String consume(AbstractContainerMenu menu) {
        Hint hint = pending;
        if (hint == null) return null;
        // A hint older than 2000 ms is dropped even if the size matches.
        if (System.currentTimeMillis() - hint.at() > VALIDITY_MS) {
            pending = null;
            return null;
        }
        // A size mismatch keeps the hint, so a matching menu opened within the window can still
        // use it.
        if (sizeOf(menu) != hint.size()) return null;
        pending = null;
        return hint.kind();
    }
}

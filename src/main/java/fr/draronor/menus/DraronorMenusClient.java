/*
 * Client entry point. It loads the configuration before anything reads it and drives
 * DelayedActions from the end of every client tick. It also registers the server-to-client hint
 * payload, and its receiver forwards each message's JSON text and the client instance to
 * SkinHints.onMessage.
 */
package fr.draronor.menus;

import fr.draronor.menus.net.MenuHintPayload;
import fr.draronor.menus.skin.SkinHints;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Point d'entrée client de Draronor Menus : charge la configuration, fait
 * avancer les actions différées à chaque tick et reçoit les indications de
 * menu envoyées par le serveur.
 */
public final class DraronorMenusClient implements ClientModInitializer {

    /**
     * Also names the logger that every class here shares through LOGGER.
     */
    public static final String MOD_ID = "draronor_menus";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        MenuConfig.load();

        ClientTickEvents.END_CLIENT_TICK.register(mc -> DelayedActions.tick());

        // Canal serveur→client : les indications reçues sont transmises à SkinHints.
        PayloadTypeRegistry.clientboundPlay().register(MenuHintPayload.TYPE, MenuHintPayload.CODEC);
        // The payload type is registered with its codec first, so that incoming packets of this
        // type can be decoded for the receiver.
        ClientPlayNetworking.registerGlobalReceiver(MenuHintPayload.TYPE,
                (payload, context) -> SkinHints.onMessage(payload.json(), context.client()));
    }

}

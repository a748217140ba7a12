/*
 * Client entry point whose start-up does nothing; it only supplies the mod id and the shared
 * logger the menu screen uses for errors.
 */
package fr.draronor.menu;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entrée client du mod Draronor Menu Fabric.
 */
public final class DraronorMenuClient implements ClientModInitializer {

    public static final String MOD_ID = "draronor_menu";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
    }
}

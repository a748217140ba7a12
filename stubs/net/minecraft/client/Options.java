/* Stand-in for Minecraft's Options: the key bindings, kept in options.txt in the game folder. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Options {
    private static final Logger LOGGER = LoggerFactory.getLogger(Options.class);

    public boolean hideGui;
    private final File optionsFile;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
    }

    /** Reads the saved bindings ("key_NAME:key.keyboard.x" lines) into the mappings made so far. */
    public void load() {
        if (!optionsFile.exists()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.lastIndexOf(':');
                if (!line.startsWith("key_") || colon < 0) continue;
                for (KeyMapping mapping : KeyMapping.ALL) {
                    if (line.substring(4, colon).equals(mapping.getName())) mapping.setKey(InputConstants.getKey(line.substring(colon + 1)));
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load options", e);
        }
    }

    /**
     * This stub writes only the key bindings and replaces the whole file, while the game's save
     * also writes every other setting.
     */
    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : KeyMapping.ALL) lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        try {
            Files.createDirectories(optionsFile.getAbsoluteFile().getParentFile().toPath());
            Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Failed to save options", e);
        }
    }
}

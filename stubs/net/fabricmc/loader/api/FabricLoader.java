/*
 * Stand-in for Fabric Loader's FabricLoader: the game folder (the game's own), its config folder,
 * and the mods on the class path (each fabric.mod.json) plus the game itself as "minecraft".
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return Minecraft.getInstance().gameDirectory.toPath(); }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Only "minecraft" and ids written in a fabric.mod.json on the class path are found here,
     * while the loader also knows built-in ids such as "java" and "fabricloader", which give empty
     * in this stub.
     */
    public Optional<ModContainer> getModContainer(String id) {
        if (id.equals("minecraft")) return Optional.of(container(SharedConstants.VERSION_STRING));
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    JsonObject mod = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    if (id.equals(mod.get("id").getAsString())) return Optional.of(container(mod.get("version").getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Optional.empty();
    }

    private static ModContainer container(String version) {
        Version v = () -> version;
        ModMetadata metadata = () -> v;
        return () -> metadata;
    }
}

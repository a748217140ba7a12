/*
 * Stand-in for the game's start and for Fabric Loader. It starts the real Mixin with the services of
 * this package, reads fabric.mod.json from the class path (its mixin configs, its "client"
 * entrypoints), and loads the game through a child-first class loader that passes every class
 * through the Mixin transformer. Host, loaded that way, calls the entrypoints and then plays the
 * host commands: java net.minecraft.client.main.Main [--gameDir DIR] [SCRIPT] (else stdin).
 */
package net.minecraft.client.main;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Throwable {
        Path gameDir = Path.of("run");
        String script = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[++i]);
            else script = args[i];
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        List<String> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
            JsonObject points = mod.getAsJsonObject("entrypoints");
            if (points != null && points.has("client")) points.getAsJsonArray("client").forEach(e -> entrypoints.add(e.getAsString()));
        }
        // Mixin selects the configs as the phase moves on; without it no mixin is applied. gotoPhase is not public.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        HostClassLoader loader = new HostClassLoader(Main.class.getClassLoader(), HostMixinService.transformerFactory.createTransformer());
        HostMixinService.loader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("net.minecraft.client.main.Host", true, loader)
                .getMethod("run", Path.class, String.class, List.class).invoke(null, gameDir, script, entrypoints);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}

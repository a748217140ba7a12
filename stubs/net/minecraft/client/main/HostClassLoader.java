/*
 * Stand-in for Fabric Loader's class loader. Child-first: every class of the game and of the mod is
 * read from the class path and passed through the real Mixin transformer before it is defined, so
 * the mixins are applied as the game loads the classes. The JDK, Mixin, ASM, the libraries and the
 * start's own classes come from the parent loader.
 */
package net.minecraft.client.main;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class HostClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "org.slf4j.", "com.google.gson.", "org.joml.", "org.lwjgl.",
    };

    static { registerAsParallelCapable(); }

    private final IMixinTransformer transformer;

    HostClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("host", parent);
        this.transformer = transformer;
    }

    /** The start's own classes (Main, the Mixin services, this loader) are shared with Mixin; Host runs inside. */
    private static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return true;
        }
        return name.startsWith("net.minecraft.client.main.") && !name.equals("net.minecraft.client.main.Host")
            && !name.startsWith("net.minecraft.client.main.Host$");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (parentFirst(name)) return getParent().loadClass(name);
                byte[] bytes = readClass(name);
                if (bytes == null) return getParent().loadClass(name);
                bytes = transformer.transformClassBytes(name, name, bytes);
                int dot = name.lastIndexOf('.');
                if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
                    definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /** The class file as it is on the class path, untransformed; null when there is none. */
    static byte[] readClass(String name) throws ClassNotFoundException {
        try (InputStream in = HostClassLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}

/*
 * Stand-in for Minecraft's DefaultedRegistry. It holds the entries asked for so far and makes an
 * entry for any id it is asked the value of; the whole minecraft namespace counts as known.
 */
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public class DefaultedRegistry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();
    private final Identifier defaultKey;
    private final Function<Identifier, T> factory;

    public DefaultedRegistry(Identifier defaultKey, Function<Identifier, T> factory) {
        this.defaultKey = defaultKey;
        this.factory = factory;
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id) || "minecraft".equals(id.getNamespace());
    }

    public T getValue(Identifier id) {
        return byId.computeIfAbsent(id, key -> {
            T value = factory.apply(key);
            byValue.put(value, key);
            return value;
        });
    }

    public Identifier getKey(T value) {
        return byValue.getOrDefault(value, defaultKey);
    }
}

/* Stand-in for Minecraft's InputConstants: GLFW key codes and their saved names ("key.keyboard.o"). */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) NAMES.put((int) Character.toUpperCase(c), String.valueOf(c));
        for (char c = '0'; c <= '9'; c++) NAMES.put((int) c, String.valueOf(c));
        String[][] named = {{"32", "space"}, {"256", "escape"}, {"257", "enter"}, {"258", "tab"}, {"259", "backspace"},
                {"261", "delete"}, {"262", "right"}, {"263", "left"}, {"264", "down"}, {"265", "up"},
                {"340", "left.shift"}, {"341", "left.control"}, {"342", "left.alt"}};
        for (String[] n : named) NAMES.put(Integer.parseInt(n[0]), n[1]);
        for (int f = 1; f <= 12; f++) NAMES.put(289 + f, "f" + f);
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    /** The key a saved name stands for ("key.keyboard.o"), UNKNOWN if none. */
    public static Key getKey(String name) {
        for (Map.Entry<Integer, String> e : NAMES.entrySet()) {
            if (name.equals("key.keyboard." + e.getValue())) return Type.KEYSYM.getOrCreate(e.getKey());
        }
        return UNKNOWN;
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int keyCode) {
            return new Key(this, keyCode);
        }
    }

    public record Key(Type type, int value) {
        public int getValue() { return value; }

        public String getName() { return "key.keyboard." + NAMES.getOrDefault(value, "unknown"); }
    }
}

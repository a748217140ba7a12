/* Stand-in for Minecraft's InputConstants: GLFW key codes and their saved names ("key.keyboard.o"). */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    /**
     * Only letters, digits, F1 to F12 and a few other keys are named here, while the game names
     * every keyboard key, so any other code saves as key.keyboard.unknown in this stub.
     */
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) NAMES.put((int) Character.toUpperCase(c), String.valueOf(c));
        for (char c = '0'; c <= '9'; c++) NAMES.put((int) c, String.valueOf(c));
        NAMES.put(GLFW.GLFW_KEY_SPACE, "space");
        NAMES.put(GLFW.GLFW_KEY_ESCAPE, "escape");
        NAMES.put(GLFW.GLFW_KEY_ENTER, "enter");
        NAMES.put(GLFW.GLFW_KEY_TAB, "tab");
        NAMES.put(GLFW.GLFW_KEY_BACKSPACE, "backspace");
        NAMES.put(GLFW.GLFW_KEY_DELETE, "delete");
        NAMES.put(GLFW.GLFW_KEY_RIGHT, "right");
        NAMES.put(GLFW.GLFW_KEY_LEFT, "left");
        NAMES.put(GLFW.GLFW_KEY_DOWN, "down");
        NAMES.put(GLFW.GLFW_KEY_UP, "up");
        NAMES.put(GLFW.GLFW_KEY_LEFT_SHIFT, "left.shift");
        NAMES.put(GLFW.GLFW_KEY_LEFT_CONTROL, "left.control");
        NAMES.put(GLFW.GLFW_KEY_LEFT_ALT, "left.alt");
        for (int f = 1; f <= 12; f++) NAMES.put(GLFW.GLFW_KEY_F1 - 1 + f, "f" + f);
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

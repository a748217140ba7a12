/* Stand-in for Minecraft's SimpleSoundInstance. */
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier location;

    private SimpleSoundInstance(Identifier location) {
        this.location = location;
    }

    /** A sound of the interface, with no place in the world; the pitch is not kept. */
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value().location());
    }

    @Override public Identifier getIdentifier() { return location; }
}

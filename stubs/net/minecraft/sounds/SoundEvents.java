/* Stand-in for Minecraft's SoundEvents (the sounds the mod plays). */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = register("ui.button.click");
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = register("block.note_block.chime");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = register("block.note_block.bass");

    private SoundEvents() {}

    private static Holder<SoundEvent> register(String name) {
        // This is a direct holder, not registered; Minecraft's are registry references.
        return Holder.direct(new SoundEvent(Identifier.withDefaultNamespace(name)));
    }
}

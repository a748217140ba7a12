/* Stand-in for Minecraft's RenderPipeline (names a GPU pipeline; nothing is rendered here). */
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location) {
}

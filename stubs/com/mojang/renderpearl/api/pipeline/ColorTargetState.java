// Stand-in for the renderer's colour target state: blending, format and write mask.
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

public record ColorTargetState(Optional<Object> blend, String format, int writeMask) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(Optional.empty(), "rgba8", 15);
}

// Stand-in for Mojang's DefaultVertexFormat: the vertex layouts this mod builds.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", 16);

    private DefaultVertexFormat() {}
}

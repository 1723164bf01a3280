// Stand-in for Blaze3D's com.mojang.blaze3d.vertex.VertexConsumer: receives coloured vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    // host internal: one vertex, position already transformed
    void vertex(float x, float y, float z, float r, float g, float b, float a);
}

// Stand-in for Blaze3D's com.mojang.blaze3d.vertex.PoseStack: a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    /** pushPose */
    public void m_85836_() { stack.push(new Matrix4f(stack.peek())); }
    /** popPose: popping the base pose is an error, as unbalanced pushes are in vanilla */
    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("PoseStack underflow");
        stack.pop();
    }
    /** mulPose */
    public void m_252781_(Quaternionf q) { stack.peek().rotate(q); }

    // host internal
    public Matrix4f pose() { return stack.peek(); }
}

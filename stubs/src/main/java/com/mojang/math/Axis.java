// Stand-in for Minecraft 1.20.1's com.mojang.math.Axis: rotation about a unit axis.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** YP: +Y axis */
    Axis f_252436_ = rad -> new Quaternionf().rotationY(rad);

    Quaternionf rotation(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}

package com.obvenix.myuniverse;

import com.badlogic.gdx.math.Vector3;

public class VectorUtils
{
    /** Distance between the points a and b. */
    public static float Distance(Vector3 a, Vector3 b)
    {
        return a.dst(b);
    }
}

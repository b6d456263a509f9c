/*
 * A ModelInstance that also carries the shader used to draw it, and the random offset and base
 * scale that MyUniverse reads each frame when it animates bubbles.
 */
package com.obvenix.myuniverse;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.math.Vector2;

public class ModelInstanceExt extends ModelInstance
{
    public Shader shader;

    public float RandomFloatX = 0;
    public float RandomFloatY = 0;

    public Vector2 NewPosition;

    public float Scale = 1f;

    public ModelInstanceExt(Model m)
    {
        super(m);
    }
}

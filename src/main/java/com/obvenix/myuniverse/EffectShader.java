/*
 * A libGDX Shader for the plane model. It feeds four colors, a gradient type, the viewport
 * resolution and a rising-and-falling time value to the effect GLSL pair, and blends the result
 * additively without writing depth. SetColors loads the colors and gradient settings from the
 * "prefs" preferences. It must run before the first render, because render reads c1 to c4
 * directly. SetResolution keeps the resolution uniform in step with the screen size, and time
 * moves between 0 and gradientFreq at a rate scaled by gradientSpeed.
 */
package com.obvenix.myuniverse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class EffectShader implements Shader
{
    Camera camera;
    RenderContext context;

    ShaderProgram program;

    int u_projViewTrans;
    int u_projTrans;
    int u_viewTrans;
    int u_worldTrans;
    int u_time;
    int u_resolution;
    int u_Color1;
    int u_Color2;
    int u_Color3;
    int u_Color4;
    int u_GradientType;

    /**
     * Assigned only by SetColors and null until then.
     */
    Color c1;
    Color c2;
    Color c3;
    Color c4;

    /**
     * time moves by inc * gradientSpeed per second and bounces at 0 and gradientFreq; gradientType
     * goes to the GLSL as an integer.
     */
    float time = 0.0f;

    float width = 1f;
    float height = 1f;

    float inc = 0.05f;
    float gradientSpeed = 1f;
    float gradientFreq = 3.0f;
    int gradientType = 1;

    /**
     * Starting resolution only; MyUniverse passes 640x480, and resize then replaces it with the
     * real size.
     */
    public EffectShader(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public void SetResolution(float w, float h)
    {
        width = w;
        height = h;
    }

    @Override
    public void init()
    {
        String vert = Gdx.files.internal("Shaders/effect.vertex.glsl").readString();
        String frag = Gdx.files.internal("Shaders/effect.fragment.glsl").readString();
        program = new ShaderProgram(vert, frag);
        ShaderProgram.pedantic = false;
        if (!program.isCompiled())
        {
            throw new GdxRuntimeException(program.getLog());
        }
        // Names must match the effect GLSL, including time, resolution, color_1 to color_4 and
        // gradientType.
        u_projViewTrans = program.getUniformLocation("u_projViewTrans");
        u_projTrans = program.getUniformLocation("u_projTrans");
        u_viewTrans = program.getUniformLocation("u_viewTrans");
        u_worldTrans = program.getUniformLocation("u_worldTrans");
        u_time = program.getUniformLocation("time");
        u_resolution = program.getUniformLocation("resolution");
        u_Color1 = program.getUniformLocation("color_1");
        u_Color2 = program.getUniformLocation("color_2");
        u_Color3 = program.getUniformLocation("color_3");
        u_Color4 = program.getUniformLocation("color_4");
        u_GradientType = program.getUniformLocation("gradientType");
    }

    @Override
    public void begin(Camera camera, RenderContext context)
    {
        this.camera = camera;
        this.context = context;
        program.begin();
        // Depth is tested but never written, and colors add with ONE, ONE, so the plane hides
        // nothing drawn after it.
        context.setDepthTest(GL20.GL_LEQUAL);
        context.setDepthMask(false);
        context.setBlending(true, GL20.GL_ONE, GL20.GL_ONE);
        program.setUniformMatrix(u_projViewTrans, camera.combined);
    }

    @Override
    public void render(Renderable renderable)
    {
        program.setUniformMatrix(u_projViewTrans, camera.combined);
        program.setUniformMatrix(u_worldTrans, renderable.worldTransform);
        program.setUniformMatrix(u_projTrans, camera.projection);
        program.setUniformMatrix(u_viewTrans, camera.view);
        // Each color is uploaded as an RGBA vec4 from a new array on every call.
        program.setUniform4fv(u_Color1, new float[]{c1.r, c1.g, c1.b, c1.a}, 0, 4);
        program.setUniform4fv(u_Color2, new float[]{c2.r, c2.g, c2.b, c2.a}, 0, 4);
        program.setUniform4fv(u_Color3, new float[]{c3.r, c3.g, c3.b, c3.a}, 0, 4);
        program.setUniform4fv(u_Color4, new float[]{c4.r, c4.g, c4.b, c4.a}, 0, 4);
        program.setUniformi(u_GradientType, gradientType);
        program.setUniformf(u_time, time);
        // Width and height in pixels once resize has run.
        program.setUniform2fv(u_resolution, new float[]{width, height}, 0, 2);
        renderable.meshPart.render(program);
        // With inc 0.05 and gradientSpeed 1, time grows 0.05 per second, so climbing from 0 to a
        // gradientFreq of 3 takes about 60 seconds before it turns back.
        time += inc * gradientSpeed * Gdx.graphics.getDeltaTime();
        if (time > gradientFreq)
        {
            time = gradientFreq;
            inc *= -1f;
        }
        if (time < 0f)
        {
            time = 0;
            inc *= -1f;
        }
    }

    public void SetColors()
    {
        // Colors are stored as ints; the defaults apply when a key is absent.
        int color1 = Gdx.app.getPreferences("prefs").getInteger("color_1", 869722);
        int color2 = Gdx.app.getPreferences("prefs").getInteger("color_2", 14283249);
        int color3 = Gdx.app.getPreferences("prefs").getInteger("color_3", 869722);
        int color4 = Gdx.app.getPreferences("prefs").getInteger("color_4", 15451886);
        // The mask keeps the low 24 bits as six hex digits, so any alpha byte is dropped and
        // Color.valueOf gives an opaque color; for example 0xFF102030 becomes "#102030".
        c1 = Color.valueOf(String.format("#%06X", (0xFFFFFF & color1)));
        c2 = Color.valueOf(String.format("#%06X", (0xFFFFFF & color2)));
        c3 = Color.valueOf(String.format("#%06X", (0xFFFFFF & color3)));
        c4 = Color.valueOf(String.format("#%06X", (0xFFFFFF & color4)));
        // These settings are stored as strings and parsed here; text that does not parse throws
        // NumberFormatException; gradient_freq is parsed as an integer and widened to float.
        gradientSpeed = Float.valueOf(Gdx.app.getPreferences("prefs").getString("gradient_speed", "1"));
        gradientType = Integer.valueOf(Gdx.app.getPreferences("prefs").getString("gradient_type", "3"));
        gradientFreq = Integer.valueOf(Gdx.app.getPreferences("prefs").getString("gradient_freq", "3"));
    }

    @Override
    public void end()
    {
        program.end();
    }

    @Override
    public int compareTo(Shader other)
    {
        // Every pair compares equal, so the batch gets no ordering from shaders.
        return 0;
    }

    @Override
    public boolean canRender(Renderable instance)
    {
        // Accepts any renderable; the caller picks this shader explicitly.
        return true;
    }

    @Override
    public void dispose()
    {
        program.dispose();
    }
}

/*
 * A libGDX Shader that draws a mesh with one texture on unit 0 and a time uniform that sweeps back
 * and forth between 0 and 30. init compiles the diffuse GLSL pair and looks up the uniform
 * locations. begin binds the program, sets the cull, depth and blend state, and binds the texture.
 * render uploads the matrices and time for each renderable and advances time, and end unbinds the
 * program. Each instance keeps its own time, which lets MyUniverse start each bubble at a
 * different phase.
 */
package com.obvenix.myuniverse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class DiffuseShader implements Shader
{

    Camera camera;
    RenderContext context;

    ShaderProgram program;

    int u_projViewTrans;
    int u_projTrans;
    int u_viewTrans;
    int u_worldTrans;
    int u_Surface;
    int u_Time;

    /**
     * two_sided off turns on back-face culling; transparent picks alpha blending over additive
     * blending in begin.
     */
    boolean two_sided = false;
    boolean transparent = false;

    /**
     * Public so a caller can set the starting phase; render keeps it within [0, 30].
     */
    public float time = 0.0f;
    /**
     * Signed step per second; its sign flips at each bound.
     */
    float inc = 0.05f;

    Texture surfaceTexture;

    public DiffuseShader(Texture texture, boolean two_sided, boolean transparent)
    {
        surfaceTexture = texture;
        this.two_sided = two_sided;
        this.transparent = transparent;
    }

    @Override
    public void init()
    {
        String vert = Gdx.files.internal("Shaders/diffuse.vertex.glsl").readString();
        String frag = Gdx.files.internal("Shaders/diffuse.fragment.glsl").readString();

        program = new ShaderProgram(vert, frag);
        ShaderProgram.pedantic = false;

        // A failed compile throws with the GLSL log instead of drawing nothing.
        if (!program.isCompiled())
        {
            throw new GdxRuntimeException(program.getLog());
        }

        u_projViewTrans = program.getUniformLocation("u_projViewTrans");
        u_projTrans = program.getUniformLocation("u_projTrans");
        u_viewTrans = program.getUniformLocation("u_viewTrans");
        u_worldTrans = program.getUniformLocation("u_worldTrans");
        // Names must match the GLSL: the sampler is t_Surface and the clock is time.
        u_Surface = program.getUniformLocation("t_Surface");
        u_Time = program.getUniformLocation("time");
    }

    @Override
    public void begin(Camera camera, RenderContext context)
    {
        this.camera = camera;
        this.context = context;

        program.begin();

        // Culling
        if (!two_sided) context.setCullFace(GL20.GL_BACK);

        // Depth and blending
        if (transparent)
        {
            // Both branches test depth without writing it, so overlapping bubbles do not hide each
            // other; this branch weights by source alpha, and the other adds colors one to one.
            context.setDepthTest(GL20.GL_LEQUAL);
            context.setDepthMask(false);
            context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        } else
        {
            context.setDepthTest(GL20.GL_LEQUAL);
            context.setDepthMask(false);
            context.setBlending(true, GL20.GL_ONE, GL20.GL_ONE);
        }

        program.setUniformMatrix(u_projViewTrans, camera.combined);

        // The sampler reads unit 0, so unit 0 is made active before the texture is bound.
        program.setUniformi(u_Surface, 0);
        Gdx.graphics.getGL20().glActiveTexture(GL20.GL_TEXTURE0);
        surfaceTexture.bind();
    }

    @Override
    public void render(Renderable renderable)
    {
        program.setUniformMatrix(u_projViewTrans, camera.combined);
        program.setUniformMatrix(u_worldTrans, renderable.worldTransform);
        program.setUniformMatrix(u_projTrans, camera.projection);
        program.setUniformMatrix(u_viewTrans, camera.view);

        program.setUniformf(u_Time, time);

        renderable.meshPart.render(program);

        // Moves by inc per second of frame time and bounces: going past 30 clamps to 30 and
        // reverses, and going below 0 clamps to 0 and reverses; this runs once for each renderable
        // drawn.
        time += inc * Gdx.graphics.getDeltaTime();
        if (time > 30)
        {
            time = 30;
            inc = inc * -1;
        }
        if (time < 0)
        {
            time = 0;
            inc = inc * -1;
        }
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

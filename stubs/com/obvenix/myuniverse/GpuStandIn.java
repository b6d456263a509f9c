/*
 * A stand-in for the phone's graphics driver, for running the wallpaper under Robolectric: EGL hands out
 * one display, context, surface and config, and GLES compiles and links every shader and draws nothing.
 * It holds only what libGDX's own GL thread needs to run the wallpaper's real code.
 */
package com.obvenix.myuniverse;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.google.android.gles_jni.EGLImpl;
import com.google.android.gles_jni.GLImpl;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

public class GpuStandIn
{
    /** Loads javax.microedition.khronos into the sandbox too, so that EGLContext.getEGL() is the shadowed EGLImpl. */
    public static class Runner extends RobolectricTestRunner
    {
        public Runner(Class<?> testClass) throws InitializationError
        {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
        {
            InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex)
            {
                @Override
                public boolean shouldAcquire(String name)
                {
                    return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
                }
            };
        }
    }

    @Implements(EGLImpl.class)
    public static class ShadowEGL
    {
        @Implementation
        protected long _eglGetDisplay(Object displayId)
        {
            return 1;
        }

        @Implementation
        protected boolean eglInitialize(EGLDisplay display, int[] version)
        {
            return true;
        }

        /** One config: red, green and blue 8 bits, depth 16. */
        @Implementation
        protected boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count)
        {
            // Ignores the requested attributes and always reports exactly one config, unlike EGL,
            // which matches them against what the device offers.
            if (configs != null) configs[0] = new EGLConfig() {};
            count[0] = 1;
            return true;
        }

        @Implementation
        protected boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
        {
            value[0] = attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE
                    || attribute == EGL10.EGL_BLUE_SIZE ? 8 : attribute == EGL10.EGL_DEPTH_SIZE ? 16 : 0;
            return true;
        }

        @Implementation
        protected long _eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes)
        {
            return 1;
        }

        @Implementation
        protected long _eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes)
        {
            return 1;
        }

        @Implementation
        protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
        {
            return true;
        }

        /** Waits one 60 Hz frame, as a display does. */
        @Implementation
        protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) throws InterruptedException
        {
            Thread.sleep(16);
            return true;
        }

        @Implementation
        protected boolean eglDestroyContext(EGLDisplay display, EGLContext context)
        {
            return true;
        }

        @Implementation
        protected int eglGetError()
        {
            return EGL10.EGL_SUCCESS;
        }
    }

    @Implements(GLImpl.class)
    public static class ShadowGL
    {
        @Implementation
        protected String glGetString(int name)
        {
            return "OpenGL ES 2.0";
        }
    }

    @Implements(GLES20.class)
    public static class ShadowGLES
    {
        static int ids;

        @Implementation
        protected static int glCreateShader(int type)
        {
            return ++ids;
        }

        @Implementation
        protected static int glCreateProgram()
        {
            return ++ids;
        }

        @Implementation
        protected static void glGenBuffers(int n, int[] buffers, int offset)
        {
            for (int i = 0; i < n; i++) buffers[offset + i] = ++ids;
        }

        @Implementation
        protected static void glGetShaderiv(int shader, int name, IntBuffer params)
        {
            // Only GL_COMPILE_STATUS gets 1 and every other query gets 0, so every shader counts
            // as compiled whatever its source, unlike a real driver, which compiles and reports
            // errors.
            params.put(0, name == GLES20.GL_COMPILE_STATUS ? 1 : 0);
        }

        @Implementation
        protected static void glGetProgramiv(int program, int name, IntBuffer params)
        {
            params.put(0, name == GLES20.GL_LINK_STATUS ? 1 : 0);
        }

        /** 16 texture units. */
        @Implementation
        protected static void glGetIntegerv(int name, IntBuffer params)
        {
            // Every name gets 16 in this stub, whereas GLES20 fills in the driver's own value for
            // the name asked for.
            params.put(0, 16);
        }

        @Implementation
        protected static String glGetString(int name)
        {
            // Returns an empty string for every name, where a real driver gives its vendor,
            // renderer, version or extensions text.
            return "";
        }
    }

    /** Robolectric's GLSurfaceView ignores onPause and onResume; a hidden wallpaper stops drawing, as on a phone. */
    @Implements(GLSurfaceView.class)
    public static class ShadowPausingGLSurfaceView extends ShadowGLSurfaceView
    {
        @RealObject
        GLSurfaceView view;

        @Implementation
        @Override
        protected void onPause()
        {
            Reflector.reflector(Real.class, view).onPause();
        }

        @Implementation
        @Override
        protected void onResume()
        {
            Reflector.reflector(Real.class, view).onResume();
        }

        @ForType(GLSurfaceView.class)
        interface Real
        {
            @Direct
            void onPause();

            @Direct
            void onResume();
        }
    }
}

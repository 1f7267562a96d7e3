package com.belribex.pins;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import java.util.LinkedList;

/**
 * Runs a Renderer in an offscreen EGL pbuffer of the image size, on the calling thread.
 * requestRender() draws one frame synchronously. When no usable GL context can be made,
 * or the renderer fails, nothing is drawn and the renderer keeps its previous output.
 */
public final class OffscreenGlRenderer {
    private static final String TAG = "OffscreenGlRenderer";

    public interface Renderer {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();
    }

    private final LinkedList<Runnable> drawQueue = new LinkedList<>();
    private final LinkedList<Runnable> surfaceQueue = new LinkedList<>();
    private int width;
    private int height;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private Renderer renderer;
    private boolean ready;

    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Opens the default display and picks an RGBA8888 ES 2 pbuffer config. */
    public void prepare() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == null || display == EGL14.EGL_NO_DISPLAY
                || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            Log.e(TAG, "no EGL display");
            return;
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            Log.e(TAG, "no EGL config");
            return;
        }
        eglDisplay = display;
        eglConfig = configs[0];
    }

    /** Creates the context and the pbuffer surface and makes them current. */
    public void configure() {
        if (eglConfig == null) {
            return;
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
            eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs, 0);
        }
        ready = eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE && makeCurrent()
                && GLES20.glGetString(GLES20.GL_VERSION) != null;
        if (!ready) {
            Log.e(TAG, "no GL context, error 0x" + Integer.toHexString(EGL14.eglGetError()));
            release();
        }
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /** Lets the renderer set up its programs and buffers for the image size. */
    public void start() {
        if (!ready) {
            return;
        }
        try {
            renderer.onSurfaceCreated();
            renderer.onSurfaceChanged(width, height);
        } catch (RuntimeException e) {
            Log.e(TAG, "renderer setup failed", e);
            release();
        }
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (drawQueue) {
            drawQueue.add(runnable);
        }
    }

    public void runOnSurface(Runnable runnable) {
        synchronized (surfaceQueue) {
            surfaceQueue.add(runnable);
        }
    }

    /** Runs the queued work (draw queue first, then surface queue) and draws one frame. */
    public void requestRender() {
        if (!ready || !makeCurrent()) {
            return;
        }
        try {
            runAll(drawQueue);
            runAll(surfaceQueue);
            renderer.onDrawFrame();
        } catch (RuntimeException e) {
            Log.e(TAG, "render failed", e);
        }
    }

    /** Lets go of the context on this thread. */
    public void onPause() {
        if (ready) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
    }

    /** Makes the context current on this thread again. */
    public void onResume() {
        if (ready) {
            makeCurrent();
        }
    }

    private boolean makeCurrent() {
        return EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    private static void runAll(LinkedList<Runnable> queue) {
        while (true) {
            Runnable runnable;
            synchronized (queue) {
                runnable = queue.poll();
            }
            if (runnable == null) {
                return;
            }
            runnable.run();
        }
    }

    /** Destroys the context and the pbuffer surface; the renderer draws nothing after it. */
    public void release() {
        ready = false;
        if (eglDisplay == null) {
            return;
        }
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
        }
        if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, eglContext);
        }
        eglSurface = null;
        eglContext = null;
    }
}

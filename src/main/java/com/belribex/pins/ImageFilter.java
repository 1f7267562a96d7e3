/*
 * Applies a chain of GPU image adjustments to one bitmap off-screen and returns the result as a
 * bitmap. The constructor sets up an OffscreenGlRenderer sized to the bitmap and installs Pipeline
 * as its renderer. In onSurfaceCreated, the effect tag decides which shader stages exist at all.
 * applyFilter loads the LUT and blend image bytes on the calling thread, queues a runnable that
 * pushes them and the slider values into Pipeline, requests a render and returns
 * Pipeline.outputBitmap. onDrawFrame runs each active stage in a fixed order, feeding each stage's
 * output texture to the next, and reads pixels back only from the last active stage.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.RainbowData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageFilter {
    private OffscreenGlRenderer gpuImage;
    private Pipeline pipeline;
    private Context context;
    private boolean paused;
    /**
     * LruCache's default sizeOf counts entries, so this holds at most six bitmaps. It is static
     * and shared by every ImageFilter. Lookups use keys built as the filter name plus "_lut" or
     * "_blend".
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(6) {
    };

    /**
     * The renderer is sized, prepared and configured before the pipeline is attached, and start is
     * called last, once the renderer is installed.
     */
    public ImageFilter(Context context, Bitmap bitmap, final String effectTag) {
        gpuImage = new OffscreenGlRenderer();
        gpuImage.setImageSize(bitmap.getWidth(), bitmap.getHeight());
        gpuImage.prepare();
        gpuImage.configure();
        pipeline = new Pipeline(context, bitmap);
        // A null tag becomes an empty string, so the contains checks in onSurfaceCreated create no
        // stages instead of throwing.
        pipeline.effectTag = effectTag == null ? "" : effectTag;
        gpuImage.setRenderer(pipeline);
        gpuImage.start();
        this.context = context;
    }

    /**
     * Either argument may be null. With a null filterData, LUT and blend intensities are zeroed.
     * With a null adjustmentData, a new AdjustmentData is applied, so values from the previous
     * call are not kept.
     */
    public final Bitmap applyFilter(final FilterData filterData, final AdjustmentData adjustmentData) {
        if (filterData != null) {
            String lutImage = filterData.getLutImagePath();
            if (!TextUtils.isEmpty(lutImage)) {
                // Type 1 selects the LUT image and type 2 the blend image in loadResource; an
                // empty or null path leaves that image field untouched.
                filterData.setLutImage(loadResource(lutImage, 1));
            }
            String blendImage = filterData.getBlendImagePath();
            if (!TextUtils.isEmpty(blendImage)) {
                filterData.setBlendImage(loadResource(blendImage, 2));
            }
        }

        try {
            // Texture uploads and program values are not applied here; they are handed to
            // gpuImage.runOnDraw as one runnable that runs the filter, rainbow and adjustment
            // updates in that order.
            gpuImage.runOnDraw(new Runnable() {
                @Override
                public final void run() {
                    if (filterData != null) {
                        pipeline.setLutImage(filterData.getName() + "_lut", filterData.getLutImage(), filterData.getLutIntensity());
                        pipeline.setBlendImage(filterData.getName() + "_blend", filterData.getBlendImage(), filterData.getBlendMode(), filterData.getBlendIntensity());
                        final List<RainbowData> rainbow = filterData.getRainbow();
                        if (rainbow != null && !rainbow.isEmpty()) {
                            // The stickers are decoded inside a separate runOnSurface runnable.
                            // The bitmap list is built in the same order as the rainbow list, so
                            // setRainbow can pair them by index.
                            gpuImage.runOnSurface(new Runnable() {
                                @Override
                                public final void run() {
                                    List<Bitmap> rainbowBitmaps = new ArrayList<>();
                                    for (RainbowData data : rainbow) {
                                        rainbowBitmaps.add(BitmapFactory.decodeFile(data.getSticker()));
                                    }
                                    pipeline.setRainbow(rainbowBitmaps, rainbow);
                                }
                            });
                        }
                    } else {
                        pipeline.resetLut();
                        pipeline.resetBlend();
                    }
                    if (adjustmentData != null) {
                        pipeline.applyAdjustments(adjustmentData);
                    } else {
                        pipeline.applyAdjustments(new AdjustmentData());
                    }
                }
            });
        } catch (Exception e) {
            throw e;
        }

        // If no stage is active, outputBitmap is the source bitmap itself rather than a copy.
        gpuImage.requestRender();
        return pipeline.outputBitmap;
    }

    public final void pause() {
        paused = true;
        gpuImage.onPause();
    }

    public final void resume() {
        paused = false;
        gpuImage.onResume();
    }

    public final void release() {
        gpuImage.release();
    }

    /**
     * A null key short-circuits to null because LruCache.get rejects null keys; the method is
     * synchronized on the class, like any other static synchronized access to the shared cache.
     */
    private static synchronized Bitmap getCachedBitmap(String resource) {
        if (resource != null) {
            return bitmapCache.get(resource);
        }
        return null;
    }

    /**
     * Returns the raw encoded image bytes for a LUT (type 1) or blend (type 2) resource, or null
     * from the chunked branch when reading or JSON parsing fails.
     */
    private byte[] loadResource(String resourceName, int type) {
        // Tags containing "belribex" read from chunked resources through WfReader; every other tag
        // reads a plain file or asset.
        if (pipeline != null && pipeline.effectTag != null && pipeline.effectTag.contains("belribex")) {
            String imageId;
            try {
                // The first chunk holds a JSON index pointing at the image chunk.
                WfReader.WfChunk firstChunk = WfReader.readChunk(context, resourceName, 1, 1);
                // The chunk bytes are turned into text with the platform default charset before
                // parsing.
                String jsonString = new String(firstChunk.data);
                JSONObject json = new JSONObject(jsonString);
                switch (type) {
                    case 1:
                        imageId = json.optString("lutImage");
                        break;
                    case 2:
                        imageId = json.optString("blendImage");
                        break;
                    default:
                        imageId = null;
                }
                // The second read uses chunk group 2 and the numeric id parsed from the index
                // entry.
                WfReader.WfChunk nextChunk = WfReader.readChunk(context, resourceName, 2, Integer.valueOf(imageId));
                return nextChunk.data;
            } catch (JSONException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null result makes setLutImage or setBlendImage disable that layer instead of
            // uploading a texture.
            return null;
        } else {
            InputStream inputStream;
            try {
                if (resourceName.startsWith("file://") || resourceName.startsWith("/")) {
                    inputStream = new FileInputStream(resourceName.replaceFirst("^file://", ""));
                } else {
                    inputStream = context.getAssets().open(resourceName);
                }
            } catch (Exception e) {
                // Unlike the chunked branch, an open failure here is rethrown as an unchecked
                // exception, not turned into null.
                throw new RuntimeException(e);
            }

            return FilterLoader.readDecrypted(inputStream);
        }
    }

    /**
     * Renderer that owns all GL objects for one source bitmap. Programs exist only for effects
     * named in effectTag. Slider values arrive through the setter methods, and onDrawFrame chains
     * the non-default stages through per-stage textures and framebuffers.
     */
    static final class Pipeline implements OffscreenGlRenderer.Renderer {

        String effectTag;
        private Context context;
        private Bitmap sourceBitmap;
        private int sourceTexture;
        /**
         * Indexed by stage number 0 to 11, matching the lastStage values in onDrawFrame; the blur
         * stage also reuses slot 0 as its second-pass target.
         */
        private int[] stageTextures;
        private int[] stageFrameBuffers;
        private int width;
        private int height;
        /**
         * Set false in the constructor, so a fresh output bitmap is created on every frame with an
         * active stage and bitmaps already returned to callers are not overwritten.
         */
        private boolean reuseOutput;
        /**
         * Starts as the source bitmap and is replaced after each frame.
         */
        Bitmap outputBitmap;
        private Bitmap reusableBitmap;
        /**
         * Holds RGBA bytes from the last active stage; it is allocated lazily on the first frame.
         */
        private ByteBuffer pixelBuffer;
        private FloatBuffer positionBuffer;
        private FloatBuffer  texCoordBuffer;
        private LutProgram lutProgram;
        private int lutTexture;
        private int blendTexture;
        private SharpenProgram sharpenProgram;
        private HighlightShadowProgram shadowProgram;
        private TextureProgram contrastProgram;
        private TextureProgram brightnessProgram;
        private TextureProgram beautifyProgram;
        private TextureProgram temperatureProgram;
        private TextureProgram saturationProgram;
        private TextureProgram vignetteProgram;
        private AberrationProgram aberrationProgram;
        private RainbowProgram rainbowProgram;
        /**
         * Five sticker slots; setRainbow fills slots 0 to n-1 and disables the rest.
         */
        private int[] rainbowTextures;
        private BlurFirstProgram blurFirstProgram;
        private BlurSecondProgram blurSecondProgram;

        {
            rainbowTextures = new int[5];
        }

        public Pipeline(Context context, Bitmap source) {
            this.context = context;
            sourceBitmap = source;
            outputBitmap = source;
            reuseOutput = false;
            // A single full-screen quad in position and texture-coordinate form is shared by every
            // stage.
            positionBuffer = GlUtil.createFloatBuffer(GlVertices.POSITION_VERTICES);
            texCoordBuffer = GlUtil.createFloatBuffer(GlVertices.TEXTURE_VERTICES);
        }

        /**
         * Does nothing unless the "filter" tag created lutProgram. A null resource disables the
         * LUT; otherwise the cached bitmap is used when present, and the bytes are decoded only on
         * a cache miss.
         */
        public final void setLutImage(String contentHash, byte[] resource, float intensity) {
            if (lutProgram == null) {
                return;
            }
            if (resource == null) {
                lutProgram.lutEnabled = false;
                return;
            }

            Bitmap bitmap = ImageFilter.getCachedBitmap(contentHash);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeByteArray(resource, 0, resource.length);
            }
            GlUtil.uploadBitmap(lutTexture, bitmap);
            lutProgram.lutIntensity = intensity;
            lutProgram.lutEnabled = true;
        }

        /**
         * Like setLutImage, but a freshly decoded blend image is center-cropped to the surface
         * size. That size comes from onSurfaceChanged, which must therefore already have run.
         */
        public final void setBlendImage(String contentHash, byte[] resource, String blendMode, float intensity) {
            if (lutProgram == null) {
                return;
            }
            if (resource == null) {
                lutProgram.blendEnabled = false;
                return;
            }

            Bitmap bitmap = ImageFilter.getCachedBitmap(contentHash);
            if (bitmap == null) {
                Bitmap raw = BitmapFactory.decodeByteArray(resource, 0, resource.length);
                bitmap = GlUtil.centerCropBitmap(raw, width, height);
            }
            GlUtil.uploadBitmap(blendTexture, bitmap);
            lutProgram.setBlendMode(blendMode);

            lutProgram.blendIntensity = intensity;
            lutProgram.blendEnabled = true;
        }

        /**
         * Only the intensity is zeroed and lutEnabled is left as is; onDrawFrame skips the whole
         * LUT stage once both LUT and blend intensity are zero.
         */
        public final void resetLut() {
            if (lutProgram == null) {
                return;
            }
            lutProgram.lutIntensity = 0;
        }

        public final void resetBlend() {
            if (lutProgram == null) {
                return;
            }
            lutProgram.blendIntensity = 0;
        }

        /**
         * Uploads one sticker per slot and sets its enable flag, intensity, size and center. Area
         * values are normalized by the canvas dimensions, so the shader works in 0-to-1
         * coordinates.
         */
        public final void setRainbow(List<Bitmap> bitmaps, List<RainbowData> data) {
            if (rainbowProgram == null) {
                return;
            }
            if (data == null) {
                return;
            }
            // A size mismatch ignores the whole update, leaving the previous slot settings in
            // place.
            if (bitmaps.size() != data.size()) {
                return;
            }

            int slot = bitmaps.size();
            for (int i = 0; i < slot; ++i) {
                RainbowData rainbow = data.get(i);
                RectF area = rainbow.getArea();
                GlUtil.uploadBitmap(rainbowTextures[i], bitmaps.get(i));
                rainbowProgram.setEnabled(true, i);
                rainbowProgram.setIntensity(rainbow.getIntensity(), i);
                // Example: an area with left 100, top 200, size 300x100 on a 1000x800 canvas gives
                // width 0.3, height 0.125 and a center at (0.25, 0.3125).
                float width = area.width() / rainbow.getCanvasDimension().x;
                float height = area.height() / rainbow.getCanvasDimension().y;
                float normAreaX = (area.left + area.width() / 2.0f) / rainbow.getCanvasDimension().x;
                float normAreaY = (area.top + area.height() / 2.0f) / rainbow.getCanvasDimension().y;
                rainbowProgram.setArea(width, height, normAreaX, normAreaY, rainbow.getIntensity(), rainbow.getBlendMode(), i);
            }

            // Disable the remaining unused slots.
            for (; slot < 5; ++slot) {
                rainbowProgram.setEnabled(false, slot);
            }
        }

        /**
         * Converts each slider value to the range its shader expects, and only for programs that
         * onSurfaceCreated created.
         */
        public final void applyAdjustments(AdjustmentData adjustments) {
            if (brightnessProgram != null) {
                // Example: brightness 50 gives 0.25 * 50 / 100 = 0.125, and -100 gives -0.25.
                float value = mapIntensity(adjustments.getBrightnessIntensity(), -0.25f, 0.25f, 0.0f);
                brightnessProgram.intensity = value;
            }
            if (contrastProgram != null) {
                // Example: contrast -50 gives (1.0 - 0.7) * -50 / 100 + 1.0 = 0.85, while +100
                // gives 1.45.
                float value = mapIntensity(adjustments.getContrastIntensity(), 0.7f, 1.45f, 1.0f);
                contrastProgram.intensity = value;
            }
            if (saturationProgram != null) {
                float value = mapIntensity(adjustments.getSaturationIntensity(), 0.0f, 2.0f, 1.0f);
                saturationProgram.intensity = value;
            }
            if (sharpenProgram != null) {
                float value = mapIntensity(adjustments.getSharpenIntensity(), 0.0f, 1.0f, 0.0f);
                sharpenProgram.intensity = value;
            }
            if (shadowProgram != null) {
                // Because the minimum equals the default, negative sliders map to 0 and leave the
                // stage at its default. Slider 100 gives shadows 0.5 and highlights 0.5, and
                // slider 0 gives the 0 / 1 pair that isDefault checks.
                float value = mapIntensity(adjustments.getShadowIntensity(), 0.0f, 0.5f, 0.0f);
                shadowProgram.setShadowsAndHighlights(value, 1.0f - value);
            }
            if (aberrationProgram != null) {
                float value = mapIntensity(adjustments.getAberrationIntensity(), -0.5f, 0.5f, 0.0f);
                aberrationProgram.intensity = value;
            }
            if (vignetteProgram != null) {
                float value = mapIntensity(adjustments.getVignetteIntensity(), -1.0f, 1.0f, 0.0f);
                vignetteProgram.intensity = value;
            }
            if (beautifyProgram != null) {
                // The slider is read as a percentage and inverted. For example, 40 gives 1 - 0.4 =
                // 0.6, 0 stays 0, and 100 gives 0.01 rather than 1 - 1 = 0, so it stays distinct
                // from the value for slider 0.
                float value = adjustments.getBeatifyIntensity() / 100.0f;
                value = value == 0.0f ? 0.0f : (value == 1.0f ? 0.01f : 1.0f - value);
                beautifyProgram.intensity = value;
            }
            if (temperatureProgram != null) {
                float value = mapIntensity(adjustments.getTemperatureIntensity(), -1.0f, 1.0f, 0.0f);
                temperatureProgram.intensity = value;
            }
            if (blurSecondProgram != null && blurFirstProgram != null) {
                // The value is stored only on the second blur pass, and only when both blur
                // programs exist.
                float value = mapIntensity(adjustments.getBlurIntensity(), -1.0f, 1.0f, 0.0f);
                blurSecondProgram.blur = value;
            }
        }

        // Maps a slider value in [-100, 100] linearly onto [min, default] or [default, max].
        private static float mapIntensity(float intensity, float minIntensity, float maxIntensity, float defaultIntensity) {
            // Exactly zero returns the default without any arithmetic; other values are clamped to
            // [-100, 100] first, so 150 behaves like 100.
            if (intensity == 0.0f) {
                return defaultIntensity;
            } else {
                if (intensity < -100.0f) {
                    intensity = -100.0f;
                } else if (intensity > 100.0f) {
                    intensity = 100.0f;
                }

                // Example with min 0, max 2 and default 1: 50 gives 1 * 50 / 100 + 1 = 1.5, and
                // -50 gives 1 * -50 / 100 + 1 = 0.5.
                if (intensity >= 0.0f) {
                    return ((maxIntensity - defaultIntensity) * intensity / 100.0f + defaultIntensity);
                } else {
                    return ((defaultIntensity - minIntensity) * intensity / 100.0f + defaultIntensity);
                }
            }
        }

        /**
         * Shader sources are stored encrypted as raw resources; the bytes are decrypted and then
         * turned into text with the default charset.
         */
        private String readShaderSource(int id) {
            byte[] source = GlUtil.readRawResource(context, id);
            byte[] decrypted = decrypt(source);
            return new String(decrypted);
        }

        /**
         * Any exception from CryptoHelper is caught, and null is returned in place of the data.
         */
        private static byte[] decrypt(byte[] data) {
            try {
                String algorithm = "AES";
                String mode = "ECB";
                String padding = "PKCS5Padding";
                String key = "YOUR_16_BYTE_KEY";
                return CryptoHelper.decrypt(algorithm, mode, padding, key.getBytes(), null, data);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public final void onSurfaceCreated() {
            Log.e("ImageFilter", "onSurfaceCreated: " + this.effectTag);

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            // All programs except sharpen share this vertex shader.
            String vertexSource = this.readShaderSource(EffectResources.EffectIds.vertex);
            this.sourceTexture = GlUtil.genTexture();
            GlUtil.uploadBitmap(this.sourceTexture, this.sourceBitmap);

            String fragSrc;
            if (this.effectTag.contains("filter")) {
                fragSrc = this.readShaderSource(EffectResources.EffectIds.lut_blend);
                this.lutProgram = new LutProgram(vertexSource, fragSrc);
                this.lutTexture = GlUtil.genTexture();
                this.lutProgram.lutTexture = this.lutTexture;
                this.blendTexture = GlUtil.genTexture();
                this.lutProgram.blendTexture = this.blendTexture;
            }

            if (this.effectTag.contains("contrast")) {
                fragSrc = this.readShaderSource(EffectResources.EffectIds.contrast);
                this.contrastProgram = new TextureProgram(vertexSource, fragSrc);
                // Contrast and saturation reset their stored intensity right after creation; the
                // other TextureProgram stages keep their initial values.
                this.contrastProgram.resetIntensity();
            }

            if (this.effectTag.contains("brightness")) {
                fragSrc = this.readShaderSource(EffectResources.EffectIds.brightness);
                this.brightnessProgram = new TextureProgram(vertexSource, fragSrc);
            }

            if (this.effectTag.contains("saturation")) {
                fragSrc = this.readShaderSource(EffectResources.EffectIds.saturation);
                this.saturationProgram = new TextureProgram(vertexSource, fragSrc);
                this.saturationProgram.resetIntensity();
            }

            if (this.effectTag.contains("sharpen")) {
                // Sharpen is the one stage that loads its own vertex shader as well as its
                // fragment shader.
                String vertexShader = readShaderSource(EffectResources.EffectIds.sharpenv);
                String fragmentShader = readShaderSource(EffectResources.EffectIds.sharpenf);
                this.sharpenProgram = new SharpenProgram(vertexShader, fragmentShader);
            }

            if (this.effectTag.contains("shadow")) {
                fragSrc = this.readShaderSource(EffectResources.EffectIds.shadow);
                this.shadowProgram = new HighlightShadowProgram(vertexSource, fragSrc);
            }

            if (this.effectTag.contains("beauty")) {
                fragSrc = this.readShaderSource(EffectResources.EffectIds.beautify);
                this.beautifyProgram = new TextureProgram(vertexSource, fragSrc);
            }

            if (this.effectTag.contains("aberration")) {
                fragSrc = this.readShaderSource(EffectResources.EffectIds.aberration);
                this.aberrationProgram = new AberrationProgram(vertexSource, fragSrc);
            }

            if (this.effectTag.contains("vignette")) {
                fragSrc = this.readShaderSource(EffectResources.EffectIds.vignette);
                this.vignetteProgram = new TextureProgram(vertexSource, fragSrc);
            }

            if (this.effectTag.contains("temperature")) {
                fragSrc = this.readShaderSource(EffectResources.EffectIds.temperature);
                this.temperatureProgram = new TextureProgram(vertexSource, fragSrc);
            }

            if (this.effectTag.contains("rainbow")) {
                fragSrc = this.readShaderSource(EffectResources.EffectIds.overlay);
                this.rainbowProgram = new RainbowProgram(vertexSource, fragSrc);
                // The five sticker textures are generated up front and handed to the program, so
                // setRainbow only has to upload bitmaps into them.
                this.rainbowTextures[0] = GlUtil.genTexture();
                this.rainbowTextures[1] = GlUtil.genTexture();
                this.rainbowTextures[2] = GlUtil.genTexture();
                this.rainbowTextures[3] = GlUtil.genTexture();
                this.rainbowTextures[4] = GlUtil.genTexture();
                this.rainbowProgram.texture0 = this.rainbowTextures[0];
                this.rainbowProgram.texture1 = this.rainbowTextures[1];
                this.rainbowProgram.texture2 = this.rainbowTextures[2];
                this.rainbowProgram.texture3 = this.rainbowTextures[3];
                this.rainbowProgram.texture4 = this.rainbowTextures[4];
            }

            if (this.effectTag.contains("blur")) {
                // Blur needs two programs; both the intensity check and the draw step require both
                // to exist.
                fragSrc = this.readShaderSource(EffectResources.EffectIds.blur1);
                this.blurFirstProgram = new BlurFirstProgram(vertexSource, fragSrc);
                fragSrc = this.readShaderSource(EffectResources.EffectIds.blur2);
                this.blurSecondProgram = new BlurSecondProgram(vertexSource, fragSrc);
            }

        }

        @Override
        public final void onSurfaceChanged(int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            this.width = width;
            this.height = height;
            this.stageTextures = new int[12];
            this.stageFrameBuffers = new int[12];
            GlUtil.createFrameBuffers(this.stageTextures, this.stageFrameBuffers, this.width, this.height);
            if (this.sharpenProgram != null) {
                this.sharpenProgram.setSize(width, height);
            }

            if (this.aberrationProgram != null) {
                this.aberrationProgram.setResolution(width, height);
            }

            if (this.blurFirstProgram != null && this.blurSecondProgram != null) {
                this.blurFirstProgram.setResolution(width, height);
                this.blurSecondProgram.setResolution(width, height);
            }
        }

        @Override
        public final void onDrawFrame() {
            // Without a source bitmap, nothing is drawn and outputBitmap keeps its previous value.
            if (this.sourceBitmap == null) {
                Log.e("GPUImage", "mSrcBitmap null");
            } else {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                int source = this.sourceTexture;
                if (this.pixelBuffer == null) {
                    // Four bytes per pixel; for example, 1080x1920 gives 8,294,400 bytes. The
                    // buffer is allocated once and reused on later frames.
                    this.pixelBuffer = ByteBuffer.allocate(this.width * this.height << 2);
                }

                // Rewinding makes the readback start writing at byte 0 on every frame.
                this.pixelBuffer.rewind();
                // Find the last active stage; only that stage reads its pixels back into pixelBuffer.
                byte lastStage;
                // This chain checks the stages in reverse draw order with the same conditions as
                // the draw blocks below, so lastStage is the highest-numbered stage that will run.
                if (this.vignetteProgram != null && !this.vignetteProgram.isDefaultIntensity()) {
                    lastStage = 11;
                } else if (this.aberrationProgram != null && !this.aberrationProgram.isZero()) {
                    lastStage = 10;
                } else if (this.rainbowProgram != null && this.rainbowProgram.isActive()) {
                    lastStage = 9;
                } else if (this.lutProgram != null && (this.lutProgram.lutIntensity != 0.0F || this.lutProgram.blendIntensity != 0.0F)) {
                    lastStage = 8;
                } else if (this.sharpenProgram != null && !this.sharpenProgram.isDefault()) {
                    lastStage = 7;
                } else if (this.shadowProgram != null && !this.shadowProgram.isDefault()) {
                    lastStage = 6;
                } else if (this.saturationProgram != null && !this.saturationProgram.isDefaultIntensity()) {
                    lastStage = 5;
                } else if (this.contrastProgram != null && !this.contrastProgram.isDefaultIntensity()) {
                    lastStage = 4;
                } else if (this.brightnessProgram != null && !this.brightnessProgram.isDefaultIntensity()) {
                    lastStage = 3;
                } else if (this.blurFirstProgram != null && this.blurSecondProgram != null && !this.blurSecondProgram.isZero()) {
                    lastStage = 2;
                } else if (this.temperatureProgram != null && !this.temperatureProgram.isDefaultIntensity()) {
                    lastStage = 1;
                } else if (this.beautifyProgram != null && !this.beautifyProgram.isDefaultIntensity()) {
                    lastStage = 0;
                } else {
                    // A value of 12 means no stage is active, and the source bitmap is returned
                    // unchanged.
                    lastStage = 12;
                }

                if (this.beautifyProgram != null && !this.beautifyProgram.isDefaultIntensity()) {
                    // Each stage reads the current source texture, draws into its own stage
                    // texture, and gets pixelBuffer only when it is the last stage, so pixels are
                    // read back once per frame.
                    source = this.beautifyProgram.draw(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[0], this.stageFrameBuffers[0], 0 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[0];
                }

                if (this.temperatureProgram != null && !this.temperatureProgram.isDefaultIntensity()) {
                    source = this.temperatureProgram.draw(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[1], this.stageFrameBuffers[1], 1 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[1];
                }

                if (this.blurFirstProgram != null && this.blurSecondProgram != null && !this.blurSecondProgram.isZero()) {
                    // The first blur pass writes to slot 2 and never gets the pixel buffer, since
                    // the second pass always follows it.
                    this.blurFirstProgram.render(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[2], this.stageFrameBuffers[2]);
                    source = this.stageTextures[2];
                    // The second pass also receives the original source texture alongside the
                    // first pass's output.
                    this.blurSecondProgram.blurTexture = this.sourceTexture;
                    // The second pass writes into slot 0, which the beautify stage has already
                    // handed on by this point.
                    this.blurSecondProgram.render(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[0], this.stageFrameBuffers[0], 2 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[0];
                }

                if (this.brightnessProgram != null && !this.brightnessProgram.isDefaultIntensity()) {
                    source = this.brightnessProgram.draw(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[3], this.stageFrameBuffers[3], 3 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[3];
                }

                if (this.contrastProgram != null && !this.contrastProgram.isDefaultIntensity()) {
                    source = this.contrastProgram.draw(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[4], this.stageFrameBuffers[4], 4 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[4];
                }

                if (this.saturationProgram != null && !this.saturationProgram.isDefaultIntensity()) {
                    source = this.saturationProgram.draw(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[5], this.stageFrameBuffers[5], 5 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[5];
                }

                if (this.shadowProgram != null && !this.shadowProgram.isDefault()) {
                    source = this.shadowProgram.draw(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[6], this.stageFrameBuffers[6], 6 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[6];
                }

                if (this.sharpenProgram != null && !this.sharpenProgram.isDefault()) {
                    source = this.sharpenProgram.draw(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[7], this.stageFrameBuffers[7], 7 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[7];
                }

                if (this.lutProgram != null && (this.lutProgram.lutIntensity != 0.0F || this.lutProgram.blendIntensity != 0.0F)) {
                    source = this.lutProgram.draw(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[8], this.stageFrameBuffers[8], 8 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[8];
                }

                if (this.rainbowProgram != null && this.rainbowProgram.isActive()) {
                    source = this.rainbowProgram.draw(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[9], this.stageFrameBuffers[9], 9 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[9];
                }

                if (this.aberrationProgram != null && !this.aberrationProgram.isZero()) {
                    source = this.aberrationProgram.render(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[10], this.stageFrameBuffers[10], 10 == lastStage ? this.pixelBuffer : null);
                    source = this.stageTextures[10];
                }

                if (this.vignetteProgram != null && !this.vignetteProgram.isDefaultIntensity()) {
                    // Vignette is the final stage, so its output texture is not carried into
                    // source.
                    source = this.vignetteProgram.draw(source, this.positionBuffer, this.texCoordBuffer, this.width, this.height, this.stageTextures[11], this.stageFrameBuffers[11], 11 == lastStage ? this.pixelBuffer : null);
                }

                if (lastStage < 12) {
                    // With reuseOutput false, this creates a new ARGB_8888 bitmap, whose 4 bytes
                    // per pixel match the layout of pixelBuffer.
                    if (this.reusableBitmap == null || !this.reuseOutput) {
                        this.reusableBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
                    }

                    this.reusableBitmap.copyPixelsFromBuffer(this.pixelBuffer);
                    this.outputBitmap = this.reusableBitmap;
                } else {
                    // With no active stage, the source bitmap is returned as is, without any
                    // readback.
                    this.outputBitmap = this.sourceBitmap;
                }

            }
        }
    }
}

/*
 * Drives a linear-blur GL program whose fragment shader source is embedded as a string. The shader
 * blurs each pixel along a direction, with a strength that grows from a start point toward an end
 * point. The setters cache uniform locations lazily, with -1 meaning unresolved, and
 * onHandlesInvalid clears them. The blur radius passes through convertAbsolute, and the start and
 * end positions through convertRelative, before upload; this matches the #ABSOLUTE and #RELATIVE
 * markers in the shader. The RawData variants upload their values unchanged.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;
import ly.img.android.pesdk.backend.focus.R;

abstract class GlProgramBase_LinearBlur extends GlProgram {

    private int u_image_handle = -1;
    private int texu_image_handle = -1;
    private int lodRectu_image_handle = -1;
    private int u_blurRadius_handle = -1;
    private int u_texSize_handle = -1;
    private int u_delta_handle = -1;
    private int u_startPosition_handle = -1;
    private int offset_handle = -1;
    private int u_endPosition_handle = -1;



    /**
     * Each pixel's radius comes from projecting it onto the start-to-end line. The projection
     * fraction is clamped to 0..1, smoothed and multiplied by u_blurRadius, so pixels before the
     * start get no blur and pixels past the end get the full radius. The y components are divided
     * by the width/height aspect, so both axes are measured in texture widths. Eleven samples
     * along u_delta, at t from -5 to 5, are weighted 1-|t/5|, totalling 1+2(0.8+0.6+0.4+0.2)=5.
     * The mip level is log2(radius/5), so a radius of 40 reads level 3.
     */
    public GlProgramBase_LinearBlur() {
        super(new GlVertexShader(R.raw.vertex_shader_offset),
                new GlFragmentShader("precision highp float;\n" +
"\n" +
"virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
"uniform #ABSOLUTE float u_blurRadius;\n" +
"\n" +
"uniform #RELATIVE vec2 u_startPosition;\n" +
"uniform #RELATIVE vec2 u_endPosition;\n" +
"\n" +
"uniform vec2 u_delta;\n" +
"uniform vec2 u_texSize;\n" +
"\n" +
"varying vec2 v_texCoord;\n" +
"\n" +
"const float blurSteps = 5.0;\n" +
"const float EPSILON = 0.000001;\n" +
"\n" +
"void main() {\n" +
"    vec4 color = vec4(0.0);\n" +
"    float total = 0.0;\n" +
"    float aspect = u_texSize.x / u_texSize.y;\n" +
"\n" +
"    vec2 vector = u_endPosition - u_startPosition;\n" +
"    vector.y /= aspect;\n" +
"\n" +
"    vec2 vector2 = v_texCoord - u_startPosition;\n" +
"    vector2.y /= aspect;\n" +
"\n" +
"    float radius = smoothstep(0.0, 1.0, abs(clamp(dot(vector2, vector) / dot(vector, vector), 0.0, 1.0))) * u_blurRadius;\n" +
"\n" +
"    float percent;\n" +
"    float weight;\n" +
"    vec4 samplePix;\n" +
"\n" +
"    float lod = max(log2(radius / blurSteps), 0.0);\n" +
"    for (float t = -blurSteps; t <= blurSteps; t++) {\n" +
"        percent = t / blurSteps;\n" +
"\n" +
"        samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);\n" +
"\n" +
"        weight = (1.0 - abs(percent));\n" +
"        color += samplePix * weight;\n" +
"        total += weight;\n" +
"    }\n" +
"\n" +
"    color /= max(total, EPSILON);\n" +
"\n" +
"    gl_FragColor = clamp(color, 0.0, 1.0);\n" +
"}\n"
                )
        );
    }

    /**
     * The virtual mip-map sampler is split into texu_image for the texture and lodRectu_image,
     * which holds one ivec4 rectangle per level of detail. The int array must therefore hold four
     * values for each of the getLodCount levels. Texture unit 0 is used.
     */
    public void setUniformImage(GlVirtualMipMapTexture value) {
        if(texu_image_handle == -1) {
            texu_image_handle = getUniform("texu_image");
        }
        if(lodRectu_image_handle == -1) {
            lodRectu_image_handle = getUniform("lodRectu_image");
        }
        value.bindTexture(texu_image_handle, GLES20.GL_TEXTURE0);
        value.getOffset();
        int[] lodRectValues = value.getLodRectValues();
        GLES20.glUniform4iv(lodRectu_image_handle, value.getLodCount(), lodRectValues, 0);
    }

    public void setUniformBlurRadius(float value) {
        // convertAbsolute maps the value before upload; setUniformBlurRadiusRawData skips that
        // step.
        value = convertAbsolute(value);
        setUniformBlurRadiusRawData(value);
    }

    public void setUniformBlurRadiusRawData(float value) {
        if(u_blurRadius_handle == -1) {
            u_blurRadius_handle = getUniform("u_blurRadius");
        }
        GLES20.glUniform1f(u_blurRadius_handle, value);
    }

    /**
     * u_texSize is the texture size in pixels. The shader divides the sample offset by it and
     * takes its x/y ratio, so a zero component would divide by zero there.
     */
    public void setUniformTexSize(float v0, float v1) {
        if(u_texSize_handle == -1) {
            u_texSize_handle = getUniform("u_texSize");
        }
        GLES20.glUniform2f(u_texSize_handle, v0, v1);
    }

    public void setUniformTexSize(float[] value) {
        if(u_texSize_handle == -1) {
            u_texSize_handle = getUniform("u_texSize");
        }
        GLES20.glUniform2fv(u_texSize_handle, 1, value, 0);
    }

    /**
     * u_delta is the blur direction; each sample steps along it by percent times radius pixels,
     * turned into texture coordinates by dividing by u_texSize.
     */
    public void setUniformDelta(float v0, float v1) {
        if(u_delta_handle == -1) {
            u_delta_handle = getUniform("u_delta");
        }
        GLES20.glUniform2f(u_delta_handle, v0, v1);
    }

    public void setUniformDelta(float[] value) {
        if(u_delta_handle == -1) {
            u_delta_handle = getUniform("u_delta");
        }
        GLES20.glUniform2fv(u_delta_handle, 1, value, 0);
    }

    public void setUniformStartPosition(float v0, float v1) {
        // convertRelative returns a two-element array, which goes to the array RawData overload.
        float[] value = convertRelative(v0, v1);
        setUniformStartPositionRawData(value);
    }

    public void setUniformStartPositionRawData(float v0, float v1) {
        if(u_startPosition_handle == -1) {
            u_startPosition_handle = getUniform("u_startPosition");
        }
        GLES20.glUniform2f(u_startPosition_handle, v0, v1);
    }

    public void setUniformStartPositionRawData(float[] value) {
        if(u_startPosition_handle == -1) {
            u_startPosition_handle = getUniform("u_startPosition");
        }
        GLES20.glUniform2fv(u_startPosition_handle, 1, value, 0);
    }

    public void setOffset(float v0, float v1, float v2, float v3) {
        if(offset_handle == -1) {
            offset_handle = getUniform("offset");
        }
        GLES20.glUniform4f(offset_handle, v0, v1, v2, v3);
    }

    public void setOffset(float[] value) {
        if(offset_handle == -1) {
            offset_handle = getUniform("offset");
        }
        GLES20.glUniform4fv(offset_handle, 1, value, 0);
    }

    /**
     * Same conversion as for the start position; the end point marks where the blur reaches its
     * full radius.
     */
    public void setUniformEndPosition(float v0, float v1) {
        float[] value = convertRelative(v0, v1);
        setUniformEndPositionRawData(value);
    }

    public void setUniformEndPositionRawData(float v0, float v1) {
        if(u_endPosition_handle == -1) {
            u_endPosition_handle = getUniform("u_endPosition");
        }
        GLES20.glUniform2f(u_endPosition_handle, v0, v1);
    }

    public void setUniformEndPositionRawData(float[] value) {
        if(u_endPosition_handle == -1) {
            u_endPosition_handle = getUniform("u_endPosition");
        }
        GLES20.glUniform2fv(u_endPosition_handle, 1, value, 0);
    }

    @Override
    public void onHandlesInvalid() {
        u_image_handle = -1;
        texu_image_handle = -1;
        lodRectu_image_handle = -1;
        u_blurRadius_handle = -1;
        u_texSize_handle = -1;
        u_delta_handle = -1;
        u_startPosition_handle = -1;
        offset_handle = -1;
        u_endPosition_handle = -1;
    }
}

/*
 * Uploads uniform values for a GL program made of the default vertex shader and the clarity
 * fragment shader. Each setter looks up its uniform location by name on its first call and caches
 * it, with -1 meaning unresolved. The cache holds until onHandlesInvalid clears it. The float and
 * array overloads of a uniform share one cached handle.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.adjustment.R;

abstract class GlProgramBase_Clarity extends GlProgram {

    private int u_pixelDimension_handle = -1;
    private int u_image_handle = -1;
    private int u_clarity_handle = -1;
    private int u_colorMatrix_handle = -1;
    private int u_colorOffset_handle = -1;



    public GlProgramBase_Clarity() {
        super(new GlVertexShader(R.raw.vertex_shader_default),
                new GlFragmentShader(R.raw.fragment_shader_clarity)
        );
    }

    /**
     * Sets a vec2 from two floats; the array overload below reads the first two elements of its
     * array instead.
     */
    public void setUniformPixelDimension(float v0, float v1) {
        if(u_pixelDimension_handle == -1) {
            u_pixelDimension_handle = getUniform("u_pixelDimension");
        }
        GLES20.glUniform2f(u_pixelDimension_handle, v0, v1);
    }

    public void setUniformPixelDimension(float[] value) {
        if(u_pixelDimension_handle == -1) {
            u_pixelDimension_handle = getUniform("u_pixelDimension");
        }
        GLES20.glUniform2fv(u_pixelDimension_handle, 1, value, 0);
    }

    public void setUniformImage(GlTexture value) {
        if(u_image_handle == -1) {
            u_image_handle = getUniform("u_image");
        }
        // The image sampler is fed from texture unit 0, through the texture's own bind method.
        value.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
    }

    public void setUniformClarity(float value) {
        if(u_clarity_handle == -1) {
            u_clarity_handle = getUniform("u_clarity");
        }
        GLES20.glUniform1f(u_clarity_handle, value);
    }

    public void setUniformColorMatrix(float[] value) {
        if(u_colorMatrix_handle == -1) {
            u_colorMatrix_handle = getUniform("u_colorMatrix");
        }
        // transpose is false, so the 16 floats are read column-major.
        GLES20.glUniformMatrix4fv(u_colorMatrix_handle, 1, false, value, 0);
    }

    public void setUniformColorOffset(float v0, float v1, float v2, float v3) {
        if(u_colorOffset_handle == -1) {
            u_colorOffset_handle = getUniform("u_colorOffset");
        }
        GLES20.glUniform4f(u_colorOffset_handle, v0, v1, v2, v3);
    }

    public void setUniformColorOffset(float[] value) {
        if(u_colorOffset_handle == -1) {
            u_colorOffset_handle = getUniform("u_colorOffset");
        }
        GLES20.glUniform4fv(u_colorOffset_handle, 1, value, 0);
    }

    @Override
    public void onHandlesInvalid() {
        u_pixelDimension_handle = -1;
        u_image_handle = -1;
        u_clarity_handle = -1;
        u_colorMatrix_handle = -1;
        u_colorOffset_handle = -1;
    }
}

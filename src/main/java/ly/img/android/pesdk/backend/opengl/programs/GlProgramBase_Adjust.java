/*
 * Binds values to the uniforms of a GL program built from the default vertex shader and the adjust
 * fragment shader. On first use, each setter looks up its uniform location by name and caches it
 * in a handle field, where -1 means not yet looked up. It then uploads the value with the matching
 * GLES20 call. onHandlesInvalid resets every handle, so the next setter looks the location up
 * again. glUniform calls write to the program currently in use, so the setters must run while this
 * program is active.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.adjustment.R;

abstract class GlProgramBase_Adjust extends GlProgram {

    /**
     * Each handle starts at -1 and is filled lazily by getUniform; onHandlesInvalid sets it back
     * to -1.
     */
    private int u_image_handle = -1;
    private int u_blacks_handle = -1;
    private int u_gamma_handle = -1;
    private int u_highlights_handle = -1;
    private int u_temperature_handle = -1;
    private int u_colorMatrix_handle = -1;
    private int u_colorOffset_handle = -1;
    private int u_whites_handle = -1;
    private int u_shadows_handle = -1;



    public GlProgramBase_Adjust() {
        super(new GlVertexShader(R.raw.vertex_shader_default),
                new GlFragmentShader(R.raw.fragment_shader_adjust)
        );
    }

    public void setUniformImage(GlTexture value) {
        if(u_image_handle == -1) {
            u_image_handle = getUniform("u_image");
        }
        // Hands the sampler location and texture unit 0 to the texture, which does the binding.
        value.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
    }

    public void setUniformBlacks(float value) {
        if(u_blacks_handle == -1) {
            u_blacks_handle = getUniform("u_blacks");
        }
        GLES20.glUniform1f(u_blacks_handle, value);
    }

    public void setUniformGamma(float value) {
        if(u_gamma_handle == -1) {
            u_gamma_handle = getUniform("u_gamma");
        }
        GLES20.glUniform1f(u_gamma_handle, value);
    }

    public void setUniformHighlights(float value) {
        if(u_highlights_handle == -1) {
            u_highlights_handle = getUniform("u_highlights");
        }
        GLES20.glUniform1f(u_highlights_handle, value);
    }

    public void setUniformTemperature(float value) {
        if(u_temperature_handle == -1) {
            u_temperature_handle = getUniform("u_temperature");
        }
        GLES20.glUniform1f(u_temperature_handle, value);
    }

    public void setUniformColorMatrix(float[] value) {
        if(u_colorMatrix_handle == -1) {
            u_colorMatrix_handle = getUniform("u_colorMatrix");
        }
        // Uploads one 4x4 matrix read from the start of the array; transpose is false, so the 16
        // floats are taken as column-major.
        GLES20.glUniformMatrix4fv(u_colorMatrix_handle, 1, false, value, 0);
    }

    public void setUniformColorOffset(float v0, float v1, float v2, float v3) {
        if(u_colorOffset_handle == -1) {
            u_colorOffset_handle = getUniform("u_colorOffset");
        }
        // Both color-offset overloads share u_colorOffset_handle, so whichever runs first resolves
        // the location for the other.
        GLES20.glUniform4f(u_colorOffset_handle, v0, v1, v2, v3);
    }

    public void setUniformColorOffset(float[] value) {
        if(u_colorOffset_handle == -1) {
            u_colorOffset_handle = getUniform("u_colorOffset");
        }
        // Reads four floats from index 0 of the array as one vec4.
        GLES20.glUniform4fv(u_colorOffset_handle, 1, value, 0);
    }

    public void setUniformWhites(float value) {
        if(u_whites_handle == -1) {
            u_whites_handle = getUniform("u_whites");
        }
        GLES20.glUniform1f(u_whites_handle, value);
    }

    public void setUniformShadows(float value) {
        if(u_shadows_handle == -1) {
            u_shadows_handle = getUniform("u_shadows");
        }
        GLES20.glUniform1f(u_shadows_handle, value);
    }

    @Override
    public void onHandlesInvalid() {
        u_image_handle = -1;
        u_blacks_handle = -1;
        u_gamma_handle = -1;
        u_highlights_handle = -1;
        u_temperature_handle = -1;
        u_colorMatrix_handle = -1;
        u_colorOffset_handle = -1;
        u_whites_handle = -1;
        u_shadows_handle = -1;
    }
}

// Stand-in for the photo editor SDK (class GlTexture): a GL texture that binds itself to a sampler uniform.
package ly.img.android.opengl.textures;

import android.opengl.GLES20;

public class GlTexture {

    /** The GL name of the texture; 0 until one is created. */
    protected int textureHandle;

    /**
     * Binds this texture on the given unit (GL_TEXTURE0...) and points the sampler uniform at it.
     */
    public void bindTexture(int uniformHandle, int textureUnit) {
        GLES20.glActiveTexture(textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
        GLES20.glUniform1i(uniformHandle, textureUnit - GLES20.GL_TEXTURE0);
    }
}

// Stand-in for the photo editor SDK (class GlVertexShader): names the raw resource holding a vertex shader's source.
package ly.img.android.opengl.canvas;

public class GlVertexShader {

    final int sourceResId;

    public GlVertexShader(int sourceResId) {
        this.sourceResId = sourceResId;
    }
}

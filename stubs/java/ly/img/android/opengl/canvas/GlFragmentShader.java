// Stand-in for the photo editor SDK (class GlFragmentShader): holds a fragment shader's source, or the raw resource that holds it.
package ly.img.android.opengl.canvas;

public class GlFragmentShader {

    final int sourceResId;
    final String source;

    public GlFragmentShader(int sourceResId) {
        this.sourceResId = sourceResId;
        this.source = null;
    }

    public GlFragmentShader(String source) {
        this.sourceResId = 0;
        this.source = source;
    }
}

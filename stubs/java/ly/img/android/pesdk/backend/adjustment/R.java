// Stand-in for the photo editor SDK (class ly.img.android.pesdk.backend.adjustment.R): raw resource ids of the adjustment shaders.
package ly.img.android.pesdk.backend.adjustment;

public final class R {

    public static final class raw {
        public static final int fragment_shader_adjust = 0x7f130001;
        public static final int fragment_shader_clarity = 0x7f130002;
        public static final int vertex_shader_default = 0x7f130003;
    }
}

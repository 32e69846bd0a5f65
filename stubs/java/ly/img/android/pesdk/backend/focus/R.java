// Stand-in for the photo editor SDK (class ly.img.android.pesdk.backend.focus.R): raw resource id of the focus shader.
package ly.img.android.pesdk.backend.focus;

public final class R {

    public static final class raw {
        public static final int vertex_shader_offset = 0x7f130004;
    }
}

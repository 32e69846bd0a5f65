// Stand-in for the photo editor SDK (class ImgLyIntent): the extra under which the editor returns its result.
package ly.img.android.pesdk.ui.activity;

public final class ImgLyIntent {

    /** The Uri of the exported image in the editor's result Intent. */
    public static final String RESULT_IMAGE_URI = "ly.img.android.RESULT_IMAGE_URI";

    private ImgLyIntent() {
    }
}

// Stand-in for the photo editor SDK (class OutputMode): when the editor writes an exported copy.
package ly.img.android.pesdk.backend.model.constant;

public enum OutputMode {
    /** Export only when the image was changed; the stand-in editor always re-encodes, so it always exports. */
    EXPORT_IF_NECESSARY
}

// Stand-in for the photo editor SDK (class GlVirtualMipMapTexture): a texture holding several levels of detail, each a rectangle in it.
package ly.img.android.opengl.textures;

public class GlVirtualMipMapTexture extends GlTexture {

    /** x, y, width and height of each level of detail, one level after the other. */
    protected int[] lodRectValues = new int[0];
    /** The first level of detail in use. */
    protected int offset;

    public int getOffset() {
        return offset;
    }

    public int[] getLodRectValues() {
        return lodRectValues;
    }

    public int getLodCount() {
        return lodRectValues.length / 4;
    }
}

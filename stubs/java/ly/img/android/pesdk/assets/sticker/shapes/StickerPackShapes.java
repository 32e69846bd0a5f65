// Stand-in for the photo editor SDK (class StickerPackShapes): the ids of the shape stickers in this asset pack.
package ly.img.android.pesdk.assets.sticker.shapes;

public final class StickerPackShapes {

    private StickerPackShapes() {
    }

    public static String[] getStickerCategory() {
        return new String[]{"circle", "square", "star"};
    }
}

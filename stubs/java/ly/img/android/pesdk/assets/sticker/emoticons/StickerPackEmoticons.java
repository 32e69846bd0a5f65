// Stand-in for the photo editor SDK (class StickerPackEmoticons): the ids of the emoticon stickers in this asset pack.
package ly.img.android.pesdk.assets.sticker.emoticons;

public final class StickerPackEmoticons {

    private StickerPackEmoticons() {
    }

    public static String[] getStickerCategory() {
        return new String[]{"smile", "wink", "heart"};
    }
}

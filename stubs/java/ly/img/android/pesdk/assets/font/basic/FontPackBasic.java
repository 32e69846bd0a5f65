// Stand-in for the photo editor SDK (class FontPackBasic): the ids of the fonts in this asset pack.
package ly.img.android.pesdk.assets.font.basic;

public final class FontPackBasic {

    private FontPackBasic() {
    }

    public static String[] getFontPack() {
        return new String[]{"sans-serif", "serif", "monospace"};
    }
}

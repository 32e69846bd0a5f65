// Stand-in for the photo editor SDK (class FilterPackBasic): the ids of the filters in this asset pack.
package ly.img.android.pesdk.assets.filter.basic;

public final class FilterPackBasic {

    private FilterPackBasic() {
    }

    public static String[] getFilterPack() {
        return new String[]{"none", "grayscale", "sepia"};
    }
}

// Stand-in for the photo editor SDK (class OverlayPackBasic): the ids of the overlays in this asset pack.
package ly.img.android.pesdk.assets.overlay.basic;

public final class OverlayPackBasic {

    private OverlayPackBasic() {
    }

    public static String[] getOverlayPack() {
        return new String[]{"none", "light_leak", "paper"};
    }
}

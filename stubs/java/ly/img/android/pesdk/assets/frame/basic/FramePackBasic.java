// Stand-in for the photo editor SDK (class FramePackBasic): the ids of the frames in this asset pack.
package ly.img.android.pesdk.assets.frame.basic;

public final class FramePackBasic {

    private FramePackBasic() {
    }

    public static String[] getFramePack() {
        return new String[]{"none", "thin_white", "wide_black"};
    }
}

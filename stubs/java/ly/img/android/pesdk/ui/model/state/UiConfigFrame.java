// Stand-in for the photo editor SDK (class UiConfigFrame): the frames the editor's frame tool offers.
package ly.img.android.pesdk.ui.model.state;

public class UiConfigFrame {

    private String[] frameList;

    public void setFrameList(String[] frameList) {
        this.frameList = frameList;
    }
}

// Stand-in for the photo editor SDK (class UiConfigOverlay): the overlays the editor's overlay tool offers.
package ly.img.android.pesdk.ui.model.state;

public class UiConfigOverlay {

    private String[] overlayList;

    public void setOverlayList(String[] overlayList) {
        this.overlayList = overlayList;
    }
}

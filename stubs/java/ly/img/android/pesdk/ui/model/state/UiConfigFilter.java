// Stand-in for the photo editor SDK (class UiConfigFilter): the filters the editor's filter tool offers.
package ly.img.android.pesdk.ui.model.state;

public class UiConfigFilter {

    private String[] filterList;

    public void setFilterList(String[] filterList) {
        this.filterList = filterList;
    }
}

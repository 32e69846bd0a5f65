// Stand-in for the photo editor SDK (class UiConfigText): the fonts the editor's text tool offers.
package ly.img.android.pesdk.ui.model.state;

public class UiConfigText {

    private String[] fontList;

    public void setFontList(String[] fontList) {
        this.fontList = fontList;
    }
}

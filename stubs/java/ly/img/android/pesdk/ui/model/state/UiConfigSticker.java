// Stand-in for the photo editor SDK (class UiConfigSticker): the sticker categories the editor's sticker tool offers.
package ly.img.android.pesdk.ui.model.state;

public class UiConfigSticker {

    private String[][] stickerLists;

    public void setStickerLists(String[]... stickerLists) {
        this.stickerLists = stickerLists;
    }
}

// Stand-in for the photo editor SDK (class PhotoEditorSaveSettings): how the editor exports its result.
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.constant.OutputMode;

public class PhotoEditorSaveSettings {

    private OutputMode outputMode;

    public void setOutputMode(OutputMode outputMode) {
        this.outputMode = outputMode;
    }
}

// Stand-in for the photo editor SDK (class PhotoEditorBuilder): starts the stand-in PhotoEditorActivity on the settings' source image.
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;

import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

public class PhotoEditorBuilder {

    private final Activity activity;
    private SettingsList settingsList;

    public PhotoEditorBuilder(Activity activity) {
        this.activity = activity;
    }

    public PhotoEditorBuilder setSettingsList(SettingsList settingsList) {
        this.settingsList = settingsList;
        return this;
    }

    /**
     * The source image from the LoadSettings travels as the Intent's data.
     */
    public void startActivityForResult(Activity caller, int requestCode) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class)
                .setData(settingsList.getSettingsModel(LoadSettings.class).getSource());
        caller.startActivityForResult(intent, requestCode);
    }
}

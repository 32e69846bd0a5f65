// Stand-in for the photo editor SDK (class PhotoEditorSettingsList): the settings list of a photo editing session.
package ly.img.android.pesdk;

import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

public class PhotoEditorSettingsList extends SettingsList {
}

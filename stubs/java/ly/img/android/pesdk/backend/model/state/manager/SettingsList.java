// Stand-in for the photo editor SDK (class SettingsList): keeps one settings model per class for an editor session.
package ly.img.android.pesdk.backend.model.state.manager;

import java.util.HashMap;

public class SettingsList {

    private final HashMap<Class<?>, Object> models = new HashMap<>();

    /**
     * Returns this list's model of the given class, made with its no-argument constructor on first use.
     */
    public <T> T getSettingsModel(Class<T> type) {
        Object model = models.get(type);
        if (model == null) {
            try {
                model = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No settings model " + type.getName(), e);
            }
            models.put(type, model);
        }
        return type.cast(model);
    }
}

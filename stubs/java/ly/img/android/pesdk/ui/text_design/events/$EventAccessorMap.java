// Stand-in for the photo editor SDK (class ly.img.android.pesdk.ui.text_design.events.$EventAccessorMap): this module's event accessors (none in the stand-in) go into the shared map.
package ly.img.android.pesdk.ui.text_design.events;

import java.util.HashMap;

public final class $EventAccessorMap {

    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = ly.img.android.events.$EventAccessorMap.classAccessorsMap;
}

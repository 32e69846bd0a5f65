// Stand-in for the photo editor SDK (class ly.img.android.pesdk.backend.text.events.$EventAccessorMap): this module's event accessors (none in the stand-in) go into the shared map.
package ly.img.android.pesdk.backend.text.events;

import java.util.HashMap;

public final class $EventAccessorMap {

    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = ly.img.android.events.$EventAccessorMap.classAccessorsMap;
}

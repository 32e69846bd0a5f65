// Stand-in for the photo editor SDK (class ly.img.android.events.$EventAccessorMap): the shared map from event classes to their accessors, which every module's map adds to.
package ly.img.android.events;

import java.util.HashMap;

public final class $EventAccessorMap {

    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = new HashMap<>();
}

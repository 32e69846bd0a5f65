/*
 * Exposes a map from classes to their event accessor classes, taken from the base events package.
 * Loading this class runs its static block, which reads the size of each feature module's own
 * accessor map. Reading a static field forces that module's class to initialize before the read
 * completes. Code that looks up accessors through this class therefore gets every listed module's
 * class initialized first. The order of the reads follows the list as written, and the base
 * package's map is touched last even though the field initializer has already loaded that class.
 */
package com.pelsara.snap.events;

import java.util.HashMap;

public final class $EventAccessorMap {
  /**
   * Assigning the field copies only the reference, so lookups here and in the base package see the
   * same map and the same entries.
   */
  public static final HashMap<Class<?>, Class<?>> classAccessorsMap = ly.img.android.events.$EventAccessorMap.classAccessorsMap;

  // touch each module's accessor map so its static initializer runs
  static {
    // The size results are discarded; each line exists only for the class initialization its field
    // access triggers.
    ly.img.android.pesdk.ui.sticker.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.frame.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.ui.brush.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.ui.overlay.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.focus.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.ui.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.ui.text_design.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.ui.text.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.ui.transform.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.text_design.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.ui.filter.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.filter.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.sticker.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.ui.frame.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.brush.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.adjustment.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.camera.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.sticker_smart.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.ui.adjustment.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.text.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.ui.all.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.pesdk.backend.overlay.events.$EventAccessorMap.classAccessorsMap.size();
    ly.img.android.events.$EventAccessorMap.classAccessorsMap.size();
  }
}

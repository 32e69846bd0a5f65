package com.pelsara.snap;

public final class BuildConfig {

  public final static boolean IMGLY_ENABLED = true;

  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.pelsara.snap";
  public final static String BUILD_TYPE = "release";
  public final static String VERSION_NAME = "2.1.4";
  public final static int VERSION_CODE = 31;

  private static class IMGLY_PROCESSOR_INIT extends IMGLYEvents {
    IMGLY_PROCESSOR_INIT() {
      super(null);
    }
  }
}

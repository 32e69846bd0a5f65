package ly.img.android.authorization;

  /* Android Asset Packaging Tool generated file describing your application's resources. */  public final class R { private R() {}  public static final class string { private string() {}  public static final int app_name = 2131820645; }}

package net.velberio.grandabus;

public final class BuildConfig {
  public static final String APPLICATION_ID = "net.velberio.grandabus";
  public static final String VERSION_NAME = "10.1.2";
}

package gsn.game.zingplaynew1;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

package vn.weldalia.sdk;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 0x7f020036;
	}
	public static final class style {
        public static final int AppBaseTheme = 0x7f07001a;
        public static final int AppTheme = 0x7f07001b;
    }
	
}

package garbelia.wheel;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int wheel_bg = 0x7f080103;
        public static final int wheel_val = 0x7f080104;

        private drawable() {}
    }
}

/*
 * Groups integer resource identifiers into nested constant classes by kind (strings, drawables,
 * view ids, raw files and styles) so other code can name each resource instead of writing a bare
 * number.
 */
package app.res;

/**
 * This is a contract for all app resources.
 *
 */
public final class AppResources {
    public static final class StringRes {
        public static final int app_name = 2131165241;
    }

    public static final class DrawableRes {
        public static final int ic_launcher = 2130837650;
        /** A gray border without padding. */
        public static final int gray_border_wo_padding = 2130837633;
    }

    public static final class IdRes {
        public static final int player_layout = 2131624124;
        public static final int play = 2131624076;
        public static final int pause = 2131624077;
        public static final int media_seekbar = 2131624125;
        public static final int playback_time = 2131624126;
    }

    public static final class RawRes {
        /**
         * Written in hexadecimal, unlike the decimal values above; both are plain int literals, so
         * the notation does not change how they are used.
         */
        public static final int aw_player = 0x7f040025;
    }

    public static final class Style {
        public static final int AppBaseTheme = 0x7f0b008f;
        public static final int AppTheme = 0x7f0b0090;
    }
}

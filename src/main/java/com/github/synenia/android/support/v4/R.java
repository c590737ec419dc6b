package com.github.synenia.android.support.v4;

public final class R {
    public static final class animator {
        public static final int fragment_close_enter=0x7f040010;
        public static final int fragment_close_exit=0x7f040011;
        public static final int fragment_fade_enter=0x7f040012;
        public static final int fragment_fade_exit=0x7f040013;
        public static final int fragment_open_enter=0x7f040014;
        public static final int fragment_open_exit=0x7f040015;
    }

    public static final class attr {
    /** fragment close: for entering fragment, leaving fragment
     */
        public static final int fragmentCloseEnterAnimation=0x7f010002;
        public static final int fragmentCloseExitAnimation=0x7f010003;
    /** fragment fade: for entering fragment, leaving fragment
     */
        public static final int fragmentFadeEnterAnimation=0x7f010004;
        public static final int fragmentFadeExitAnimation=0x7f010005;
    /** fragment open: for entering fragment, leaving fragment
     */
        public static final int fragmentOpenEnterAnimation=0x7f010000;
        public static final int fragmentOpenExitAnimation=0x7f010001;
    }

    public static final class drawable {
        public static final int ic_launcher=0x7f020066;
    }

    public static final class integer {

        public static final int config_activityDefaultDur=0x7f0a0001;

        public static final int config_activityShortDur=0x7f0a0000;
    }

    public static final class interpolator {

        public static final int decelerate_cubic=0x7f050000;

        public static final int decelerate_quad=0x7f050001;

        public static final int decelerate_quint=0x7f050002;
        public static final int linear=0x7f050003;
    }

    public static final class string {
        public static final int app_name=0x7f080000;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f090000;

        public static final int AppTheme=0x7f090001;
        public static final int Animation_Activity=0x7f090003;
        public static final int Animation=0x7f090002;
    }

    public static final class styleable {
        public static final int[] FragmentAnimation = {

            0x7f010000, 0x7f010001, 0x7f010002,
            0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int FragmentAnimation_fragmentOpenEnterAnimation = 0;
        public static final int FragmentAnimation_fragmentOpenExitAnimation = 1;
        public static final int FragmentAnimation_fragmentCloseEnterAnimation = 2;
        public static final int FragmentAnimation_fragmentCloseExitAnimation = 3;
        public static final int FragmentAnimation_fragmentFadeEnterAnimation = 4;
        public static final int FragmentAnimation_fragmentFadeExitAnimation = 5;
    }

}

package com.veldatia.libraryfragmenttransitionextended;

public final class R {
    public static final class animator {
        public static final int accordion_left_in=0x7f040000;
        public static final int accordion_left_out=0x7f040001;
        public static final int accordion_right_in=0x7f040002;
        public static final int accordion_right_out=0x7f040003;
        public static final int card_flip_horizontal_left_in=0x7f040004;
        public static final int card_flip_horizontal_left_out=0x7f040005;
        public static final int card_flip_horizontal_right_in=0x7f040006;
        public static final int card_flip_horizontal_right_out=0x7f040007;
        public static final int card_flip_vertical_left_in=0x7f040008;
        public static final int card_flip_vertical_left_out=0x7f040009;
        public static final int card_flip_vertical_right_in=0x7f04000a;
        public static final int card_flip_vertical_right_out=0x7f04000b;
        public static final int cube_left_in=0x7f04000c;
        public static final int cube_left_out=0x7f04000d;
        public static final int cube_right_in=0x7f04000e;
        public static final int cube_right_out=0x7f04000f;
        public static final int fragment_close_enter=0x7f040010;
        public static final int fragment_close_exit=0x7f040011;
        public static final int fragment_fade_enter=0x7f040012;
        public static final int fragment_fade_exit=0x7f040013;
        public static final int fragment_open_enter=0x7f040014;
        public static final int fragment_open_exit=0x7f040015;
        public static final int glide_fragment_horizontal_in=0x7f040016;
        public static final int glide_fragment_horizontal_out=0x7f040017;
        public static final int rotatedown_left_in=0x7f040018;
        public static final int rotatedown_left_out=0x7f040019;
        public static final int rotatedown_right_in=0x7f04001a;
        public static final int rotatedown_right_out=0x7f04001b;
        public static final int rotateup_left_in=0x7f04001c;
        public static final int rotateup_left_out=0x7f04001d;
        public static final int rotateup_right_in=0x7f04001e;
        public static final int rotateup_right_out=0x7f04001f;
        public static final int scalex_enter=0x7f040020;
        public static final int scalex_exit=0x7f040021;
        public static final int scalexy_enter=0x7f040022;
        public static final int scalexy_exit=0x7f040023;
        public static final int scaley_enter=0x7f040024;
        public static final int scaley_exit=0x7f040025;
        public static final int slide_fragment_horizontal_left_in=0x7f040026;
        public static final int slide_fragment_horizontal_left_out=0x7f040027;
        public static final int slide_fragment_horizontal_right_in=0x7f040028;
        public static final int slide_fragment_horizontal_right_out=0x7f040029;
        public static final int slide_fragment_in=0x7f04002a;
        public static final int slide_fragment_out=0x7f04002b;
        public static final int slide_fragment_vertical_left_in=0x7f04002c;
        public static final int slide_fragment_vertical_left_out=0x7f04002d;
        public static final int slide_fragment_vertical_right_in=0x7f04002e;
        public static final int slide_fragment_vertical_right_out=0x7f04002f;
        public static final int stack_left_in=0x7f040030;
        public static final int stack_left_out=0x7f040031;
        public static final int stack_right_in=0x7f040032;
        public static final int stack_right_out=0x7f040033;
        public static final int table_horizontal_left_int=0x7f040034;
        public static final int table_horizontal_left_out=0x7f040035;
        public static final int table_horizontal_right_in=0x7f040036;
        public static final int table_horizontal_right_out=0x7f040037;
        public static final int table_vertical_left_int=0x7f040038;
        public static final int table_vertical_left_out=0x7f040039;
        public static final int table_vertical_right_in=0x7f04003a;
        public static final int table_vertical_right_out=0x7f04003b;
        public static final int zoom_from_left_corner_left_in=0x7f04003c;
        public static final int zoom_from_left_corner_left_out=0x7f04003d;
        public static final int zoom_from_left_corner_right_in=0x7f04003e;
        public static final int zoom_from_left_corner_right_out=0x7f04003f;
        public static final int zoom_from_right_corner_left_in=0x7f040040;
        public static final int zoom_from_right_corner_left_out=0x7f040041;
        public static final int zoom_from_right_corner_right_in=0x7f040042;
        public static final int zoom_from_right_corner_right_out=0x7f040043;
        public static final int zoom_slide_horizontal_left_out=0x7f040044;
        public static final int zoom_slide_horizontal_right_out=0x7f040045;
        public static final int zoom_slide_horizontal_tablet_left_in=0x7f040046;
        public static final int zoom_slide_horizontal_tablet_right_in=0x7f040047;
        public static final int zoom_slide_vertical_left_out=0x7f040048;
        public static final int zoom_slide_vertical_right_out=0x7f040049;
        public static final int zoom_slide_vertical_tablet_left_in=0x7f04004a;
        public static final int zoom_slide_vertical_tablet_right_in=0x7f04004b;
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

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0000;
        public static final int activity_vertical_margin=0x7f0b0001;
    }

    public static final class drawable {
        public static final int ic_launcher=0x7f020066;
    }

    public static final class integer {

        public static final int half_slide_up_down_duration=0x7f0a0005;

        public static final int slide_up_down_duration=0x7f0a0004;
        public static final int slide_up_down_final_value=0x7f0a0006;

        public static final int config_activityDefaultDur=0x7f0a0001;

        public static final int config_activityShortDur=0x7f0a0000;

        public static final int card_flip_time_full=0x7f0a0002;

        public static final int card_flip_time_half=0x7f0a0003;
    }

    public static final class interpolator {

        public static final int decelerate_cubic=0x7f050000;

        public static final int decelerate_quad=0x7f050001;

        public static final int decelerate_quint=0x7f050002;
        public static final int linear=0x7f050003;
    }

    public static final class string {
        public static final int action_settings=0x7f080001;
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

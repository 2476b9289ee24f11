package com.example.photoswooper;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black=0x7f050021;
        public static int ic_launcher_background=0x7f050060;
        public static int white=0x7f0503b4;
    }
    public static final class dimen {
        private dimen() {}
        public static int duration_text_width=0x7f060092;
        public static int medium_icon=0x7f06032c;
        public static int padding_large=0x7f060401;
        public static int padding_medium=0x7f060402;
        public static int padding_small=0x7f060403;
        public static int padding_xlarge=0x7f060404;
        public static int padding_xsmall=0x7f060405;
        public static int small_icon=0x7f060406;
        public static int xsmall_icon=0x7f06040f;
    }
    public static final class drawable {
        private drawable() {}
        public static int arrow_counter_clockwise=0x7f070077;
        public static int arrow_left=0x7f070078;
        public static int arrow_square_out=0x7f070079;
        public static int arrows_clockwise=0x7f07007a;
        public static int arrows_counter_clockwise=0x7f07007b;
        public static int bookmark_simple=0x7f07007e;
        public static int books=0x7f07007f;
        public static int bug=0x7f070088;
        public static int calendar=0x7f070089;
        public static int calendar_dot=0x7f07008a;
        public static int calendar_dots=0x7f07008b;
        public static int caret_down=0x7f07008c;
        public static int caret_left=0x7f07008d;
        public static int caret_right=0x7f07008e;
        public static int chart=0x7f07008f;
        public static int chart_line_up=0x7f070090;
        public static int check=0x7f070091;
        public static int clock_counter_clockwise=0x7f070092;
        public static int copy=0x7f070093;
        public static int fast_forward=0x7f070099;
        public static int file_not_found_cat=0x7f07009a;
        public static int film_strip=0x7f07009b;
        public static int frame_corners=0x7f07009c;
        public static int funnel=0x7f07009d;
        public static int gear=0x7f07009e;
        public static int globe=0x7f07009f;
        public static int hard_drives=0x7f0700a0;
        public static int heart=0x7f0700a1;
        public static int hourglass_high=0x7f0700a2;
        public static int image=0x7f0700b8;
        public static int images=0x7f0700b9;
        public static int info=0x7f0700ba;
        public static int kofi=0x7f0700bb;
        public static int liberapay_logo_black_on_yellow=0x7f0700bc;
        public static int magnifying_glass=0x7f0700c9;
        public static int map=0x7f0700ca;
        public static int navigation_arrow=0x7f0700fa;
        public static int paint_brush_broad=0x7f070109;
        public static int palette=0x7f07010a;
        public static int paper_plane_tilt=0x7f07010b;
        public static int pause=0x7f07010c;
        public static int play=0x7f07010d;
        public static int repeat=0x7f07010e;
        public static int rewind=0x7f07010f;
        public static int selection_all=0x7f070110;
        public static int share_network=0x7f070111;
        public static int shuffle=0x7f070112;
        public static int sort_ascending=0x7f070113;
        public static int sort_descending=0x7f070114;
        public static int text_aa=0x7f070116;
        public static int timer=0x7f070117;
        public static int trash=0x7f07011a;
        public static int undo=0x7f07011b;
        public static int video=0x7f07011c;
        public static int x=0x7f07011d;
    }
    public static final class font {
        private font() {}
        public static int baloo=0x7f080000;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=0x7f0e0000;
        public static int ic_launcher_background=0x7f0e0001;
        public static int ic_launcher_foreground=0x7f0e0002;
        public static int ic_launcher_round=0x7f0e0003;
    }
    public static final class string {
        private string() {}
        public static int app_name=0x7f10001c;
        public static int cancel=0x7f10002b;
        public static int cancel_selection=0x7f10002c;
        public static int common_settings=0x7f100033;
        public static int common_settings_desc=0x7f100034;
        public static int confirm=0x7f100035;
        public static int confirm_delete=0x7f100036;
        public static int confirm_restart_tutorial=0x7f100037;
        public static int copy_crash_log_contents=0x7f100038;
        public static int crash_log=0x7f100039;
        public static int crash_reporting_options=0x7f10003a;
        public static int create_issue_url=0x7f10003b;
        public static int dismiss=0x7f10003e;
        public static int donate=0x7f10003f;
        public static int donate_to_loowiz=0x7f100040;
        public static int donate_to_loowiz_desc=0x7f100041;
        public static int dynamic_theme=0x7f100043;
        public static int dynamic_theme_desc=0x7f100044;
        public static int email_bug_report=0x7f100045;
        public static int enable_media_selection=0x7f100046;
        public static int enable_statistics=0x7f100047;
        public static int enable_statistics_desc=0x7f100048;
        public static int enable_stats=0x7f100049;
        public static int enable_stats_desc=0x7f10004a;
        public static int end_tutorial=0x7f10004b;
        public static int fast_forward=0x7f10005a;
        public static int for_info_about_these_actions=0x7f10005b;
        public static int go_to_permission_settings=0x7f10005c;
        public static int info=0x7f100061;
        public static int kofi=0x7f100063;
        public static int liberapay=0x7f100064;
        public static int loop_videos=0x7f100065;
        public static int loop_videos_desc=0x7f100066;
        public static int media_permission_request=0x7f1000d1;
        public static int next=0x7f100117;
        public static int no_deleted_photos=0x7f100118;
        public static int no_kept_photos=0x7f100119;
        public static int no_photos_to_review=0x7f10011a;
        public static int no_snoozed_photos=0x7f10011b;
        public static int num_photos_per_stack=0x7f10011d;
        public static int onboarding_app_desc=0x7f10011e;
        public static int onboarding_title=0x7f10011f;
        public static int online_bug_report=0x7f100120;
        public static int open_externally_desc=0x7f100121;
        public static int open_externally_title=0x7f100122;
        public static int options_for_current_preference=0x7f100123;
        public static int pause_background_media=0x7f100129;
        public static int pause_background_media_desc=0x7f10012a;
        public static int pause_current_video=0x7f10012b;
        public static int permanently_delete=0x7f10012c;
        public static int permanently_delete_desc=0x7f10012d;
        public static int photoswooper_crash_log=0x7f10012e;
        public static int photoswooper_has_crashed=0x7f10012f;
        public static int prefs_appearance_desc=0x7f100130;
        public static int prefs_appearance_title=0x7f100131;
        public static int prefs_backup_restore_desc=0x7f100132;
        public static int prefs_backup_restore_title=0x7f100133;
        public static int prefs_behaviour_desc=0x7f100134;
        public static int prefs_behaviour_title=0x7f100135;
        public static int prefs_statistics_desc=0x7f100136;
        public static int press_back_again_to_exit=0x7f100137;
        public static int previous=0x7f100138;
        public static int reduce_animations=0x7f10013b;
        public static int reduce_animations_desc=0x7f10013c;
        public static int report_bug=0x7f10013d;
        public static int restart_later=0x7f10013e;
        public static int restart_now=0x7f10013f;
        public static int restart_photoswooper=0x7f100140;
        public static int restart_required_for_preference=0x7f100141;
        public static int restart_tutorial=0x7f100142;
        public static int review=0x7f100143;
        public static int review_screen=0x7f100144;
        public static int rewind=0x7f100145;
        public static int see=0x7f10014a;
        public static int select_all=0x7f10014b;
        public static int select_item=0x7f10014c;
        public static int selected=0x7f10014d;
        public static int settings=0x7f10014e;
        public static int settings_desc=0x7f10014f;
        public static int settings_screen=0x7f100150;
        public static int share=0x7f100151;
        public static int share_crash_log=0x7f100152;
        public static int share_desc=0x7f100153;
        public static int show_info=0x7f100154;
        public static int show_review=0x7f100155;
        public static int show_review_dialog_again=0x7f100156;
        public static int show_settings=0x7f100157;
        public static int show_stats=0x7f100158;
        public static int skip=0x7f10015b;
        public static int skip_review=0x7f10015c;
        public static int skip_review_desc=0x7f10015d;
        public static int snooze=0x7f10015f;
        public static int snooze_desc=0x7f100160;
        public static int start_tutorial=0x7f100161;
        public static int start_week_on_monday=0x7f100162;
        public static int start_week_on_monday_desc=0x7f100163;
        public static int statistics=0x7f100167;
        public static int statistics_required=0x7f100168;
        public static int statistics_screen=0x7f100169;
        public static int swipe_retention_time=0x7f10016b;
        public static int swiped_photos_will_show_here=0x7f10016c;
        public static int system_font=0x7f10016e;
        public static int system_font_desc=0x7f10016f;
        public static int tap_again_to_dismiss=0x7f100171;
        public static int thanks_for_donating=0x7f100173;
        public static int the_file_is_empty=0x7f100174;
        public static int the_wiki=0x7f100175;
        public static int this_will_discard_items_marked_as_deleted=0x7f100176;
        public static int try_it=0x7f100179;
        public static int tutorial_bottom_sheet_desc=0x7f10017a;
        public static int tutorial_bottom_sheet_title=0x7f10017b;
        public static int tutorial_bottom_sheet_try=0x7f10017c;
        public static int tutorial_end_desc=0x7f10017d;
        public static int tutorial_end_title=0x7f10017e;
        public static int tutorial_filter_sort_desc=0x7f10017f;
        public static int tutorial_filter_sort_title=0x7f100180;
        public static int tutorial_filter_sort_try=0x7f100181;
        public static int tutorial_review_desc=0x7f100182;
        public static int tutorial_review_try=0x7f100183;
        public static int tutorial_statistics_desc=0x7f100184;
        public static int tutorial_statistics_try=0x7f100185;
        public static int tutorial_swipe_left_desc=0x7f100186;
        public static int tutorial_swipe_left_title=0x7f100187;
        public static int tutorial_swipe_right_desc=0x7f100188;
        public static int tutorial_swipe_right_title=0x7f100189;
        public static int tutorial_tap_title=0x7f10018a;
        public static int unable_to_load_image=0x7f10018b;
        public static int unswipe=0x7f10018c;
        public static int unswipe_selected_photos=0x7f10018d;
        public static int use_filter_by_default=0x7f10018e;
        public static int value_for_above_preference=0x7f10018f;
    }
    public static final class style {
        private style() {}
        public static int Base_Theme_PhotoSwooper=0x7f110077;
        public static int Theme_PhotoSwooper=0x7f1102bd;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules=0x7f130000;
        public static int data_extraction_rules=0x7f130001;
    }
}

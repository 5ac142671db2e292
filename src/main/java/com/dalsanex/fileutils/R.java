package com.dalsanex.fileutils;

/**
 * Compile-time resource identifiers, grouped by the resource type they
 * represent beneath each of the inner classes.
 */
public final class R {
    public static final class array {
        public static final int lockTypeOptions = 0x7f080000;
        public static final int sort_order_title = 0x7f080001;
        public static final int slideshowDurationTitles = 0x7f080002;
        public static final int slideshowDurationValues = 0x7f080003;
        public static final int slideshowAnimationTitles = 0x7f080004;
        public static final int slideshowAnimationValues = 0x7f080005;
        public static final int slideshowOrderTitles = 0x7f080006;
        public static final int slideshowOrderValues = 0x7f080007;
        public static final int lockTypeVals = 0x7f080008;
        public static final int vault_titles = 0x7f080009;
    }
    public static final class style {
        public static final int galleryButton = 0x7f070000;
        public static final int AnimatedTheme = 0x7f070009;
        public static final int AnimatedThemeFullscreen = 0x7f07000a;
        public static final int AnimatedThemeSlideUp = 0x7f07000b;
        public static final int AnimatedThemeWithTitle = 0x7f07000c;
        public static final int NoDisplay = 0x7f070008;
        public static final int slideshowButton = 0x7f070005;
        public static final int actionBar = 0x7f070006;
        public static final int CustomButton = 0x7f070007;
        public static final int bottomButton = 0x7f070003;
        public static final int Button = 0x7f070001;
        public static final int pinButton = 0x7f070002;
        public static final int SlideUp_Window = 0x7f07000e;
        public static final int folder_count_picsbrowser = 0x7f070004;
        public static final int MyAnimation_Window = 0x7f07000d;
    }
    public static final class xml {
        public static final int settings = 0x7f050000;
    }
    public static final class string {
        public static final int Acra_toast = 0x7f060072;
        public static final int marketRatingMessage = 0x7f060002;
        public static final int voice_volume = 0x7f06000a;
        public static final int disguise_back = 0x7f06000c;
        public static final int vibrate = 0x7f06000b;
        public static final int setup_taketutorial = 0x7f06001f;
        public static final int send_message = 0x7f060017;
        public static final int save = 0x7f060018;
        public static final int success_setup = 0x7f06001c;
        public static final int error_generic = 0x7f06001b;
        public static final int success_pass_set = 0x7f06001a;
        public static final int error_nosd = 0x7f060019;
        public static final int error_passwordmatch = 0x7f060020;
        public static final int button_gotovault = 0x7f060021;
        public static final int button_sendemail = 0x7f060022;
        public static final int hello = 0x7f060000;
        public static final int menu_sortBy = 0x7f06004b;
        public static final int menu_lock = 0x7f06004c;
        public static final int menu_vault = 0x7f06004d;
        public static final int settings_sortPicture = 0x7f06004e;
        public static final int settings_sortPicturesSummary = 0x7f06004f;
        public static final int settings_disguiseSummaryOn = 0x7f060050;
        public static final int settings_disguiseSummaryOff = 0x7f060051;
        public static final int settings_disguiseTitle = 0x7f060052;
        public static final int settings_autoLockTitle = 0x7f060053;
        public static final int settings_autoLockSummary = 0x7f060054;
        public static final int settings_lockScreenTitle = 0x7f060055;
        public static final int settings_lockScreenSummary = 0x7f060056;
        public static final int settings_pinTitle = 0x7f060057;
        public static final int settings_pinSummary = 0x7f060058;
        public static final int incognito_msg = 0x7f060059;
        public static final int vault_locked_apps = 0x7f06007d;
        public static final int app_name = 0x7f060001;
        public static final int selectFolder = 0x7f060003;
        public static final int cancel = 0x7f060004;
        public static final int alarm_volume = 0x7f060005;
        public static final int music_volume = 0x7f060006;
        public static final int notification_volume = 0x7f060007;
        public static final int ringer_volume = 0x7f060008;
        public static final int system_volume = 0x7f060009;
        public static final int button_login = 0x7f06000d;
        public static final int button_forgotpass = 0x7f06000e;
        public static final int enter_password = 0x7f06000f;
        public static final int password_help = 0x7f060010;
        public static final int button_contact_dev = 0x7f060011;
        public static final int password_help_send = 0x7f060012;
        public static final int button_ok = 0x7f060013;
        public static final int button_cancel = 0x7f060014;
        public static final int toast_sendingpass = 0x7f060015;
        public static final int error_wrongpass = 0x7f060016;
        public static final int button_yes = 0x7f06001d;
        public static final int button_no = 0x7f06001e;
        public static final int help_title = 0x7f060023;
        public static final int help_text = 0x7f060024;
        public static final int main_pass = 0x7f060025;
        public static final int unhide = 0x7f060026;
        public static final int delete = 0x7f060027;
        public static final int audio_folder = 0x7f060028;
        public static final int video_folder = 0x7f060029;
        public static final int picture = 0x7f06002a;
        public static final int audio_selectplayer = 0x7f06002b;
        public static final int rename = 0x7f06002c;
        public static final int send = 0x7f06002d;
        public static final int send_audio_file = 0x7f06002e;
        public static final int file_size = 0x7f06002f;
        public static final int duration = 0x7f060030;
        public static final int start_rename = 0x7f060031;
        public static final int success_rename = 0x7f060032;
        public static final int error_rename = 0x7f060033;
        public static final int success_unhide = 0x7f060034;
        public static final int error_unhide = 0x7f060035;
        public static final int start_unhide = 0x7f060036;
        public static final int success_delete = 0x7f060037;
        public static final int error_delete = 0x7f060038;
        public static final int start_delete = 0x7f060039;
        public static final int error_permissions = 0x7f06003a;
        public static final int create_folder = 0x7f06003b;
        public static final int select_folder = 0x7f06003c;
        public static final int rename_folder = 0x7f06003d;
        public static final int delete_folder = 0x7f06003e;
        public static final int unhide_folder = 0x7f06003f;
        public static final int menu_stopslideshow = 0x7f060040;
        public static final int menu_startslideshow = 0x7f060041;
        public static final int folder_pic = 0x7f060042;
        public static final int do_not_show_this_message = 0x7f060043;
        public static final int rHidePic_popupOneTitle = 0x7f060044;
        public static final int rHideVid_popupOneTitle = 0x7f060045;
        public static final int rHideAud_popupOneTitle = 0x7f060046;
        public static final int rHide_hideInFolder = 0x7f060047;
        public static final int pBrow_startSlideShow = 0x7f060048;
        public static final int menu_markMultiple = 0x7f060049;
        public static final int menu_exitMarkMultiple = 0x7f06004a;
        public static final int incognito_usage = 0x7f06005a;
        public static final int nomedia_here = 0x7f06005b;
        public static final int setup_msg1 = 0x7f06005c;
        public static final int setup_locktype_pin = 0x7f06005d;
        public static final int setup_locktype_pin_msg = 0x7f06005e;
        public static final int setup_locktype_pwd = 0x7f06005f;
        public static final int setup_locktype_pwd_msg = 0x7f060060;
        public static final int setup_locktype_question = 0x7f060061;
        public static final int setup_start_button1 = 0x7f060062;
        public static final int setup_pin_error = 0x7f060063;
        public static final int setup_pin_dialogTitle = 0x7f060064;
        public static final int setup_pin_dialogMsg = 0x7f060065;
        public static final int setup_pin_success = 0x7f060066;
        public static final int setup_pin_hint = 0x7f060067;
        public static final int setup_pwd_hint = 0x7f060068;
        public static final int setup_pwd_dialogTitle = 0x7f060069;
        public static final int setup_pwd_dialogMsg = 0x7f06006a;
        public static final int setup_pwd_success = 0x7f06006b;
        public static final int setup_rEmail_dialogTitle = 0x7f06006c;
        public static final int setup_rEmail_dialogMsg = 0x7f06006d;
        public static final int setup_rEmail_success = 0x7f06006e;
        public static final int setup_rEmail_hint = 0x7f06006f;
        public static final int setup_makechanges_dialogMsg = 0x7f060070;
        public static final int setup_makechanges_dialogTitle = 0x7f060071;
        public static final int appVersion = 0x7f060073;
        public static final int thumbView_unhideDialogMsg = 0x7f060074;
        public static final int thumbView_folderThumbChanged = 0x7f060075;
        public static final int thumbView_deleteDialogMsg = 0x7f060076;
        public static final int vault_escape_message = 0x7f060077;
        public static final int vault_lets_hide = 0x7f060078;
        public static final int vault_scanstart = 0x7f060079;
        public static final int vault_scanstop = 0x7f06007a;
        public static final int vault_nobrowser = 0x7f06007b;
        public static final int vault_nobrowser_title = 0x7f06007c;
        public static final int vault_file_encryption = 0x7f06007e;
        public static final int vault_hide_apps_first = 0x7f06007f;
    }
    public static final class anim {
        public static final int fade_in = 0x7f040004;
        public static final int fade_out = 0x7f040005;
        public static final int slide_in_right = 0x7f040006;
        public static final int slide_out_left = 0x7f040007;

        public static final int zoom_enter = 0x7f040008;
        public static final int zoom_exit = 0x7f040009;
        public static final int activity_open = 0x7f040001;
        public static final int activity_close = 0x7f040000;
        public static final int activity_slide_up = 0x7f040003;
        public static final int activity_slide_down = 0x7f040002;
    }
    public static final class color {
        public static final int white = 0x7f090001;
        public static final int grey = 0x7f090002;
        public static final int black = 0x7f090000;
        public static final int black_translucent = 0x7f090003;
        public static final int blue = 0x7f090004;
    }
    public static final class drawable {
        public static final int bottombtn = 0x7f020006;
        public static final int blackbtn = 0x7f020003;
        public static final int newbtn = 0x7f020053;
        public static final int disguise_title = 0x7f02000e;
        public static final int icon = 0x7f020038;
        public static final int logo = 0x7f020051;
        public static final int hide_app_msg = 0x7f020029;
        public static final int messaging = 0x7f020052;
        public static final int arrow = 0x7f020001;
        public static final int blackbtn_click = 0x7f020004;
        public static final int blackbtn_on = 0x7f020005;
        public static final int bottombtn_click = 0x7f020007;
        public static final int bottombtn_on = 0x7f020008;
        public static final int newbtn_click = 0x7f020054;
        public static final int newbtn_on = 0x7f020055;
        public static final int disguise_title_btn = 0x7f02000f;
        public static final int disguise_title_on = 0x7f020010;
        public static final int loading = 0x7f02004f;
        public static final int no_root = 0x7f020056;
        public static final int divider_horizontal_dim_dark = 0x7f020011;
        public static final int rounded_border_dark = 0x7f02005d;
        public static final int rounded_border_blue = 0x7f02005c;
        public static final int rounded_border_1 = 0x7f02005b;
        public static final int transparent_background = 0x7f02006e;
        public static final int translucent_background = 0x7f02006f;

        public static final int vib_on = 0x7f02006c;
        public static final int vib_off = 0x7f02006b;

        public static final int idiot_help = 0x7f02004d;
        public static final int lock_small = 0x7f020050;
        public static final int indicator_autocrop = 0x7f02004e;

        public static final int action_bar_bg = 0x7f020000;
        public static final int arrow_down = 0x7f020002;

        // File Manager
        public static final int icon_text = 0x7f020049;
        public static final int icon_html = 0x7f020042;
        public static final int icon_script = 0x7f020048;
        public static final int icon_font = 0x7f020040;
        public static final int icon_picture = 0x7f020046;
        public static final int icon_music = 0x7f020043;
        public static final int icon_doc = 0x7f02003c;
        public static final int icon_exe = 0x7f02003d;
        public static final int icon_explorer = 0x7f02003e;
        public static final int icon_pc = 0x7f020044;
        public static final int icon_ppt = 0x7f020047;
        public static final int icon_xls = 0x7f02004c;
        public static final int icon_cal = 0x7f02003b;
        public static final int icon_pdf = 0x7f020045;
        public static final int icon_video = 0x7f02004b;
        public static final int icon_generic = 0x7f020041;
        public static final int picsbrowser_bg = 0x7f020059;
        public static final int folder_arrow_down = 0x7f020012;
        public static final int icon_folder = 0x7f02003f;

        // Vault
        public static final int pin_lockscreen = 0x7f02005a;
        public static final int password_lockscreen = 0x7f020057;
        public static final int vault_filemanager = 0x7f020062;
        public static final int vault_browser = 0x7f02005f;
        public static final int vault_pictures = 0x7f020068;
        public static final int vault_music = 0x7f020065;
        public static final int vault_video = 0x7f02006a;
        public static final int vault_other = 0x7f020066;
        public static final int vault_apps = 0x7f02005e;
        public static final int vault_lockapps = 0x7f020064;
        public static final int vault_facebook = 0x7f020061;
        public static final int vault_settings = 0x7f020069;
        public static final int vault_help = 0x7f020063;
        public static final int vault_pic = 0x7f020067;
        public static final int vault_enc = 0x7f020060;

        public static final int icon_apk = 0x7f020039;
        public static final int icon_audio = 0x7f02003a;
        public static final int icon_vid = 0x7f02004a;

        public static final int video_nothumb = 0x7f02006d;
        public static final int pic_default = 0x7f020058;

        // Gallery Styles
        public static final int galbtn = 0x7f02001d;
        public static final int galbtn_click = 0x7f02001e;
        public static final int galbtn_on = 0x7f02001f;
        public static final int gifbtn = 0x7f020026;
        public static final int gifbtn_click = 0x7f020027;
        public static final int gifbtn_on = 0x7f020028;
        public static final int gif_backward_icon = 0x7f020020;
        public static final int gif_forward_icon = 0x7f020021;
        public static final int gif_loading_icon = 0x7f020022;
        public static final int gif_pause_icon = 0x7f020023;
        public static final int gif_play_icon = 0x7f020024;
        public static final int gif_stop_icon = 0x7f020025;
        public static final int gal_set_icon = 0x7f02001a;
        public static final int gal_rotate_icon = 0x7f020019;
        public static final int gal_share_icon = 0x7f02001b;
        public static final int gal_bar_bg = 0x7f020013;
        public static final int gal_del_icon = 0x7f020014;
        public static final int gal_info_icon = 0x7f020015;
        public static final int gal_next_icon = 0x7f020016;
        public static final int gal_play_icon = 0x7f020017;
        public static final int gal_prev_icon = 0x7f020018;
        public static final int gal_unhide_icon = 0x7f02001c;

        // Menu icons
        public static final int ic_menu_preferences = 0x7f020030;
        public static final int ic_menu_add = 0x7f02002a;
        public static final int ic_menu_delete = 0x7f02002c;
        public static final int ic_menu_refresh = 0x7f020031;
        public static final int ic_menu_info_details = 0x7f02002e;
        public static final int ic_menu_mark = 0x7f02002f;
        public static final int ic_menu_set_as = 0x7f020034;
        public static final int ic_menu_slideshow = 0x7f020036;
        public static final int ic_menu_sort_alphabetically = 0x7f020037;
        public static final int ic_menu_help = 0x7f02002d;
        public static final int ic_menu_block = 0x7f02002b;
        public static final int ic_menu_share = 0x7f020035;
        public static final int ic_menu_send = 0x7f020033;
        public static final int ic_menu_revert = 0x7f020032;

        // Cropping Drawables
        public static final int camera_crop_width = 0x7f02000b;
        public static final int camera_crop_height = 0x7f02000a;

        public static final int checkbox_tick = 0x7f02000c;
        public static final int btn_close = 0x7f020009;
        public static final int checkbox_tick_old = 0x7f02000d;
    }
    public static final class id {
        public static final int ad = 0x7f0b0001;
        public static final int viewAnimator1 = 0x7f0b0000;
        public static final int GridView01 = 0x7f0b0002;
        public static final int ListView01 = 0x7f0b0004;
        public static final int Button01 = 0x7f0b0003;
        public static final int ImageView01 = 0x7f0b0005;
        public static final int Button02 = 0x7f0b0009;
        public static final int ImageView02 = 0x7f0b0007;
        public static final int TextView01 = 0x7f0b000a;
        public static final int linearLayout1 = 0x7f0b0006;
        public static final int LinearLayout01 = 0x7f0b000f;
        public static final int TextView02 = 0x7f0b000b;
        public static final int viewStub1 = 0x7f0b0010;
        public static final int fileName = 0x7f0b0011;
        public static final int fileSize = 0x7f0b0012;
        public static final int image = 0x7f0b0013;
        public static final int list = 0x7f0b000e;
        public static final int folderTitle = 0x7f0b000d;
        public static final int save = 0x7f0b0014;
        public static final int discard = 0x7f0b0015;
        public static final int progressBar1 = 0x7f0b0017;
        public static final int textView1 = 0x7f0b0016;
        public static final int tableLayout1 = 0x7f0b0018;
        public static final int pic_folders = 0x7f0b0019;
        public static final int pic_images = 0x7f0b001a;
        public static final int tableLayout2 = 0x7f0b001d;
        public static final int textView11 = 0x7f0b001c;
        public static final int pic_size = 0x7f0b001b;
        public static final int tableRow5 = 0x7f0b001e;
        public static final int vid_folders = 0x7f0b0020;
        public static final int textView2 = 0x7f0b001f;
        public static final int vid_images = 0x7f0b0023;
        public static final int textView3 = 0x7f0b0022;
        public static final int tableRow2 = 0x7f0b0024;
        public static final int textView4 = 0x7f0b0025;
        public static final int vid_size = 0x7f0b0026;
        public static final int progressBar2 = 0x7f0b0027;
        public static final int tableRow1 = 0x7f0b0021;
        public static final int toLock = 0x7f0b0028;
        public static final int idiot_help = 0x7f0b0029;
        public static final int alarm = 0x7f0b002a;
        public static final int alarm_seek = 0x7f0b002b;
        public static final int music = 0x7f0b002c;
        public static final int music_seek = 0x7f0b002d;
        public static final int notification = 0x7f0b002e;
        public static final int notification_seek = 0x7f0b002f;
        public static final int ringer = 0x7f0b0030;
        public static final int ringer_seek = 0x7f0b0031;
        public static final int system = 0x7f0b0032;
        public static final int system_seek = 0x7f0b0033;
        public static final int voice = 0x7f0b0034;
        public static final int voice_seek = 0x7f0b0035;
        public static final int notification_vibrate = 0x7f0b0036;
        public static final int editText1 = 0x7f0b0037;
        public static final int viewFlipper1 = 0x7f0b0038;
        public static final int listView1 = 0x7f0b0039;
        public static final int listView2 = 0x7f0b003a;
        public static final int button1 = 0x7f0b0008;
        public static final int imageView1 = 0x7f0b000c;
        public static final int button2 = 0x7f0b003b;
        public static final int imageView2 = 0x7f0b003f;
        public static final int button4 = 0x7f0b003c;
        public static final int button3 = 0x7f0b003d;
        public static final int button5 = 0x7f0b003e;
        public static final int Button03 = 0x7f0b0040;
        public static final int currentView = 0x7f0b0041;
        public static final int gallery_info = 0x7f0b0046;
        public static final int imageButton5 = 0x7f0b0042;
        public static final int imageButton6 = 0x7f0b0043;
        public static final int imageButton7 = 0x7f0b0044;
        public static final int imageButton8 = 0x7f0b0045;
        public static final int linearLayout2 = 0x7f0b0047;
        public static final int imageButton1 = 0x7f0b0048;
        public static final int imageButton2 = 0x7f0b0049;
        public static final int imageButton3 = 0x7f0b004a;
        public static final int imageButton4 = 0x7f0b004b;
        public static final int imageButton9 = 0x7f0b004c;
        public static final int LinearLayout02 = 0x7f0b0050;
        public static final int ScrollView01 = 0x7f0b004d;
        public static final int textview01 = 0x7f0b004e;
        public static final int TextView04 = 0x7f0b004f;
        public static final int paypal = 0x7f0b0051;
        public static final int market = 0x7f0b0052;
        public static final int TextView03 = 0x7f0b0053;
        public static final int enter_key = 0x7f0b0054;
        public static final int contact_us = 0x7f0b0055;
        public static final int thumb_view_grid = 0x7f0b0056;
        public static final int login_input = 0x7f0b0057;
        public static final int login = 0x7f0b0058;
        public static final int forgotPass = 0x7f0b0059;
        public static final int ad2 = 0x7f0b005a;
        public static final int relativeLayout1 = 0x7f0b005e;
        public static final int button0 = 0x7f0b0061;
        public static final int button7 = 0x7f0b005f;
        public static final int button8 = 0x7f0b0060;
        public static final int button11 = 0x7f0b0062;
        public static final int button10 = 0x7f0b0063;
        public static final int button9 = 0x7f0b0065;
        public static final int button6 = 0x7f0b0064;
        public static final int RelativeLayout01 = 0x7f0b0066;
        public static final int TextView05 = 0x7f0b0067;
        public static final int view1 = 0x7f0b0068;
        public static final int view2 = 0x7f0b0069;
        public static final int LinearLayout1 = 0x7f0b006b;
        public static final int frameLayout1 = 0x7f0b006c;
        public static final int gifView = 0x7f0b006a;
        public static final int quick_help = 0x7f0b006d;
        public static final int folder_icon = 0x7f0b006e;
        public static final int folderName = 0x7f0b006f;
        public static final int folderStats = 0x7f0b0070;
        public static final int createFolder = 0x7f0b0076;
        public static final int VideoView01 = 0x7f0b0072;
        public static final int checkBox1 = 0x7f0b0071;

        public static final int menu_contact_us = 0x7f0b008c;
        public static final int menu_vault_mediascanner = 0x7f0b008b;
        public static final int menu_slideshow = 0x7f0b0079;
        public static final int menu_send = 0x7f0b007b;
        public static final int menu_gif = 0x7f0b007f;
        public static final int menu_rotatePic = 0x7f0b0080;
        public static final int menu_help = 0x7f0b0075;
        public static final int wallpapers = 0x7f0b007a;
        public static final int PicsBrowser_grid = 0x7f0b005b;
        public static final int hide_ads = 0x7f0b008d;

        public static final int PicsBrowser_imageView = 0x7f0b005c;
        public static final int PicsBrowser_textView = 0x7f0b005d;

        public static final int details = 0x7f0b0081;
        public static final int unhide = 0x7f0b007c;
        public static final int delete = 0x7f0b007d;
        public static final int refreshHidden = 0x7f0b0073;
        public static final int restartLauncher = 0x7f0b0074;
        public static final int markMultiple = 0x7f0b0078;
        public static final int Options = 0x7f0b007e;
        public static final int settings = 0x7f0b0088;

        public static final int sortBy = 0x7f0b0077;
        public static final int sortDesc = 0x7f0b0083;
        public static final int sortAsc = 0x7f0b0082;
        public static final int sortDateDesc = 0x7f0b0087;
        public static final int sortDateAsc = 0x7f0b0086;
        public static final int sortSizeDesc = 0x7f0b0085;
        public static final int sortSizeAsc = 0x7f0b0084;
        public static final int sortCountAsc = 0x7f0b0089;
        public static final int sortCountDesc = 0x7f0b008a;

    }
    public static final class attr {
    }
    public static final class menu {
        public static final int vault = 0x7f0a0007;
        public static final int gallery_view_new = 0x7f0a0002;
        public static final int thumb_view = 0x7f0a0006;
        public static final int pics_browser_actual = 0x7f0a0005;
        public static final int generic_child = 0x7f0a0003;
        public static final int generic_parent = 0x7f0a0004;
        public static final int apps = 0x7f0a0000;
        public static final int filemanager = 0x7f0a0001;
    }
    public static final class layout {
        // Layout xml files
        public static final int start_setup = 0x7f030024;
        public static final int vault_adfree = 0x7f03002f;
        public static final int vault = 0x7f03002e;
        public static final int main = 0x7f030018;
        public static final int pics_browser = 0x7f03001b;
        public static final int pics_browser_gridview = 0x7f03001d;
        public static final int pics_browser_large = 0x7f03001e;
        public static final int pics_browser_large_gridview = 0x7f030020;
        public static final int pinview = 0x7f030021;
        public static final int edittext = 0x7f03000b;
        public static final int no_media_layout = 0x7f030019;
        public static final int pics_browser_adfree = 0x7f03001c;
        public static final int no_media_layout_adfree = 0x7f03001a;
        public static final int pics_browser_large_adfree = 0x7f03001f;
        public static final int vault_gridview = 0x7f030030;
        public static final int thumb_view = 0x7f030025;
        public static final int thumb_view_grid = 0x7f030028;
        public static final int thumb_view_large = 0x7f030029;
        public static final int thumb_view_large_grid = 0x7f03002b;
        public static final int zalvefen = 0x7f03002d;
        public static final int thumb_view_adfree = 0x7f030026;
        public static final int thumb_view_bottom_bar = 0x7f030027;
        public static final int thumbview_include = 0x7f03002c;
        public static final int setup_lockscreen_type = 0x7f030022;
        public static final int hide_ads_help = 0x7f030015;
        public static final int internal_hider_grid = 0x7f030017;
        public static final int video_player = 0x7f03003c;
        public static final int internal_hider_adfree = 0x7f030016;
        public static final int thumb_view_large_adfree = 0x7f03002a;
        public static final int video_player_adfree = 0x7f03003d;

        // File Manager layouts
        public static final int filemanager_listview = 0x7f030011;
        public static final int filemanager_detailsview = 0x7f030010;
        public static final int filemanager_adfree = 0x7f03000f;
        public static final int filemanager = 0x7f03000e;

        public static final int video_browser_parent_adfree = 0x7f030038;
        public static final int video_browser_parent = 0x7f030037;
        public static final int video_browser_parent_listview = 0x7f030039;
        public static final int video_browser_child = 0x7f030031;
        public static final int video_browser_child_grid = 0x7f030033;
        public static final int video_browser_child_grid_adfree = 0x7f030034;
        public static final int video_browser_child_gridview = 0x7f030035;
        public static final int video_browser_child_listview = 0x7f030036;
        public static final int video_browser_child_adfree = 0x7f030032;

        public static final int gallery = 0x7f030014;
        public static final int disguise_adfree = 0x7f03000a;
        public static final int disguise = 0x7f030009;

        public static final int audio_browser_child = 0x7f030004;
        public static final int audio_browser_child_listview = 0x7f030006;
        public static final int audio_browser_child_adfree = 0x7f030005;

        public static final int folderselector_listview = 0x7f030013;
        public static final int folderselector = 0x7f030012;
        public static final int slideshow = 0x7f030023;
        public static final int enc_filemanager_adfree = 0x7f03000d;
        public static final int enc_filemanager = 0x7f03000c;
        public static final int cropimage = 0x7f030007;

        public static final int apps_hidden_apps_parent_listview = 0x7f030003;
        public static final int apps_hidden_apps_parent_gridview = 0x7f030002;
        public static final int apps_hidden_apps_parent_adfree = 0x7f030001;
        public static final int apps_hidden_apps_parent = 0x7f030000;
        public static final int details_screen = 0x7f030008;
        public static final int video_intent_parent = 0x7f03003b;
        public static final int video_intent_listview = 0x7f03003a;
    }
}

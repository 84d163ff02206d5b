package tk2013.useful_clipboard;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int listview_added_animation = 2130772001;

        public static int listview_deleted_animation = 2130772002;

        public static int listview_selected_animation = 2130772003;
    }

    public static final class attr {
        private attr() {}

        public static int appWidgetInnerRadius = 2130903098;

        public static int appWidgetPadding = 2130903099;

        public static int appWidgetRadius = 2130903100;
    }

    public static final class bool {
        private bool() {}

        public static int ga_autoActivityTracking = 2130968581;

        public static int ga_reportUncaughtExceptions = 2130968582;
    }

    public static final class color {
        private color() {}

        public static int BlueA200 = 2131034112;

        public static int Indigo100 = 2131034113;

        public static int Indigo200 = 2131034114;

        public static int Indigo400 = 2131034115;

        public static int Indigo50 = 2131034116;

        public static int black = 2131034150;

        public static int black2 = 2131034151;

        public static int light_blue_ = 2131034229;

        public static int light_blue_200 = 2131034230;

        public static int light_blue_50 = 2131034231;

        public static int light_blue_600 = 2131034232;

        public static int light_blue_900 = 2131034233;

        public static int original = 2131034890;

        public static int purple_200 = 2131034899;

        public static int purple_500 = 2131034900;

        public static int purple_700 = 2131034901;

        public static int teal_200 = 2131034914;

        public static int teal_700 = 2131034915;

        public static int white = 2131034918;
    }

    public static final class dimen {
        private dimen() {}

        public static int widget_margin = 2131100453;
    }

    public static final class drawable {
        private drawable() {}

        public static int blank1 = 2131165309;

        public static int btn_round = 2131165318;

        public static int example_appwidget_preview = 2131165343;

        public static int getting = 2131165344;

        public static int ic_baseline_add_24 = 2131165348;

        public static int ic_baseline_add_48 = 2131165349;

        public static int ic_baseline_add_circle_24 = 2131165350;

        public static int ic_baseline_cancel_24 = 2131165351;

        public static int ic_baseline_category_24 = 2131165352;

        public static int ic_baseline_circle_24 = 2131165353;

        public static int ic_baseline_circle_24_b = 2131165354;

        public static int ic_baseline_circle_24_g = 2131165355;

        public static int ic_baseline_circle_24_o = 2131165356;

        public static int ic_baseline_circle_24_w = 2131165357;

        public static int ic_baseline_circle_24_y = 2131165358;

        public static int ic_baseline_delete_24 = 2131165359;

        public static int ic_baseline_file_copy_24 = 2131165360;

        public static int ic_baseline_file_copy_24_w = 2131165361;

        public static int ic_baseline_help_24 = 2131165362;

        public static int ic_baseline_insert_comment_24 = 2131165363;

        public static int ic_baseline_note_add_24 = 2131165364;

        public static int ic_baseline_post_add_24 = 2131165365;

        public static int ic_baseline_post_add_24_w = 2131165366;

        public static int ic_baseline_refresh_24 = 2131165367;

        public static int ic_baseline_search_24 = 2131165368;

        public static int ic_baseline_share_24 = 2131165369;

        public static int ic_baseline_share_24_w = 2131165370;

        public static int ic_baseline_sort_by_alpha_24 = 2131165371;

        public static int ic_baseline_sticky_note_2_24 = 2131165372;

        public static int ic_baseline_sticky_note_2_24_w = 2131165373;

        public static int ic_baseline_style_24 = 2131165374;

        public static int ic_baseline_travel_explore_24 = 2131165375;

        public static int ic_baseline_travel_explore_24_w = 2131165376;

        public static int ic_launcher_background = 2131165386;

        public static int ic_launcher_foreground = 2131165387;

        public static int ic_stat_name = 2131165396;
    }

    public static final class id {
        private id() {}

        public static int TextView01 = 2131230734;

        public static int TextView02 = 2131230735;

        public static int TextView03 = 2131230736;

        public static int TextView04 = 2131230737;

        public static int TextView05 = 2131230738;

        public static int TextView06 = 2131230739;

        public static int TextView07 = 2131230740;

        public static int TextView09 = 2131230741;

        public static int TextView20 = 2131230742;

        public static int ad_view_container = 2131230800;

        public static int adlayout = 2131230804;

        public static int allFirst = 2131230808;

        public static int appwidget_text = 2131230815;

        public static int button1 = 2131230841;

        public static int button10 = 2131230842;

        public static int button12 = 2131230843;

        public static int button13 = 2131230844;

        public static int button2 = 2131230845;

        public static int button21 = 2131230846;

        public static int button22 = 2131230847;

        public static int button3 = 2131230848;

        public static int button4 = 2131230849;

        public static int button5 = 2131230850;

        public static int button6 = 2131230851;

        public static int button7 = 2131230852;

        public static int button9 = 2131230853;

        public static int checkBox = 2131230867;

        public static int checkBox1 = 2131230868;

        public static int checkBox10 = 2131230869;

        public static int checkBox11 = 2131230870;

        public static int checkBox12 = 2131230871;

        public static int checkBox9 = 2131230872;

        public static int editText1 = 2131230934;

        public static int editText2 = 2131230935;

        public static int editText3 = 2131230936;

        public static int editText4 = 2131230937;

        public static int firstBottom = 2131230955;

        public static int firstWeb = 2131230956;

        public static int flayout1 = 2131230963;

        public static int floatingActionButton = 2131230966;

        public static int floatingActionButton2 = 2131230967;

        public static int floatingActionButton3 = 2131230968;

        public static int framelayout = 2131230971;

        public static int imageView = 2131230997;

        public static int imageView1 = 2131230998;

        public static int imageView2 = 2131230999;

        public static int imageView3 = 2131231000;

        public static int imageView4 = 2131231001;

        public static int imageView5 = 2131231002;

        public static int imageView6 = 2131231003;

        public static int imageView7 = 2131231004;

        public static int layout1 = 2131231017;

        public static int layout2 = 2131231018;

        public static int layout_all = 2131231019;

        public static int linearLayout1 = 2131231027;

        public static int list = 2131231028;

        public static int listView = 2131231030;

        public static int listView1 = 2131231031;

        public static int listView2 = 2131231032;

        public static int listView3 = 2131231033;

        public static int mainLayout = 2131231036;

        public static int pager = 2131231138;

        public static int root = 2131231164;

        public static int scrollView1 = 2131231176;

        public static int searchhidden = 2131231188;

        public static int spinner = 2131231209;

        public static int spinner1 = 2131231210;

        public static int spinner2 = 2131231211;

        public static int tab1 = 2131231233;

        public static int tab2 = 2131231234;

        public static int tabLayout = 2131231235;

        public static int tab_layout = 2131231237;

        public static int tabhost = 2131231238;

        public static int textView = 2131231259;

        public static int textView1 = 2131231260;

        public static int textView10 = 2131231261;

        public static int textView2 = 2131231262;

        public static int textView3 = 2131231263;

        public static int textView4 = 2131231264;

        public static int textView5 = 2131231265;

        public static int textView6 = 2131231266;

        public static int textView7 = 2131231267;

        public static int textView8 = 2131231268;

        public static int textView9 = 2131231269;

        public static int viewPager = 2131231305;

        public static int webView1 = 2131231314;
    }

    public static final class layout {
        private layout() {}

        public static int add_account = 2131427356;

        public static int add_account2 = 2131427357;

        public static int add_cate = 2131427358;

        public static int add_memo = 2131427359;

        public static int add_memo_cate = 2131427360;

        public static int add_memo_direct = 2131427361;

        public static int clip_list = 2131427365;

        public static int clip_list_fragment1 = 2131427366;

        public static int detail = 2131427383;

        public static int dialog_key = 2131427384;

        public static int dialog_pass = 2131427385;

        public static int dialog_pass_inp = 2131427386;

        public static int dialog_upgrade = 2131427387;

        public static int edit_fragment1 = 2131427388;

        public static int edit_fragment2 = 2131427389;

        public static int export_import = 2131427390;

        public static int fragment_fragment1 = 2131427391;

        public static int fragment_fragment2 = 2131427392;

        public static int fragment_fragment3 = 2131427393;

        public static int insert_text = 2131427396;

        public static int layout_edit_more = 2131427397;

        public static int layout_floating_window = 2131427398;

        public static int list_row = 2131427399;

        public static int list_view_header = 2131427400;

        public static int map = 2131427406;

        public static int mini_clip_list = 2131427421;

        public static int new_app_widget = 2131427454;

        public static int setting = 2131427465;

        public static int sort_list = 2131427466;

        public static int special_text = 2131427467;

        public static int trash_del = 2131427469;

        public static int trash_del2 = 2131427470;

        public static int trash_list = 2131427471;

        public static int trash_text = 2131427472;
    }

    public static final class menu {
        private menu() {}

        public static int edit = 2131558400;

        public static int main = 2131558401;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_foreground = 2131623937;

        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {}

        public static int action_settings = 2131820571;

        public static int add = 2131820572;

        public static int add_sentence = 2131820573;

        public static int add_sentence_after = 2131820574;

        public static int add_sentence_before = 2131820575;

        public static int add_sentence_cursor = 2131820576;

        public static int after_copy = 2131820577;

        public static int after_mode = 2131820578;

        public static int app_name = 2131820580;

        public static int app_ver = 2131820581;

        public static int app_widget_description = 2131820582;

        public static int ask = 2131820584;

        public static int auto_copy = 2131820585;

        public static int button_close = 2131820592;

        public static int cancel = 2131820600;

        public static int canned_history = 2131820601;

        public static int change_paste = 2131820602;

        public static int close = 2131820607;

        public static int copy = 2131820626;

        public static int copy_add = 2131820627;

        public static int copyto = 2131820629;

        public static int default_web_client_id = 2131820630;

        public static int del = 2131820631;

        public static int del_all = 2131820632;

        public static int del_all_board = 2131820633;

        public static int del_all_boardtext = 2131820634;

        public static int del_all_both = 2131820635;

        public static int del_all_caution = 2131820636;

        public static int dialog_title_select_mail_address = 2131820637;

        public static int disp_icon = 2131820638;

        public static int disp_order1 = 2131820639;

        public static int disp_order2 = 2131820640;

        public static int disp_order_tit1 = 2131820641;

        public static int disp_order_tit2 = 2131820642;

        public static int disp_setting = 2131820643;

        public static int edit = 2131820644;

        public static int edit_data = 2131820645;

        public static int edit_more = 2131820646;

        public static int edit_tab = 2131820647;

        public static int edit_text = 2131820648;

        public static int email = 2131820649;

        public static int empty = 2131820650;

        public static int empty_comf = 2131820651;

        public static int etc = 2131820654;

        public static int exp_imp = 2131820655;

        public static int explain = 2131820656;

        public static int export = 2131820657;

        public static int export_done = 2131820658;

        public static int firebase_database_url = 2131820665;

        public static int fri = 2131820666;

        public static int from_paste = 2131820667;

        public static int ga_trackingId = 2131820668;

        public static int gcm_defaultSenderId = 2131820669;

        public static int google = 2131820670;

        public static int google_api_key = 2131820671;

        public static int google_app_id = 2131820672;

        public static int google_crash_reporting_api_key = 2131820673;

        public static int google_storage_bucket = 2131820674;

        public static int has_been_updated = 2131820675;

        public static int hello_world = 2131820676;

        public static int howto_exp = 2131820678;

        public static int howto_upgrade = 2131820679;

        public static int import_ = 2131820681;

        public static int import_done = 2131820682;

        public static int info_cont1 = 2131820683;

        public static int info_title1 = 2131820684;

        public static int inser_text = 2131820685;

        public static int is_copied = 2131820686;

        public static int launch_mail = 2131820688;

        public static int launch_mode = 2131820689;

        public static int line = 2131820690;

        public static int localization = 2131820691;

        public static int localization_ok = 2131820692;

        public static int memo = 2131820731;

        public static int memo_color = 2131820732;

        public static int memo_what = 2131820733;

        public static int menu = 2131820734;

        public static int mon = 2131820735;

        public static int mush1 = 2131820798;

        public static int mush2 = 2131820799;

        public static int mush3 = 2131820800;

        public static int mush4 = 2131820801;

        public static int name = 2131820802;

        public static int new_add = 2131820806;

        public static int non_selected = 2131820807;

        public static int noti_mode = 2131820808;

        public static int ok = 2131820820;

        public static int over8 = 2131820821;

        public static int page_order1 = 2131820822;

        public static int page_order2 = 2131820823;

        public static int phone_num = 2131820829;

        public static int pop_launch = 2131820830;

        public static int popup = 2131820831;

        public static int pr_text = 2131820832;

        public static int privacy_title = 2131820833;

        public static int project_id = 2131820834;

        public static int push_to_clip = 2131820835;

        public static int regist_conf = 2131820836;

        public static int regist_sett = 2131820837;

        public static int regist_title = 2131820838;

        public static int request = 2131820839;

        public static int sat = 2131820847;

        public static int search = 2131820848;

        public static int search_i = 2131820849;

        public static int search_word = 2131820851;

        public static int secret_comf = 2131820855;

        public static int secret_mode = 2131820856;

        public static int secret_pass = 2131820857;

        public static int secret_pass_comf = 2131820858;

        public static int secret_pass_err = 2131820859;

        public static int secret_pass_inp = 2131820860;

        public static int secret_text = 2131820861;

        public static int select_meth = 2131820862;

        public static int selected = 2131820863;

        public static int selected_action = 2131820864;

        public static int send = 2131820865;

        public static int send_copy = 2131820866;

        public static int send_gmail = 2131820867;

        public static int send_line = 2131820868;

        public static int set_word = 2131820869;

        public static int setting = 2131820870;

        public static int share = 2131820871;

        public static int share_name = 2131820872;

        public static int share_owner = 2131820873;

        public static int share_title = 2131820874;

        public static int sort = 2131820877;

        public static int sun = 2131820879;

        public static int tab1 = 2131820880;

        public static int tab2 = 2131820881;

        public static int tab3 = 2131820882;

        public static int tab_err = 2131820883;

        public static int thu = 2131820884;

        public static int to_app = 2131820885;

        public static int to_memo = 2131820886;

        public static int to_paste = 2131820887;

        public static int trash_meth = 2131820888;

        public static int trash_ret = 2131820889;

        public static int trush = 2131820890;

        public static int tue = 2131820891;

        public static int update_memo = 2131820892;

        public static int wed = 2131820894;

        public static int with_server = 2131820895;

        public static int your_key = 2131820896;

        public static int youtube = 2131820897;
    }

    public static final class style {
        private style() {}

        public static int Theme_AppCompat_AppWidgetContainer = 2131886604;

        public static int Theme_AppCompat_AppWidgetContainerParent = 2131886605;

        public static int Theme_Smart_clipboard = 2131886711;

        public static int Widget_Smart_clipboard_AppWidget_Container = 2131887209;

        public static int Widget_Smart_clipboard_AppWidget_InnerView = 2131887210;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] AppWidgetAttrs = { 2130903098, 2130903099, 2130903100 };

        public static int AppWidgetAttrs_appWidgetInnerRadius = 0;

        public static int AppWidgetAttrs_appWidgetPadding = 1;

        public static int AppWidgetAttrs_appWidgetRadius = 2;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;

        public static int data_extraction_rules = 2132017153;

        public static int new_app_widget_info = 2132017156;
    }
}

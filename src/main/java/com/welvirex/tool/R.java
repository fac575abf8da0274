package com.welvirex.tool;

public final class R {
    private R() {
    }

    public static final class color {
        public static int AliceBlue = 2131034112;
        public static int AntiqueWhite = 2131034113;
        public static int Aqua = 2131034114;
        public static int Aquamarine = 2131034115;
        public static int Azure = 2131034116;
        public static int Beige = 2131034117;
        public static int Bisque = 2131034118;
        public static int Black = 2131034119;
        public static int BlanchedAlmond = 2131034120;
        public static int Blue = 2131034121;
        public static int BlueViolet = 2131034122;
        public static int Brown = 2131034123;
        public static int BurlyWood = 2131034124;
        public static int CadetBlue = 2131034125;
        public static int Chartreuse = 2131034126;
        public static int Chocolate = 2131034127;
        public static int Coral = 2131034128;
        public static int CornflowerBlue = 2131034129;
        public static int Cornsilk = 2131034130;
        public static int Crimson = 2131034131;
        public static int Cyan = 2131034132;
        public static int DarkBlue = 2131034133;
        public static int DarkCyan = 2131034134;
        public static int DarkGoldenRod = 2131034135;
        public static int DarkGray = 2131034136;
        public static int DarkGreen = 2131034137;
        public static int DarkKhaki = 2131034138;
        public static int DarkMagenta = 2131034139;
        public static int DarkOliveGreen = 2131034140;
        public static int DarkOrange = 2131034141;
        public static int DarkOrchid = 2131034142;
        public static int DarkRed = 2131034143;
        public static int DarkSalmon = 2131034144;
        public static int DarkSeaGreen = 2131034145;
        public static int DarkSlateBlue = 2131034146;
        public static int DarkSlateGray = 2131034147;
        public static int DarkTurquoise = 2131034148;
        public static int DarkViolet = 2131034149;
        public static int DeepPink = 2131034150;
        public static int DeepSkyBlue = 2131034151;
        public static int DimGray = 2131034152;
        public static int DodgerBlue = 2131034153;
        public static int FireBrick = 2131034154;
        public static int FloralWhite = 2131034155;
        public static int ForestGreen = 2131034156;
        public static int Fuchsia = 2131034157;
        public static int Gainsboro = 2131034158;
        public static int GhostWhite = 2131034159;
        public static int Gold = 2131034160;
        public static int GoldenRod = 2131034161;
        public static int Gray = 2131034162;
        public static int Green = 2131034163;
        public static int GreenYellow = 2131034164;
        public static int HoneyDew = 2131034165;
        public static int HotPink = 2131034166;
        public static int IndianRed = 2131034167;
        public static int Indigo = 2131034168;
        public static int Ivory = 2131034169;
        public static int Khaki = 2131034170;
        public static int Lavender = 2131034171;
        public static int LavenderBlush = 2131034172;
        public static int LawnGreen = 2131034173;
        public static int LemonChiffon = 2131034174;
        public static int LightBlue = 2131034175;
        public static int LightCoral = 2131034176;
        public static int LightCyan = 2131034177;
        public static int LightGoldenRodYellow = 2131034178;
        public static int LightGray = 2131034179;
        public static int LightGreen = 2131034180;
        public static int LightPink = 2131034181;
        public static int LightSalmon = 2131034182;
        public static int LightSeaGreen = 2131034183;
        public static int LightSkyBlue = 2131034184;
        public static int LightSlateGray = 2131034185;
        public static int LightSteelBlue = 2131034186;
        public static int LightYellow = 2131034187;
        public static int Lime = 2131034188;
        public static int LimeGreen = 2131034189;
        public static int Linen = 2131034190;
        public static int Magenta = 2131034191;
        public static int Maroon = 2131034192;
        public static int MediumAquaMarine = 2131034193;
        public static int MediumBlue = 2131034194;
        public static int MediumOrchid = 2131034195;
        public static int MediumPurple = 2131034196;
        public static int MediumSeaGreen = 2131034197;
        public static int MediumSlateBlue = 2131034198;
        public static int MediumSpringGreen = 2131034199;
        public static int MediumTurquoise = 2131034200;
        public static int MediumVioletRed = 2131034201;
        public static int MidnightBlue = 2131034202;
        public static int MintCream = 2131034203;
        public static int MistyRose = 2131034204;
        public static int Moccasin = 2131034205;
        public static int NavajoWhite = 2131034206;
        public static int Navy = 2131034207;
        public static int OldLace = 2131034208;
        public static int Olive = 2131034209;
        public static int OliveDrab = 2131034210;
        public static int Orange = 2131034211;
        public static int OrangeRed = 2131034212;
        public static int Orchid = 2131034213;
        public static int PaleGoldenRod = 2131034214;
        public static int PaleGreen = 2131034215;
        public static int PaleTurquoise = 2131034216;
        public static int PaleVioletRed = 2131034217;
        public static int PapayaWhip = 2131034218;
        public static int PeachPuff = 2131034219;
        public static int Peru = 2131034220;
        public static int Pink = 2131034221;
        public static int Plum = 2131034222;
        public static int PowderBlue = 2131034223;
        public static int Purple = 2131034224;
        public static int Red = 2131034225;
        public static int RosyBrown = 2131034226;
        public static int RoyalBlue = 2131034227;
        public static int SaddleBrown = 2131034228;
        public static int Salmon = 2131034229;
        public static int SandyBrown = 2131034230;
        public static int SeaGreen = 2131034231;
        public static int SeaShell = 2131034232;
        public static int Sienna = 2131034233;
        public static int Silver = 2131034234;
        public static int SkyBlue = 2131034235;
        public static int SlateBlue = 2131034236;
        public static int SlateGray = 2131034237;
        public static int Snow = 2131034238;
        public static int SpringGreen = 2131034239;
        public static int SteelBlue = 2131034240;
        public static int Tan = 2131034241;
        public static int Teal = 2131034242;
        public static int Thistle = 2131034243;
        public static int Tomato = 2131034244;
        public static int Turquoise = 2131034245;
        public static int Violet = 2131034246;
        public static int Wheat = 2131034247;
        public static int White = 2131034248;
        public static int WhiteSmoke = 2131034249;
        public static int Yellow = 2131034250;
        public static int YellowGreen = 2131034251;
        public static int black = 2131034285;
        public static int purple_200 = 2131034980;
        public static int purple_500 = 2131034981;
        public static int purple_700 = 2131034982;
        public static int teal_200 = 2131034995;
        public static int teal_700 = 2131034996;
        public static int transparent = 2131034999;
        public static int white = 2131035000;

        private color() {
        }
    }

    public static final class drawable {
        public static int ba_001 = 2131165306;
        public static int ba_002_press = 2131165307;
        public static int bb_001 = 2131165308;
        public static int bb_002_press = 2131165309;
        public static int bb_003_press = 2131165310;
        public static int bb_004_press = 2131165311;
        public static int bc_002 = 2131165312;
        public static int bc_006 = 2131165313;
        public static int bc_006_press = 2131165314;
        public static int bc_007 = 2131165315;
        public static int bc_007_press = 2131165316;
        public static int bluetooth_connected = 2131165317;
        public static int bluetooth_default = 2131165318;
        public static int body01 = 2131165319;
        public static int body02 = 2131165320;
        public static int body03 = 2131165321;
        public static int body04 = 2131165322;
        public static int body05 = 2131165323;
        public static int body1 = 2131165324;
        public static int body2 = 2131165325;
        public static int body3 = 2131165326;
        public static int body4 = 2131165327;
        public static int body5 = 2131165328;
        public static int bodyhealder_logo = 2131165329;
        public static int btn0_default = 2131165330;
        public static int btn1_default = 2131165331;
        public static int btn1_now = 2131165332;
        public static int btn2_default = 2131165333;
        public static int btn2_now = 2131165334;
        public static int btn3_default = 2131165335;
        public static int btn3_now = 2131165336;
        public static int btn4_default = 2131165337;
        public static int btn_back = 2131165338;
        public static int btn_change = 2131165339;
        public static int btn_close = 2131165344;
        public static int btn_group_delete_off = 2131165345;
        public static int btn_group_delete_on = 2131165346;
        public static int btn_information = 2131165347;
        public static int button_001 = 2131165352;
        public static int button_002 = 2131165353;
        public static int button_003 = 2131165354;
        public static int button_004 = 2131165355;
        public static int down_default = 2131165361;
        public static int down_press = 2131165362;
        public static int green_button = 2131165363;
        public static int home_001 = 2131165364;
        public static int homepage = 2131165365;
        public static int ic_action_refresh = 2131165366;
        public static int ic_launcher_background = 2131165371;
        public static int ic_launcher_foreground = 2131165372;
        public static int img = 2131165381;
        public static int img_1 = 2131165382;
        public static int jrx = 2131165383;
        public static int jrx_1 = 2131165384;
        public static int jrx_2 = 2131165385;
        public static int jrx_3 = 2131165386;
        public static int jrx_4 = 2131165387;
        public static int jrx_5 = 2131165388;
        public static int light_blue_button = 2131165389;
        public static int main = 2131165402;
        public static int orange_button = 2131165463;
        public static int popup_back = 2131165464;
        public static int popup_bg = 2131165465;
        public static int popup_blue = 2131165466;
        public static int popup_red = 2131165467;
        public static int red_button = 2131165468;
        public static int select_bodyhealder = 2131165469;
        public static int select_walkmate = 2131165470;
        public static int silver_button = 2131165471;
        public static int up_default = 2131165475;
        public static int up_press = 2131165476;
        public static int w1 = 2131165477;
        public static int w10 = 2131165478;
        public static int w2 = 2131165479;
        public static int w3 = 2131165480;
        public static int w4 = 2131165481;
        public static int w5 = 2131165482;
        public static int w6 = 2131165483;
        public static int w7 = 2131165484;
        public static int w8 = 2131165485;
        public static int w9 = 2131165486;
        public static int wa_001 = 2131165487;
        public static int wa_002 = 2131165488;
        public static int wa_002_press = 2131165489;
        public static int wa_003 = 2131165490;
        public static int wa_004 = 2131165491;
        public static int wa_005 = 2131165492;
        public static int wa_006 = 2131165493;
        public static int walkmate_jrx_logo = 2131165494;
        public static int walkmate_logo = 2131165495;
        public static int wb_001 = 2131165496;
        public static int wb_002 = 2131165497;
        public static int wb_002_press = 2131165498;
        public static int wb_003 = 2131165499;
        public static int wb_003_press = 2131165500;
        public static int wb_004 = 2131165501;
        public static int wb_004_press = 2131165502;
        public static int wc_001 = 2131165503;
        public static int wc_002 = 2131165504;
        public static int wc_003 = 2131165505;
        public static int wc_004 = 2131165506;
        public static int wc_005 = 2131165507;
        public static int wc_006 = 2131165508;
        public static int wc_007 = 2131165509;
        public static int wc_007_1 = 2131165510;
        public static int wc_007_press = 2131165511;
        public static int wc_008 = 2131165512;
        public static int wc_008_1 = 2131165513;
        public static int wc_008_press = 2131165514;
        public static int wc_009 = 2131165515;
        public static int welvirex_logo = 2131165516;
        public static int xml_btn_action_down = 2131165517;
        public static int xml_btn_action_up = 2131165518;
        public static int xml_btn_bt_off = 2131165519;
        public static int xml_btn_bt_on = 2131165520;
        public static int xml_btn_delete = 2131165521;
        public static int xml_send_start = 2131165522;
        public static int xml_send_stop = 2131165523;
        public static int xml_wa_002 = 2131165524;
        public static int xml_wb_002 = 2131165525;
        public static int xml_wb_003 = 2131165526;
        public static int xml_wb_004 = 2131165527;
        public static int yellow_button = 2131165528;

        private drawable() {
        }
    }

    public static final class id {
        public static int advertise_switch = 2131230791;
        public static int advertiser_fragment_container = 2131230792;
        public static int btnClearRText = 2131230820;
        public static int btnClearSText = 2131230821;
        public static int btnCommand3 = 2131230822;
        public static int btnCommand4 = 2131230823;
        public static int btnCommand5 = 2131230824;
        public static int btnCommand6 = 2131230825;
        public static int btnExitWifiSetting = 2131230826;
        public static int btnScan = 2131230827;
        public static int btnScanStop = 2131230828;
        public static int btnSendWifiSetting = 2131230829;
        public static int btn_bodyhealder = 2131230830;
        public static int btn_workmate = 2131230831;
        public static int button = 2131230832;
        public static int button2 = 2131230833;
        public static int button_1 = 2131230835;
        public static int button_2 = 2131230836;
        public static int button_3 = 2131230837;
        public static int connection_state = 2131230862;
        public static int device_address = 2131230889;
        public static int device_name = 2131230890;
        public static int edtAPName = 2131230914;
        public static int edtPassword = 2131230915;
        public static int error_textview = 2131230922;
        public static int ivBtConnect = 2131230971;
        public static int iv_1 = 2131230972;
        public static int iv_bt = 2131230973;
        public static int iv_bt0 = 2131230974;
        public static int iv_bt1 = 2131230975;
        public static int iv_bt2 = 2131230976;
        public static int iv_bt3 = 2131230977;
        public static int iv_change = 2131230978;
        public static int iv_close = 2131230979;
        public static int iv_down = 2131230980;
        public static int iv_info = 2131230981;
        public static int iv_logo = 2131230982;
        public static int iv_state = 2131230983;
        public static int iv_up = 2131230984;
        public static int last_seen = 2131230988;
        public static int layoutActionDown = 2131230990;
        public static int layoutActionUp = 2131230991;
        public static int layoutBTData = 2131230992;
        public static int layoutBTScan = 2131230993;
        public static int layoutCommandLineNeyo = 2131230994;
        public static int layoutCommandLineWifiSetting = 2131230995;
        public static int layoutListClose = 2131230996;
        public static int layoutRData = 2131230997;
        public static int layoutRunDebug = 2131230998;
        public static int layoutSData = 2131230999;
        public static int layoutScanDiscon = 2131231000;
        public static int layout_back = 2131231001;
        public static int layout_bt = 2131231002;
        public static int layout_change = 2131231003;
        public static int layout_home = 2131231004;
        public static int layout_info = 2131231005;
        public static int menu_connect = 2131231040;
        public static int menu_disconnect = 2131231041;
        public static int menu_refresh = 2131231042;
        public static int menu_scan = 2131231043;
        public static int menu_stop = 2131231044;
        public static int progressBarBT = 2131231132;
        public static int rTextView = 2131231135;
        public static int radio0 = 2131231137;
        public static int radio1 = 2131231138;
        public static int radio2 = 2131231139;
        public static int radioEncryption = 2131231140;
        public static int refresh = 2131231143;
        public static int sTextView = 2131231152;
        public static int sample_main_layout = 2131231153;
        public static int scanner_fragment_container = 2131231158;
        public static int selectedBT = 2131231177;
        public static int smrt_device_address = 2131231189;
        public static int textView = 2131231239;
        public static int textView1 = 2131231240;
        public static int textView2 = 2131231241;
        public static int textView3 = 2131231242;
        public static int tvBtState = 2131231268;
        public static int tvErrorCount = 2131231269;
        public static int tvRTitle = 2131231270;
        public static int tvSTitle = 2131231271;
        public static int tvTotalCount = 2131231272;
        public static int tv_state = 2131231273;
        public static int webView = 2131231288;

        private id() {
        }
    }

    public static final class layout {
        public static int actionbar_indeterminate_progress = 2131427356;
        public static int activity_bodyhealder = 2131427357;
        public static int activity_exm_main = 2131427358;
        public static int activity_intro = 2131427359;
        public static int activity_main = 2131427360;
        public static int activity_main2 = 2131427361;
        public static int activity_work_mate = 2131427362;
        public static int fragment_advertiser = 2131427379;
        public static int gatt_services_characteristics = 2131427380;
        public static int listitem_device = 2131427381;
        public static int listitem_scanresult = 2131427382;
        public static int main = 2131427388;
        public static int popup_bt = 2131427441;
        public static int popup_bt2 = 2131427442;
        public static int popup_bt_help = 2131427443;
        public static int popup_bt_help2 = 2131427444;
        public static int popup_info1 = 2131427445;
        public static int popup_info2 = 2131427446;

        private layout() {
        }
    }

    public static final class menu {
        public static int gatt_services = 2131558400;
        public static int main = 2131558401;
        public static int scanner_menu = 2131558402;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int back = 2131623936;
        public static int bt_off = 2131623937;
        public static int bt_off_press = 2131623938;
        public static int bt_on = 2131623939;
        public static int bt_on_press = 2131623940;
        public static int btn_down = 2131623941;
        public static int btn_down_press = 2131623942;
        public static int btn_up = 2131623943;
        public static int btn_up_press = 2131623944;
        public static int ic_launcher = 2131623945;
        public static int ic_launcher_round = 2131623946;
        public static int icon = 2131623947;
        public static int intro = 2131623948;
        public static int logo = 2131623949;

        private mipmap() {
        }
    }

    public static final class string {
        public static int activity_main_title = 2131755035;
        public static int advertising_timedout = 2131755036;
        public static int already_scanning = 2131755037;
        public static int app_name = 2131755039;
        public static int ble_not_supported = 2131755041;
        public static int body_holder = 2131755042;
        public static int broadcast_device = 2131755049;
        public static int bt_ads_not_supported = 2131755050;
        public static int bt_not_enabled_leaving = 2131755051;
        public static int bt_not_supported = 2131755052;
        public static int bt_null = 2131755053;
        public static int connected = 2131755058;
        public static int connecting = 2131755059;
        public static int disconnected = 2131755060;
        public static int empty_list = 2131755061;
        public static int error_bluetooth_not_supported = 2131755063;
        public static int exit = 2131755065;
        public static int hour_ago = 2131755070;
        public static int hours_ago = 2131755071;
        public static int jrx = 2131755074;
        public static int just_now = 2131755075;
        public static int label_data = 2131755076;
        public static int label_device_address = 2131755077;
        public static int label_state = 2131755078;
        public static int last_seen = 2131755079;
        public static int menu_connect = 2131755118;
        public static int menu_disconnect = 2131755119;
        public static int menu_scan = 2131755120;
        public static int menu_stop = 2131755121;
        public static int minute_ago = 2131755122;
        public static int minutes_ago = 2131755123;
        public static int no_data = 2131755186;
        public static int no_name = 2131755187;
        public static int readytosend = 2131755193;
        public static int received = 2131755194;
        public static int received_title = 2131755195;
        public static int refresh = 2131755196;
        public static int scan_start_toast = 2131755197;
        public static int seconds = 2131755202;
        public static int seconds_ago = 2131755203;
        public static int send = 2131755204;
        public static int send_title = 2131755205;
        public static int start = 2131755208;
        public static int start_error_already_started = 2131755209;
        public static int start_error_internal = 2131755210;
        public static int start_error_prefix = 2131755211;
        public static int start_error_too_large = 2131755212;
        public static int start_error_too_many = 2131755213;
        public static int start_error_unknown = 2131755214;
        public static int start_error_unsupported = 2131755215;
        public static int stop = 2131755217;
        public static int title_devices = 2131755218;
        public static int unknown_characteristic = 2131755219;
        public static int unknown_device = 2131755220;
        public static int unknown_service = 2131755221;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_WelvirexBT = 2131821169;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}

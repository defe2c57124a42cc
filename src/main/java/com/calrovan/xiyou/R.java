package com.calrovan.xiyou;

/** Automatically generated file. DO NOT MODIFY
 * 
 */
public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int account_roundrect = 2130837504;
		public static final int album = 2130837505;
		public static final int back = 2130837506;
		public static final int back01 = 2130837507;
		public static final int back02 = 2130837508;
		public static final int doc = 2130837509;
		public static final int folder = 2130837510;
		public static final int grdbak = 2130837511;
		public static final int icon = 2130837512;
		public static final int layout_bottom_to_top_slide = 2130837513;
		public static final int listbak = 2130837514;
		public static final int listview_selected = 2130837515;
		public static final int pic1 = 2130837516;
		public static final int progress_medium = 2130837517;
		public static final int refresh = 2130837518;
		public static final int slide_right = 2130837519;
		public static final int splashbg = 2130837520;
		public static final int topbar = 2130837521;
		public static final int transparent = 2130837522;
		public static final int other = 2130837523;
		public static final int no = 2130837524;
		public static final int black = 2130837525;
		public static final int red = 2130837526;
		public static final int white = 2130837527;
		public static final int blue = 2130837528;
		public static final int green = 2130837529;
		public static final int yellow = 2130837530;
		public static final int gray = 2130837531;
		public static final int timebg = 2130837532;
		public static final int mygray = 2130837533;
		public static final int screen_background_black= 2130837534;
		public static final int translucent_background=2130837535;
		public static final int transparent_background = 2130837536;
	}

	public static final class layout {
		public static final int accountlogin = 2130903040;
		public static final int album = 2130903041;
		public static final int album_item = 2130903042;
		public static final int album_list = 2130903043;
		public static final int dialogdownload = 2130903044;
		public static final int file_row = 2130903045;
		public static final int fileselect = 2130903046;
		public static final int grid_item = 2130903047;
		public static final int main = 2130903048;
		public static final int pic = 2130903049;
		public static final int pic_item = 2130903050;
		public static final int pic_list = 2130903051;
		public static final int poster = 2130903052;
		public static final int splash = 2130903053;
	}

	public static final class anim {
		public static final int slide_left_in = 2130968576;
		public static final int slide_left_out = 2130968577;
		public static final int slide_right_in = 2130968578;
		public static final int slide_right_out = 2130968579;
	}

	public static final class string {
		public static final int app_name = 2131099649;
		public static final int hello = 2131099648;
		public static final int sinalogin = 2131099650;
		public static final int renrenlogin = 2131099651;
		public static final int qqlogin = 2131099652;
		public static final int login_account = 2131099653;
		public static final int account_hint = 2131099654;
		public static final int login_password = 2131099655;
		public static final int recommend = 2131099656;
		public static final int albumlist = 2131099657;
		public static final int networkbad = 2131099658;
		public static final int ok = 2131099659;
		public static final int cannel = 2131099660;
		public static final int quit = 2131099661;
		public static final int back=2131099662;
		public static final int upVerson = 2131099663;
		public static final int upVerInfo = 2131099664;
		public static final int yes = 2131099665;
		public static final int no = 2131099666;
		public static final int waiting = 2131099667;
		public static final int downloadVer = 2131099668;
	}

	public static final class id {
		public static final int title = 2131230720;
		public static final int waiting_bar = 2131230721;
		public static final int album_list = 2131230722;
		public static final int list_icon_left = 2131230723;
		public static final int albumgrid = 2131230724;
		public static final int icon = 2131230725;
		public static final int text = 2131230726;
		public static final int mPath = 2131230727;
		public static final int buttonConfirm = 2131230728;
		public static final int buttonCancle = 2131230729;
		public static final int albumsview = 2131230730;
		public static final int sinalogin = 2131230731;
		public static final int renrenlogin = 2131230732;
		public static final int qqlogin = 2131230733;
		public static final int pic = 2131230734;
		public static final int gallery = 2131230735;
		public static final int back = 2131230736;
		public static final int pictitle = 2131230737;
		public static final int bottomLayout = 2131230738;
		public static final int position=2131230739;
		public static final int smallpic = 2131230740;
		public static final int switcher = 2131230741;
		public static final int poster = 2131230742;
	}

	public static final class style {
		public static final int Dialog = 0x7f060000;
		public static final int NoTitleDialog = 0x7f060001;
		public static final int DialogText = 0x7f060002;
		public static final int DialogText_Title = 0x7f060003;
		public static final int MyProgressBar = 0x7f060004;
	}
	public static final class color{
		public static final int white=  0x7f050001;
		public static final int black=  0x7f050000;
		public static final int gray=   0x7f050002;
		public static final int blue=   0x7f050003;
		public static final int translucent_background= 0x7f050004;
		public static final int itemgrey= 0x7f050005;
		public static final int itemdivider= 0x7f050006;
		public static final int textorange=0x7f050007;
		public static final int chatback=0x7f050008;
		public static final int chatpeople=0x7f050009;
		public static final int chatme=0x7f05000a;
		public static final int red=0x7f05000b;
		public static final int popbackground=0x7f05000c;
		public static final int grey999=0x7f05000d;
		public static final int solid_red=0x7f05000e;
		public static final int solid_blue=0x7f05000f;
		public static final int solid_green=0x7f050010;
		public static final int solid_yellow= 0x7f050011;
		public static final int bisque= 0x7f050012;
		public static final int font_title_blue= 0x7f050013;
		public static final int font_text_black= 0x7f050015;
		public static final int font_text_grey= 0x7f050014;
		public static final int font_text_white= 0x7f050016;
		public static final int font_text_orange= 0x7f050017;
		public static final int font_text_highlight= 0x7f050018;
		public static final int font_text_button_title= 0x7f050019;
		public static final int font_text_button_value= 0x7f05001a;
		public static final int font_text_light_blue= 0x7f05001b;
		public static final int font_lord_gold= 0x7f05001c;
		public static final int bg_rect_stroke_color=0x7f05001d; 
		public static final int bg_color_white=0x7f05001e;
		public static final int bg_color_gray=0x7f05001f;
		public static final int bg_color_grey=0x7f050020;
		public static final int bg_color_light_grey=0x7f050021;
		public static final int bg_color_black=0x7f050022;
		public static final int bg_color_light_blue=0x7f050023; 
		public static final int bg_color_medium_blue=0x7f050024; 
		public static final int bg_color_light_green=0x7f050025; 
		public static final int bg_color_transparent=0x7f050026; 
		public static final int bg_color_location=0x7f050027; 
		public static final int bg_color_stampname=0x7f050028; 
		public static final int bg_color_text_stampname=0x7f050029; 
		public static final int bg_color_blue_azure=0x7f05002a; 
		public static final int bg_color_user_details=0x7f05002b; 
		public static final int font_stamp_black=0x7f05002c; 
		public static final int bg_color_blue=0x7f05002d; 
		public static final int bg_tab_color_black=0x7f05002e; 
		public static final int bg_acts_color_yellow=0x7f05002f;
		public static final int bg_tab_color_grey=0x7f050030;
		public static final int bg_color_lighter_grey=0x7f050031;
		public static final int bg_color_fresh=0x7f050032; 
		public static final int font_color_fresh=0x7f050033; //浅蓝色 .
		public static final int font_color_feed=0x7f050034; //浅灰色 .
		public static final int black_end=0x7f050035; //亮污色
		public static final int dgrey_start=0x7f050036; //暗黑色
		public static final int pagefeeddetailbutton_on_color=0x7f050037;//详略切换按钮按下
	}
}

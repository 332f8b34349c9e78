package com.obnolor.lib;

public final class R {

	private R() {
	}

	public static final class style {

		private style() {
		}

		public static final int AppBaseTheme = 2131689477;
		public static final int AppTheme1 = 2131689479;
	}

	public static final class string {

		private string() {
		}

		public static final int empty = 2131624135;
		public static final int friday = 2131624138;
		public static final int invalid_clip = 2131624140;
		public static final int load_fail = 2131624142;
		public static final int loading = 2131624143;
		public static final int md_alarm = 2131624144;
		public static final int monday = 2131624163;
		public static final int record_failed = 2131624188;
		public static final int record_started = 2131624189;
		public static final int record_stopped = 2131624190;
		public static final int reload = 2131624192;
		public static final int saturday = 2131624196;
		public static final int sd_alarm = 2131624200;
		public static final int sunday = 2131624208;
		public static final int thursday = 2131624210;
		public static final int today = 2131624211;
		public static final int tuesday = 2131624216;
		public static final int unknown_alarm = 2131624217;
		public static final int wednesday = 2131624220;
		public static final int yesterday = 2131624221;
	}

	public static final class layout {

		private layout() {
		}

		public static final int clip = 2131427375;
		public static final int gridhour_item = 2131427392;
		public static final int ipcamvideoview = 2131427403;
		public static final int listday_item = 2131427406;
		public static final int navigator = 2131427409;
		public static final int slider = 2131427439;
	}

	public static final class id {

		private id() {
		}

		public static final int RecordNavigator = 2131296269;
		public static final int RecordSlider = 2131296270;
		public static final int TopBar = 2131296278;
		public static final int TopBar_time = 2131296279;
		public static final int alarm_1 = 2131296302;
		public static final int alarm_2 = 2131296303;
		public static final int alarm_3 = 2131296304;
		public static final int alarm_4 = 2131296305;
		public static final int camera_id = 2131296381;
		public static final int clip0 = 2131296409;
		public static final int clip1 = 2131296410;
		public static final int clip10 = 2131296411;
		public static final int clip11 = 2131296412;
		public static final int clip12 = 2131296413;
		public static final int clip13 = 2131296414;
		public static final int clip14 = 2131296415;
		public static final int clip15 = 2131296416;
		public static final int clip16 = 2131296417;
		public static final int clip17 = 2131296418;
		public static final int clip18 = 2131296419;
		public static final int clip19 = 2131296420;
		public static final int clip2 = 2131296421;
		public static final int clip20 = 2131296422;
		public static final int clip21 = 2131296423;
		public static final int clip22 = 2131296424;
		public static final int clip23 = 2131296425;
		public static final int clip24 = 2131296426;
		public static final int clip25 = 2131296427;
		public static final int clip26 = 2131296428;
		public static final int clip27 = 2131296429;
		public static final int clip28 = 2131296430;
		public static final int clip29 = 2131296431;
		public static final int clip3 = 2131296432;
		public static final int clip30 = 2131296433;
		public static final int clip31 = 2131296434;
		public static final int clip32 = 2131296435;
		public static final int clip33 = 2131296436;
		public static final int clip34 = 2131296437;
		public static final int clip35 = 2131296438;
		public static final int clip36 = 2131296439;
		public static final int clip37 = 2131296440;
		public static final int clip38 = 2131296441;
		public static final int clip39 = 2131296442;
		public static final int clip4 = 2131296443;
		public static final int clip40 = 2131296444;
		public static final int clip41 = 2131296445;
		public static final int clip42 = 2131296446;
		public static final int clip43 = 2131296447;
		public static final int clip44 = 2131296448;
		public static final int clip45 = 2131296449;
		public static final int clip46 = 2131296450;
		public static final int clip47 = 2131296451;
		public static final int clip48 = 2131296452;
		public static final int clip49 = 2131296453;
		public static final int clip5 = 2131296454;
		public static final int clip50 = 2131296455;
		public static final int clip51 = 2131296456;
		public static final int clip52 = 2131296457;
		public static final int clip53 = 2131296458;
		public static final int clip54 = 2131296459;
		public static final int clip55 = 2131296460;
		public static final int clip56 = 2131296461;
		public static final int clip57 = 2131296462;
		public static final int clip58 = 2131296463;
		public static final int clip59 = 2131296464;
		public static final int clip6 = 2131296465;
		public static final int clip60 = 2131296466;
		public static final int clip61 = 2131296467;
		public static final int clip62 = 2131296468;
		public static final int clip63 = 2131296469;
		public static final int clip64 = 2131296470;
		public static final int clip65 = 2131296471;
		public static final int clip66 = 2131296472;
		public static final int clip67 = 2131296473;
		public static final int clip68 = 2131296474;
		public static final int clip69 = 2131296475;
		public static final int clip7 = 2131296476;
		public static final int clip70 = 2131296477;
		public static final int clip71 = 2131296478;
		public static final int clip72 = 2131296479;
		public static final int clip73 = 2131296480;
		public static final int clip74 = 2131296481;
		public static final int clip75 = 2131296482;
		public static final int clip76 = 2131296483;
		public static final int clip77 = 2131296484;
		public static final int clip78 = 2131296485;
		public static final int clip79 = 2131296486;
		public static final int clip8 = 2131296487;
		public static final int clip80 = 2131296488;
		public static final int clip81 = 2131296489;
		public static final int clip82 = 2131296490;
		public static final int clip83 = 2131296491;
		public static final int clip84 = 2131296492;
		public static final int clip85 = 2131296493;
		public static final int clip86 = 2131296494;
		public static final int clip87 = 2131296495;
		public static final int clip88 = 2131296496;
		public static final int clip89 = 2131296497;
		public static final int clip9 = 2131296498;
		public static final int clip_alarm = 2131296499;
		public static final int clip_info = 2131296501;
		public static final int clip_thumb = 2131296502;
		public static final int clip_time = 2131296503;
		public static final int clips = 2131296505;
		public static final int controll_Bar = 2131296524;
		public static final int controll_Bar_1 = 2131296525;
		public static final int download_record = 2131296549;
		public static final int duration_time = 2131296551;
		public static final int gridHour = 2131296604;
		public static final int image1 = 2131296650;
		public static final int image2 = 2131296651;
		public static final int image3 = 2131296652;
		public static final int image4 = 2131296653;
		public static final int imageView1 = 2131296654;
		public static final int info = 2131296658;
		public static final int listDay = 2131296692;
		public static final int listday_item = 2131296695;
		public static final int listday_item_bottom = 2131296696;
		public static final int listday_item_prompt = 2131296697;
		public static final int listday_item_prompt_under_line = 2131296698;
		public static final int listday_item_status = 2131296699;
		public static final int listday_item_top = 2131296700;
		public static final int mask = 2131296702;
		public static final int next = 2131296713;
		public static final int picture = 2131296801;
		public static final int picture_1 = 2131296802;
		public static final int picture_2 = 2131296803;
		public static final int prev = 2131296820;
		public static final int progress = 2131296821;
		public static final int progress1 = 2131296822;
		public static final int progress2 = 2131296823;
		public static final int progress3 = 2131296824;
		public static final int progress4 = 2131296825;
		public static final int progressBar = 2131296826;
		public static final int quarter1 = 2131296833;
		public static final int quarter2 = 2131296834;
		public static final int quarter3 = 2131296835;
		public static final int quarter4 = 2131296836;
		public static final int record_play_speed = 2131296838;
		public static final int seek = 2131296870;
		public static final int seek_bar = 2131296871;
		public static final int speed_bar = 2131296895;
		public static final int speed_faster = 2131296896;
		public static final int speed_slower = 2131296897;
		public static final int status = 2131296907;
		public static final int tf_play = 2131296923;
		public static final int tf_play_next = 2131296924;
		public static final int tf_play_prev = 2131296925;
		public static final int title = 2131296928;
		public static final int video = 2131296948;
		public static final int video_hard = 2131296950;
	}

	public static final class drawable {

		private drawable() {
		}

		public static final int border_bg = 2131230817;
		public static final int border_radius_translucence = 2131230820;
		public static final int dot = 2131230830;
		public static final int dot_active = 2131230831;
		public static final int dot_alarm = 2131230832;
		public static final int dot_alarm_active = 2131230833;
		public static final int dot_empty = 2131230834;
		public static final int download_record = 2131230835;
		public static final int download_record_active = 2131230836;
		public static final int ic_launcher = 2131230897;
		public static final int loading_step1 = 2131230950;
		public static final int loading_step2 = 2131230951;
		public static final int loading_step3 = 2131230952;
		public static final int picture_lost = 2131230967;
		public static final int play_record = 2131230968;
		public static final int play_record_active = 2131230969;
		public static final int seekbar_style = 2131230978;
		public static final int seekbar_thumb = 2131230979;
		public static final int slide_bar_dot = 2131230993;
		public static final int slide_bar_dot_active = 2131230994;
		public static final int speed_faster = 2131230995;
		public static final int speed_slower = 2131230996;
		public static final int start_play = 2131230998;
		public static final int start_play1 = 2131230999;
		public static final int tf_back = 2131231000;
		public static final int tf_box = 2131231001;
		public static final int tf_filter = 2131231002;
		public static final int tf_next_prev = 2131231003;
		public static final int tf_play = 2131231004;
		public static final int tf_play_next_select = 2131231005;
		public static final int tf_play_next_selector = 2131231006;
		public static final int tf_play_prev = 2131231007;
		public static final int tf_play_prev_select = 2131231008;
		public static final int tf_play_prev_selector = 2131231009;
		public static final int tf_play_select = 2131231010;
		public static final int tf_record_bg = 2131231011;
		public static final int tf_stop = 2131231012;
		public static final int tf_stop_select = 2131231013;
	}
}

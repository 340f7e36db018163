package com.wangjie.androidinject;

public final class R {
	public static final class anim {
		public static final int fade_in = 0x7f040010;
		public static final int push_down_in = 0x7f04001a;
		public static final int push_down_out = 0x7f04001b;
		public static final int push_up_in = 0x7f04001c;
		public static final int push_up_out = 0x7f04001d;
		public static final int slide_bottom_in = 0x7f040025;
		public static final int slide_left_in = 0x7f040026;
		public static final int slide_left_out = 0x7f040027;
		public static final int slide_right_in = 0x7f040028;
		public static final int slide_right_out = 0x7f040029;
		public static final int slide_top_out = 0x7f04002b;
	}
	public static final class attr {
		public static final int cardBackgroundColor = 0x7f010037;
		public static final int cardCornerRadius = 0x7f010038;
		public static final int cardElevation = 0x7f010039;
		public static final int cardMaxElevation = 0x7f01003a;
		public static final int cardPreventCornerOverlap = 0x7f01003c;
		public static final int cardUseCompatPadding = 0x7f01003b;
		public static final int contentPadding = 0x7f01003d;
		public static final int contentPaddingBottom = 0x7f010041;
		public static final int contentPaddingLeft = 0x7f01003e;
		public static final int contentPaddingRight = 0x7f01003f;
		public static final int contentPaddingTop = 0x7f010040;
		public static final int filterAlphaVector = 0x7f010060;
		public static final int filterBlueVector = 0x7f01005f;
		public static final int filterBrightnessVector = 0x7f010061;
		public static final int filterGreenVector = 0x7f01005e;
		public static final int filterRedVector = 0x7f01005d;
		public static final int shadowEndColor = 0x7f010043;
		public static final int shadowSize = 0x7f010044;
		public static final int shadowStartColor = 0x7f010042;
	}
	public static final class color {
		public static final int ab__gray_light = 0x7f0e0000;
		public static final int cardview_dark_background = 0x7f0e0044;
		public static final int cardview_light_background = 0x7f0e0045;
		public static final int cardview_shadow_end_color = 0x7f0e0046;
		public static final int cardview_shadow_start_color = 0x7f0e0047;
	}
	public static final class dimen {
		public static final int cardview_compat_inset_shadow = 0x7f0b007e;
		public static final int cardview_default_elevation = 0x7f0b007f;
		public static final int cardview_default_radius = 0x7f0b0080;
		public static final int cardview_shadow_size = 0x7f0b0081;
	}
	public static final class drawable {
		public static final int ab__shape_corners_black = 0x7f020000;
		public static final int selector_bg_sheet_corner_all = 0x7f02062f;
		public static final int selector_bg_sheet_item = 0x7f020630;
		public static final int shape_corners_gray_corner_all = 0x7f020644;
		public static final int shape_corners_white_corner_all = 0x7f020645;
		public static final int shape_corners_white_corner_top_lr = 0x7f020646;
	}
	public static final class id {
		public static final int ab__id_adapter_child_position = 0x7f0f0000;
		public static final int ab__id_adapter_group_position = 0x7f0f0001;
		public static final int ab__id_adapter_item_position = 0x7f0f0002;
		public static final int ab__id_adapter_item_type_render = 0x7f0f0003;
		public static final int ab_drop_menu_item_title = 0x7f0f00b9;
		public static final int ab_drop_menu_lv = 0x7f0f00b8;
		public static final int ab_horizontial_edit_menu_items_view = 0x7f0f00ba;
		public static final int ab_sheet_cancel_tv = 0x7f0f00bd;
		public static final int ab_sheet_item_title_tv = 0x7f0f00be;
		public static final int ab_sheet_lv = 0x7f0f00bc;
		public static final int ab_sheet_title_tv = 0x7f0f00bb;
		public static final int ids_adapter_on_adapter_click_listener = 0x7f0f002b;
		public static final int view_height = 0x7f0f0053;
		public static final int view_width = 0x7f0f0055;
	}
	public static final class layout {
		public static final int ab_drop_menu = 0x7f030000;
		public static final int ab_drop_menu_item = 0x7f030001;
		public static final int ab_horizontial_edit_menu = 0x7f030002;
		public static final int ab_sheet = 0x7f030003;
		public static final int ab_sheet_item = 0x7f030004;
	}
	public static final class string {
		public static final int app_name = 0x7f0706d0;
		public static final int tag_fragment_tab_click_only = 0x7f07079e;
	}
	public static final class style {
		public static final int CardView = 0x7f0c00bf;
		public static final int CardView_Dark = 0x7f0c00c0;
		public static final int CardView_Light = 0x7f0c00c1;
		public static final int LoadingDialogStyle = 0x7f0c00cd;
		public static final int animDialogPushDown = 0x7f0c0182;
		public static final int animDialogPushUp = 0x7f0c0183;
		public static final int customDialogStyle = 0x7f0c01b9;
	}
	public static final class styleable {
		public static final int[] CardView = { 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044 };
		public static final int CardView_cardBackgroundColor = 0x00000000;
		public static final int CardView_cardCornerRadius = 0x00000001;
		public static final int CardView_cardElevation = 0x00000002;
		public static final int CardView_cardMaxElevation = 0x00000003;
		public static final int CardView_cardPreventCornerOverlap = 0x00000005;
		public static final int CardView_cardUseCompatPadding = 0x00000004;
		public static final int CardView_contentPadding = 0x00000006;
		public static final int CardView_contentPaddingBottom = 0x0000000a;
		public static final int CardView_contentPaddingLeft = 0x00000007;
		public static final int CardView_contentPaddingRight = 0x00000008;
		public static final int CardView_contentPaddingTop = 0x00000009;
		public static final int CardView_shadowEndColor = 0x0000000c;
		public static final int CardView_shadowSize = 0x0000000d;
		public static final int CardView_shadowStartColor = 0x0000000b;
		public static final int[] ColorFilterImageButton = { 0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061 };
		public static final int ColorFilterImageButton_filterAlphaVector = 0x00000003;
		public static final int ColorFilterImageButton_filterBlueVector = 0x00000002;
		public static final int ColorFilterImageButton_filterBrightnessVector = 0x00000004;
		public static final int ColorFilterImageButton_filterGreenVector = 0x00000001;
		public static final int ColorFilterImageButton_filterRedVector = 0x00000000;
	}
}

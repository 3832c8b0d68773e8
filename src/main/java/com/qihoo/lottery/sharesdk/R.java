package com.qihoo.lottery.sharesdk;

public final class R {
	
    public static final class array {
        public static final int share_black_bill = 0x7f0a0018;
        public static final int shared_white_bill = 0x7f0a0019;
    }
    public static final class color {
        public static final int black = 0x7f0b000e;
        public static final int divider = 0x7f0b0039;
        public static final int ten_percent_transparent = 0x7f0b008d;
        public static final int text_black = 0x7f0b008e;
        public static final int transpatrant = 0x7f0b009e;
    }
    public static final class dimen {
        public static final int default_padding = 0x7f050073;
        public static final int share_icon_size = 0x7f050000;
    }
    public static final class drawable {
        public static final int bg_dialog = 0x7f02006c;
        public static final int bg_menu_item = 0x7f02007f;
        public static final int ic_launcher = 0x7f020493;
        public static final int icon_sms = 0x7f0204ac;
        public static final int icon_weixin = 0x7f0204b1;
        public static final int weixin_pengyouquan = 0x7f0205ae;
    }
    public static final class id {
        public static final int share_item_img_icon = 0x7f0c0401;
        public static final int shared_item_tv_name = 0x7f0c0402;
        public static final int shared_view_btn_cancel = 0x7f0c04e0;
        public static final int shared_view_grid_channel_sdk = 0x7f0c04de;
        public static final int shared_view_grid_channel_sys = 0x7f0c04df;
        public static final int shared_view_tv_title = 0x7f0c04dd;
    }
    public static final class layout {
        public static final int dialog_share = 0x7f0300a3;
        public static final int item_shared_view = 0x7f030119;
        public static final int view_shared = 0x7f030161;
    }
    public static final class string {
        public static final int app_name = 0x7f060028;
        public static final int errcode_cancel = 0x7f06009b;
        public static final int errcode_deny = 0x7f06009c;
        public static final int errcode_success = 0x7f06009d;
        public static final int errcode_unknown = 0x7f06009e;
        public static final int filterd_str_qfile = 0x7f0600b0;
        public static final int filterd_str_qq_collect = 0x7f0600b1;
        public static final int filterd_str_qq_qlink = 0x7f0600b2;
        public static final int filterd_str_wx_sc = 0x7f0600b3;
        public static final int name_line = 0x7f0601ab;
        public static final int name_mms = 0x7f0601ac;
        public static final int name_mobile_qq = 0x7f0601ad;
        public static final int name_qzone = 0x7f0601ae;
        public static final int name_sina_weibo = 0x7f0601af;
        public static final int name_weixin = 0x7f0601b0;
        public static final int name_weixin_timeline = 0x7f0601b1;
        public static final int pkgName_line = 0x7f060213;
        public static final int pkgName_mms = 0x7f060214;
        public static final int pkgName_mobileqq = 0x7f060215;
        public static final int pkgName_qzone = 0x7f060216;
        public static final int pkgName_sinaweibo = 0x7f060217;
        public static final int pkgName_weixin = 0x7f060218;
        public static final int pkgName_weixin_timeLine = 0x7f060219;
        public static final int share_url_invalid = 0x7f06028c;


    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070003;

        public static final int AppTheme = 0x7f07007b;
        public static final int dialog = 0x7f070154;
    }
}

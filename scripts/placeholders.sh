#!/bin/bash
# Placeholder art: each drawable below is one solid shape, drawn as a PNG into
# src/main/res/drawable-xhdpi (sizes in px at xhdpi, twice the dp). A control with no text of its
# own carries its word; the states of one control differ in colour. The PNGs are committed: the
# build does not run this. Needs ImageMagick and Debian's fonts-noto-cjk; run from the root:
#     bash scripts/placeholders.sh
set -e
out=src/main/res/drawable-xhdpi
while read -r name w h shape fill ink size word; do
	case "$name" in ''|'#'*) continue;; esac
	case $shape in
		rect) draw="rectangle 0,0 $((w-1)),$((h-1))";;
		round) draw="roundrectangle 0,0 $((w-1)),$((h-1)) $((h/4)),$((h/4))";;
		oval) draw="ellipse $((w/2)),$((h/2)) $((w/2-1)),$((h/2-1)) 0,360";;
	esac
	text=()
	if [ "$word" != - ]; then
		text=(-font Noto-Sans-CJK-SC-Bold -pointsize "$size" -fill "$ink" -gravity center -annotate +0+0 "$word")
	fi
	/usr/bin/convert -size "${w}x$h" xc:none -fill "$fill" -draw "$draw" "${text[@]}" -depth 8 +dither -colors 16 -channel A -level 2%,100% +channel -strip "$out/$name.png"
done <<'EOF'
# name                          w   h   shape fill    ink     size word
navigation_back                 64  44  round #ffffff #2e9e4f 24 返回
football_team_share             64  44  round #ff8a00 #ffffff 24 分享
team_leader_more                64  44  round #5e35b1 #ffffff 24 更多
main_search                     64  44  round #ffd54f #333333 24 搜索
icon_quiz                       64  44  round #e53935 #ffffff 24 竞猜
icon_calander                   64  44  round #1e88e5 #ffffff 24 日期
ic_edit                         64  44  round #1e88e5 #ffffff 24 发帖
img_attention_unchecked         84  44  round #ff8a00 #ffffff 24 关注
img_attention_checked           84  44  round #757575 #ffffff 24 已关注
add                             112 52  round #ff8a00 #ffffff 28 关注
follow                          112 52  round #757575 #ffffff 28 已关注
mat_follow                      64  40  round #ff8a00 #ffffff 24 关注
mat_unfollow                    64  40  round #757575 #ffffff 24 关注
match_attention_on              60  36  round #ff8a00 #ffffff 22 关注
match_attention_off             60  36  round #757575 #ffffff 22 关注
toolbar_emoji                   56  48  round #f5b400 #333333 24 表情
toolbar_keyboard                56  48  round #757575 #ffffff 24 键盘
search_icon                     48  48  round #2e9e4f #ffffff 22 搜索
clearable_edit_clear            56  36  round #757575 #ffffff 22 清除
qihoo_accounts_btn_delete       56  36  round #757575 #ffffff 22 关闭
btn_close_black_normal          56  36  round #666666 #ffffff 22 关闭
btn_delete                      48  48  round #e5463b #ffffff 20 删除
seeable_checkbox_on             64  36  round #13ae67 #ffffff 22 显示
seeable_checkbox_off            64  36  round #757575 #ffffff 22 显示
photo_panel_add                 160 160 rect  #c8e6d2 #2e9e4f 40 添加
football_team_add_match         80  80  rect  #1e88e5 #ffffff 26 添加
icon_live_link                  64  40  round #e53935 #ffffff 24 直播
icon_live_mark                  52  28  round #e53935 #ffffff 20 直播
userinfo_edit                   64  44  round #ffffff #2e9e4f 24 编辑
icon_edit_list                  64  40  round #757575 #ffffff 22 拖动
post_btn                        96  96  oval  #2e9e4f #ffffff 30 发帖
posts_to_top                    88  88  oval  #555555 #ffffff 28 顶部
icon_video_play_large           96  96  oval  #13ae67 #ffffff 28 播放
login_360                       96  96  oval  #2e9e4f #ffffff 30 360
login_qq                        96  96  oval  #1296db #ffffff 30 QQ
login_wb                        96  96  oval  #e6162d #ffffff 30 微博
login_wx                        96  96  oval  #2e8b34 #ffffff 30 微信
join_in                         144 56  round #ff8a00 #ffffff 30 加入
verify_members                  144 56  round #757575 #ffffff 30 审核中
my_football_team                192 48  rect  #2e9e4f #ffffff 30 我的球队
recommend_teams                 192 48  rect  #ff8a00 #ffffff 30 推荐球队
qh_mediacontroller_play_normal  72  56  round #2e9e4f #ffffff 24 播放
qh_mediacontroller_play_pressed 72  56  round #1d6b34 #ffffff 24 播放
qh_mediacontroller_pause_normal 72  56  round #ffffff #333333 24 暂停
qh_mediacontroller_pause_pressed 72 56  round #aaaaaa #333333 24 暂停
qh_mediacontroller_lock_normal  80  80  oval  #e08a00 #ffffff 24 解锁
qh_mediacontroller_lock_pressed 80  80  oval  #8a5500 #ffffff 24 解锁
qh_mediacontroller_unlock_normal 80 80  oval  #ffffff #333333 24 锁屏
qh_mediacontroller_unlock_pressed 80 80 oval  #aaaaaa #333333 24 锁屏
qh_mediacontroller_gesture_volumn 96 96 oval  #ffffff #333333 28 音量
qh_mediacontroller_gesture_mute 96  96  oval  #888888 #ffffff 28 静音
qh_mediacontroller_skip_ad      128 56  round #e08a00 #ffffff 28 跳过
qh_mediacontroller_progressbar_dragtip_backward 48 48 round #e08a00 #ffffff 20 快退
qh_mediacontroller_progressbar_dragtip_forward 48 48 round #2e9e4f #ffffff 20 快进
qh_battery_low                  48  24  rect  #e53935 - - -
qh_battery_ok                   48  24  rect  #ffffff - - -
qh_wifi_none                    32  32  rect  #666666 - - -
qh_wifi_weak                    32  32  rect  #e08a00 - - -
qh_wifi_strong                  32  32  rect  #ffffff - - -
guid_page_content_1             400 400 oval  #2e9e4f - - -
guid_page_content_2             400 400 oval  #2f7fd0 - - -
guid_page_content_3             400 400 oval  #e8912d - - -
guid_page_content_4             400 400 rect  #d0453f - - -
default_avatar                  80  80  oval  #cccccc - - -
ic_user_virtual                 80  80  oval  #b0c4de - - -
ic_member_default               64  64  oval  #cccccc - - -
find_account_norecord           128 128 rect  #dddddd - - -
icon_tableview_empty            128 128 rect  #dddddd - - -
zqb_nodata                      128 96  rect  #cccccc - - -
photo_panel_loading             160 160 rect  #e6e6e6 - - -
photo_panel_failed              96  96  rect  #666666 - - -
football_team_home              80  80  rect  #2e9e4f - - -
football_team_statistics        80  80  rect  #ab47bc - - -
quick_join                      80  80  rect  #ff8a00 - - -
praise_to_me                    48  48  oval  #ff6a6a - - -
reply_to_me                     48  48  oval  #3f8fe2 - - -
my_favorite                     48  48  oval  #ffb300 - - -
direct_msg_icon                 48  48  oval  #13ae67 - - -
team_msg                        48  48  oval  #8e6cd8 - - -
my_settings                     48  48  oval  #8c8c8c - - -
ic_user_info                    48  48  oval  #26a6b5 - - -
tab_icon_social_s               48  48  oval  #e5463b - - -
tab_icon_data_s                 48  48  oval  #8e5bd8 - - -
team_search_list                48  48  oval  #1fb5c9 - - -
league                          48  48  oval  #ff8a00 - - -
find_player                     48  48  oval  #2f7fd8 - - -
ic_field_location               48  48  oval  #13ae67 - - -
ic_movekick                     64  64  oval  #13ae67 - - -
ic_freekick                     64  64  oval  #3f8fe2 - - -
ic_penalty                      64  64  oval  #ff8a00 - - -
ic_wulong                       64  64  oval  #8c8c8c - - -
user_goal                       56  56  oval  #13ae67 - - -
user_assist                     56  56  oval  #3f8fe2 - - -
gola_icon                       24  24  oval  #13ae67 - - -
penalty_kick_icon               24  24  oval  #3f8fe2 - - -
own_goal_icon                   24  24  oval  #333333 - - -
yellow_icon                     18  24  rect  #ffc107 - - -
red_icon                        18  24  rect  #e53935 - - -
hornor_bg                       128 128 oval  #e5e5e5 - - -
hornor_bg_focus                 128 128 oval  #ffd36b - - -
hornor_item                     40  40  oval  #cccccc - - -
hornor_item_focus               40  40  oval  #ff9f1c - - -
handling                        40  40  oval  #3f8fe2 - - -
handle_success                  40  40  oval  #2e9e4f - - -
handle_failure                  40  40  oval  #e04b3c - - -
pull_arrow_down                 12  48  rect  #999999 - - -
member_checked                  40  40  oval  #13ae67 - - -
member_uncheck                  40  40  oval  #dddddd - - -
group_collect_h                 32  32  oval  #e53935 - - -
group_collect_n                 32  32  oval  #cccccc - - -
personal_boy                    24  24  oval  #2f7fd8 - - -
personal_girl                   24  24  oval  #ec6fa0 - - -
ic_team_leader                  32  32  oval  #ffb300 - - -
ic_team_manager                 32  32  oval  #42a5f5 - - -
flag_manager                    28  28  rect  #ff9800 - - -
flag_tourist                    28  28  rect  #bbbbbb - - -
group_manager                   28  28  rect  #ff9800 - - -
group_notice                    28  28  rect  #2f7fd8 - - -
group_top                       28  28  rect  #e53935 - - -
ic_post_top                     28  28  rect  #e53935 - - -
ic_arrow_down                   20  12  rect  #ffffff - - -
location                        20  28  oval  #13ae67 - - -
finance_account_info            36  36  oval  #2e9e4f #ffffff 28 ?
sigh_orenge                     32  32  oval  #ff8a00 - - -
ic_anzai                        48  48  oval  #ff9800 - - -
EOF

package com.norsavel.androidvideoplayerlibrary;

public final class R {

    public static final class attr {
        public static final int alpha=2130771968;
        private attr() {}
    }

    public static final class color {
        public static final int notification_action_color_filter=2130837542;
        public static final int notification_icon_bg_color=2130837543;
        public static final int ripple_material_light=2130837544;
        public static final int secondary_text_default_material_light=2130837545;
        private color() {}
    }

    public static final class dimen {
        public static final int notification_action_icon_size=2130903047;
        public static final int notification_action_text_size=2130903048;
        public static final int notification_big_circle_margin=2130903049;
        public static final int notification_content_margin_start=2130903050;
        public static final int notification_large_icon_height=2130903051;
        public static final int notification_large_icon_width=2130903052;
        public static final int notification_main_column_padding_top=2130903053;
        public static final int notification_media_narrow_margin=2130903054;
        public static final int notification_right_icon_size=2130903055;
        public static final int notification_right_side_padding_top=2130903056;
        public static final int notification_small_icon_background_padding=2130903057;
        public static final int notification_small_icon_size_as_large=2130903058;
        public static final int notification_subtext_size=2130903059;
        public static final int notification_top_pad=2130903060;
        public static final int notification_top_pad_large_text=2130903061;
        private dimen() {}
    }

    public static final class drawable {
        public static final int back=2130968576;
        public static final int cross_zenberex=2130968596;
        public static final int ic_volume_off_white_24dp=2130968683;
        public static final int ic_volume_up_white_24dp=2130968684;
        public static final int notification_action_background=2130968685;
        public static final int notification_bg=2130968686;
        public static final int notification_bg_low=2130968687;
        public static final int notification_bg_low_normal=2130968688;
        public static final int notification_bg_low_pressed=2130968689;
        public static final int notification_bg_normal=2130968690;
        public static final int notification_bg_normal_pressed=2130968691;
        public static final int notification_icon_background=2130968692;
        public static final int notification_template_icon_bg=2130968693;
        public static final int notification_template_icon_low_bg=2130968694;
        public static final int notification_tile_bg=2130968695;
        public static final int notify_panel_notification_icon_bg=2130968697;
        public static final int play=2130968698;
        private drawable() {}
    }

    public static final class id {
        public static final int action_container=2131034119;
        public static final int action_divider=2131034120;
        public static final int action_image=2131034121;
        public static final int action_text=2131034122;
        public static final int actions=2131034124;
        public static final int all=2131034127;
        public static final int back=2131034131;
        public static final int bottom=2131034133;
        public static final int chronometer=2131034137;
        public static final int end=2131034154;
        public static final int frameLayout=2131034204;
        public static final int icon=2131034205;
        public static final int icon_group=2131034207;
        public static final int imageView=2131034209;
        public static final int info=2131034211;
        public static final int line1=2131034217;
        public static final int line3=2131034218;
        public static final int myVideo=2131034220;
        public static final int none=2131034221;
        public static final int normal=2131034222;
        public static final int notification_background=2131034223;
        public static final int notification_main_column=2131034224;
        public static final int notification_main_column_container=2131034225;
        public static final int playButton=2131034226;
        public static final int progressBar=2131034227;
        public static final int right_icon=2131034229;
        public static final int right_side=2131034230;
        public static final int text=2131034262;
        public static final int text2=2131034263;
        public static final int time=2131034265;
        public static final int title=2131034266;
        public static final int top=2131034267;
        public static final int webView=2131034278;
        public static final int website=2131034279;
        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum=2131099649;
        private integer() {}
    }

    public static final class layout {
        public static final int activity_main=2131165185;
        public static final int activity_video_player=2131165186;
        public static final int activity_web_view=2131165187;
        public static final int notification_action=2131165222;
        public static final int notification_action_tombstone=2131165223;
        public static final int notification_template_custom_big=2131165224;
        public static final int notification_template_icon_group=2131165225;
        public static final int notification_template_part_chronometer=2131165226;
        public static final int notification_template_part_time=2131165227;
        private layout() {}
    }

    public static final class string {
        public static final int app_name=2131361797;
        public static final int status_bar_notification_info_overflow=2131361845;
        private string() {}
    }

    public static final class styleable {
        public static final int[] ColorStateListItem={16843173, 16843551, com.norsavel.androidvideoplayerlibrary.R.attr.alpha};
        public static final int ColorStateListItem_alpha=2;
        public static final int ColorStateListItem_android_alpha=1;
        public static final int ColorStateListItem_android_color=0;
        private styleable() {}
    }

    private R() {}
}

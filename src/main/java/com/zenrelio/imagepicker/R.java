package com.zenrelio.imagepicker;

/**
 * Wrapper class for the resources.
 */
public final class R {
  private R() {
    // prevents instantiation
  }

  public static final class anim {
    private anim() {
    }

    public static final int activity_alpha_action_in = 2130771978;

    public static final int pb_default = 2130771980;

    public static final int translate_down = 2130772013;

    public static final int translate_down_current = 2130772014;

    public static final int translate_up = 2130772015;

    public static final int translate_up_current = 2130772016;
  }

public static final class color {
  private color() {
  }

  public static final int black = 2131034153;

  public static final int main_dark_text = 2131034243;
}
public static final class dimen {
  private dimen() {
  }

  public static final int activity_horizontal_margin = 2131099722;

  public static final int activity_vertical_margin = 2131099723;

  public static final int albumitem_content_height = 2131099724;

  public static final int albumitem_height = 2131099725;

  public static final int albumitem_image_height = 2131099726;

  public static final int checkbox_height = 2131099730;

  public static final int collection_photo_toolbar_height = 2131099731;

  public static final int image_item_heght = 2131099758;

  public static final int image_item_padding = 2131099759;

  public static final int image_item_space = 2131099760;

  public static final int layout_title_content_heigh = 2131099766;

  public static final int layout_title_heigh = 2131099767;

  public static final int layout_title_mini_textsize = 2131099768;

  public static final int sticky_item_horizontalSpacing = 2131099794;

  public static final int sticky_item_verticalSpacing = 2131099795;

  public static final int text_big12_size = 2131099798;

  public static final int text_big13_size = 2131099799;

  public static final int text_big14_size = 2131099800;

  public static final int text_big15_size = 2131099801;

  public static final int text_big16_size = 2131099802;

  public static final int text_big18_size = 2131099803;
}
public static final class drawable {
  private drawable() {
  }

  public static final int album = 2131165267;

  public static final int back_pressed = 2131165275;

  public static final int back_white = 2131165276;

  public static final int bg_album_border = 2131165281;

  public static final int bg_dark_translucent = 2131165282;

  public static final int ic_choice_green = 2131165353;

  public static final int ic_loading_white = 2131165355;

  public static final int ic_spinner_white = 2131165356;

  public static final int imagepicker_back_btn = 2131165357;

  public static final int imagepicker_btn_black_textcolor_selector = 2131165358;

  public static final int imagepicker_checkbox = 2131165359;

  public static final int imagepicker_female = 2131165360;

  public static final int imagepicker_male = 2131165361;

  public static final int imagepicker_not_found = 2131165362;

  public static final int tick = 2131165465;

  public static final int uncheck = 2131165468;
}
public static final class id {
  private id() {
  }

  public static final int imagepicker_btn_back_app = 2131230842;

  public static final int imagepicker_btn_right_lh = 2131230843;

  public static final int imagepicker_bv_back_lh = 2131230844;

  public static final int imagepicker_cb_photo_lpsi = 2131230845;

  public static final int imagepicker_gv_photos_ar = 2131230846;

  public static final int imagepicker_hl_head_ar = 2131230847;

  public static final int imagepicker_iv_album_la = 2131230848;

  public static final int imagepicker_iv_back_vb = 2131230849;

  public static final int imagepicker_iv_content_vpp = 2131230850;

  public static final int imagepicker_iv_index_la = 2131230851;

  public static final int imagepicker_iv_photo_lpsi = 2131230852;

  public static final int imagepicker_layout = 2131230853;

  public static final int imagepicker_layout_album_ar = 2131230854;

  public static final int imagepicker_layout_left_la = 2131230855;

  public static final int imagepicker_layout_toolbar_ar = 2131230856;

  public static final int imagepicker_layout_top_app = 2131230857;

  public static final int imagepicker_lv_ablum_ar = 2131230858;

  public static final int imagepicker_pb_loading_vpp = 2131230859;

  public static final int imagepicker_tv_album_ar = 2131230860;

  public static final int imagepicker_tv_count_la = 2131230861;

  public static final int imagepicker_tv_line_ar = 2131230862;

  public static final int imagepicker_tv_name_la = 2131230863;

  public static final int imagepicker_tv_number = 2131230864;

  public static final int imagepicker_tv_percent_app = 2131230865;

  public static final int imagepicker_tv_preview_ar = 2131230866;

  public static final int imagepicker_tv_title_lh = 2131230867;

  public static final int imagepicker_tv_title_vb = 2131230868;

  public static final int imagepicker_vp_base_app = 2131230869;
}
public static final class layout {
  private layout() {
  }

  public static final int imagepicker_album_item = 2131361851;

  public static final int imagepicker_photo_item = 2131361852;

  public static final int imagepicker_photopreview = 2131361853;

  public static final int imagepicker_photoselector = 2131361854;

  public static final int imagepicker_view_photopreview = 2131361855;
}
public static final class string {
  private string() {
  }

  public static final int image_overflow = 2131493077;

  public static final int listview_loading = 2131493086;

  public static final int max_img_limit_reached = 2131493101;

  public static final int photo_count = 2131493132;

  public static final int recent_photos = 2131493150;

}

public static final class style {
private style() {
}

public static final int AppBaseTheme = 2131558407;

public static final int defaultTheme = 2131558783;

}
}

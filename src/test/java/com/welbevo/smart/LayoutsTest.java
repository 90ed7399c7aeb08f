package com.welbevo.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/** Every layout of the app inflates, and each id its classes look up is there with the type they cast it to. */
public class LayoutsTest extends AppTestCase {

    /**
     * layout, then the ids its code looks up: "id" any view, "id:Type" of that type, "-id" starts GONE (the code
     * shows it), "id@group" inside that view, "group#n" n children; "H" the header views that HeadBar binds.
     */
    private static final String[] LAYOUTS = {
            "about_me H testRun text_version:TextView text_official_website:TextView",
            "activity_boot_page tv_jump:TextView dots:JPagerSlidingTabStrip viewPager:ViewPager",
            "activity_brush_head_details H tv_num_days:TextView tv_update_date:TextView tv_already_used:TextView"
                    + " tv_date_label tv_why btn_replace btn_go_buy",
            "activity_brush_teeth H progressbar_brush_teeth:RoundProgressBarNew img_dianliang:ImageView tv_tips:TextView"
                    + " tv_time:TextView img_brushing:GifView btn_start:Button btn_over:Button tv_dianliang:TextView",
            "activity_brush_teeth_binding H tv_num_days:TextView btn_member_family btn_brush_head_details btn_go_buy"
                    + " btn_binding_device tv_help:TextView btn_replace btn_go_buy1 linear_state_buy_binding"
                    + " linear_state_buy_binding1 tv_label_openb tv_date_label",
            "activity_brush_teeth_connect_bluetooth H tv_help:TextView",
            "activity_brush_teeth_finish H tv_time_min:TextView tv_content:TextView progressbar:ProgressBar",
            "activity_brush_teeth_record H list:PullRecyclerView",
            "activity_brush_teeth_setting H linear_set_time linear_set_mode text_time:TextView text_mode:TextView"
                    + " switch_bgm:CheckBox switch_yuyin:CheckBox",
            "activity_family_member H add_family:Button pulllistview:PullRecyclerView",
            "activity_help H -layout_help -layout_help_change -layout_help_use",
            "activity_initiate logo_backimg:ImageView logo_skipimg:ImageView logo_skiptext:DLTextView",
            "activity_main viewPager:NoScrollViewPager bottomTabBar:BottomTabBar",
            "activity_more H relative_setting relative_details_brush_head relative_brushing_record relative_personal_files"
                    + " relative_help relative_help_use relative_about btn_unbind",
            "activity_my_personal_data H linear_user_head linear_user_nickname linear_user_sex linear_user_data_health"
                    + " text_nickname:TextView text_sex:TextView text_data_health:TextView img_head_portrait:RoundedImageView"
                    + " text_target:TextView text_health_problem:TextView rootView linear_user_target"
                    + " linear_user_health_problem line_linear_user_target line_linear_user_health_problem",
            "activity_personal_files H text_nickname:TextView rg_gender:RadioGroup checkbox_sex_boy:RadioButton@rg_gender"
                    + " checkbox_sex_girl:RadioButton@rg_gender edt_birthday_year:TextView"
                    + " img_head_portrait:RoundedImageView btn_sure content linear_user_height",
            "activity_personal_files2 H btn_sure:Button tv_up_msg:TextView radiogroup_1:RadioGroup#4"
                    + " radio_btn_1@radiogroup_1 radio_btn_2@radiogroup_1 radio_btn_3@radiogroup_1 -radiogroup_2:RadioGroup#5"
                    + " radio_btn_21@radiogroup_2 radio_btn_22@radiogroup_2 radio_btn_23@radiogroup_2 radio_btn_24@radiogroup_2",
            "activity_share ll_panel:LinearLayout img_share_qq:ImageView img_share_weibo:ImageView"
                    + " img_share_weixin:ImageView img_share_pyq:ImageView img_share_gc:ImageView tv_save:TextView"
                    + " tv_cancel:TextView view_line share_weibo:LinearLayout share_pyq:LinearLayout share_gc:LinearLayout",
            "activity_smart_login linear_login_weixin linear_login_qq linear_login_weibo btn_account_login btn_login"
                    + " edit_username:EditText edit_psw:EditText -linear_login_phone_view linear_login_main_view",
            "activity_the_message_list H btn_feedback list_msg_list:PullRecyclerView",
            "activity_web H web_ProgressBar:ProgressBar web_view:WebView",
            "app_popup_dialog_layout message:TextView title_template:RelativeLayout alertTitle:TextView button1:TextView"
                    + " button2:TextView button3:TextView titleDivider",
            "camera_shuiyin img_camera_change:ImageView img_camera_light:ImageView img_take_camera:ImageView"
                    + " txt_camera_comfirm:TextView img_choose_picture:ImageView btn_camera_shuiyin:TouchImageView"
                    + " img_camera_savedpic:ImageView shuiyin1:TextView shuiyin2:TextView btn_header_left:Button"
                    + " img_duorui_logo:ImageView btn_quxiao:Button sfv_camera:SurfaceView fra_camera:RelativeLayout"
                    + " frm_content bottomv grid_shuiyin:GridView",
            "camera_shuiyin_item img_shuiyin_item:ImageView",
            "camera_sport_result img_xianlu:ImageView text_distance:DLTextView text_calories:DLTextView"
                    + " text_time:DLTextView city_name:TextView",
            "dialog_wheel_picker ll_panel:LinearLayout tv_cancel:TextView tv_finish:TextView tv_title:TextView"
                    + " picker1:WheelPickerView picker2:WheelPickerView picker3:WheelPickerView picker4:WheelPickerView",
            "empty_white",
            "feedback H txt_tel txt_qq txt_weichat editValue:EditText edit_contacts:EditText btn_submit:Button"
                    + " btn_add_pic:ImageButton btn_add_pic2:ImageButton btn_add_pic3:ImageButton",
            "fragment_smart_home list_devices:PullRecyclerView",
            "fragment_smart_my img_head:RoundedImageView tv_cm:TextView tv_kg:TextView txt_nickname:TextView"
                    + " txt_sign:TextView btn_modify relative_feedback relative_my_feedback relative_wo_about relative_exit_logon",
            "include_header H",
            "item_brush_teeth_record1 text_date_year:TextView text_time:TextView text_min:TextView",
            "item_family_member img_family_member_head:ImageView chb_select:CheckBox text_family_member_name:TextView",
            "item_fragment_main_devices img_device_pic:ImageView",
            "item_the_message_list text_msg_user:TextView text_msg_time:TextView text_msg_admin:TextView"
                    + " text_admin_time:TextView",
            "loading_data_dialog -load_message:TextView img_load:ImageView",
            "message_camera_dialog",
            "pay_result H pay_result:TextView",
            "preview image:ImageView roundProgressBar:ProgressBar",
            "protect_setting_web H webView:WebView",
            "update_nickname H edt_nickname:EditText -text_message:TextView",
    };

    private static final String HEADER = "btn_header_left:Button txt_header_title:TextView img_title_head:ImageView"
            + " btn_header_right:Button";

    private static final String[] PACKAGES = {"android.widget.", "android.view.", "android.webkit.",
            "com.welbevo.smart.widgets.", "com.welbevo.smart.views.", "com.zenrelio.widgets.pullrecyclerview.",
            "android.support.v4.view.", "april.yun."};

    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> table = new HashMap<String, String>();
        for (String row : LAYOUTS) {
            table.put(row.split(" ")[0], (row + " ").substring(row.split(" ")[0].length()).replace(" H ", " " + HEADER + " "));
        }
        TreeSet<String> layouts = new TreeSet<String>();
        // the app's own layouts; R.layout also holds the support libraries' ones
        for (String file : new File("src/main/res/layout").list()) {
            String layout = file.replace(".xml", "");
            layouts.add(layout);
            View root = LayoutInflater.from(activity).inflate(R.layout.class.getField(layout).getInt(null),
                    new FrameLayout(activity), false);
            String ids = table.get(layout);
            for (String spec : ids == null ? new String[0] : ids.trim().split(" +")) {
                if (spec.isEmpty()) {
                    continue;
                }
                String name = spec.replaceAll("^-|[:@#].*$", "");
                String where = layout + "/" + name;
                View view = root.findViewById(R.id.class.getField(name).getInt(null));
                assertNotNull(where, view);
                if (spec.contains(":")) {
                    String type = spec.replaceAll(".*:|[@#].*$", "");
                    assertTrue(where + " is " + view.getClass().getName(), typeOf(type).isInstance(view));
                }
                if (spec.startsWith("-")) {
                    assertEquals(where + " visibility", View.GONE, view.getVisibility());
                }
                if (spec.contains("@")) {
                    assertEquals(where + " parent", R.id.class.getField(spec.replaceAll(".*@", "")).getInt(null),
                            ((View) view.getParent()).getId());
                }
                if (spec.contains("#")) {
                    assertEquals(where + " children", Integer.parseInt(spec.replaceAll(".*#", "")),
                            ((ViewGroup) view).getChildCount());
                }
            }
        }
        assertEquals(new TreeSet<String>(table.keySet()), layouts);
    }

    private static Class<?> typeOf(String simpleName) {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new AssertionError("no class " + simpleName);
    }
}

/*
 * Home tab that lists devices from a resource array and opens the binding screen for the first
 * device. initViews builds the list from R.array.device_pic_list, creating one DeviceBean per
 * entry with its index as deviceId, and hands it to a DeviceAdapter with pull refresh turned off.
 * A click on entry 0 opens YSBindingDeviceActivity, passing the saved member id only when that
 * member exists in the database, and a click on entry 1 shows a toast. On each resume, and
 * whenever the tab becomes visible, the WeightPresenter is attached to the context and refreshed.
 */
package com.welbevo.smart.fragments.main;

import android.content.Intent;
import android.content.res.TypedArray;
import android.view.View;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;
import com.zenrelio.widgets.pullrecyclerview.PullRecyclerView;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.YSBindingDeviceActivity;
import com.welbevo.smart.adapters.common.DeviceAdapter;
import com.welbevo.smart.bean.common.DeviceBean;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.fragments.BaseFragment;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.presenter.home.WeightPresenter;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.views.home.WeightView;

import java.util.ArrayList;
import java.util.List;

public class MainHomeFragment extends BaseFragment implements WeightView {
    private PullRecyclerView deviceListView;
    private DeviceAdapter deviceAdapter;
    /**
     * Shared by the adapter and the item click handler, so a click position indexes the same list
     * the adapter shows.
     */
    private List<DeviceBean> devices = new ArrayList<DeviceBean>();

    public static MainHomeFragment newInstance() {
        return new MainHomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_smart_home;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected WeightPresenter newPresenter() {
        return new WeightPresenter(this);
    }

    @Override
    protected void onUserVisible(boolean visible) {
        // Only becoming visible has an effect: the presenter is re-attached to the current context
        // before each refresh, and hiding does nothing.
        if (visible) {
            ((WeightPresenter) presenter).attach(context);
            ((WeightPresenter) presenter).refresh();
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        deviceListView = (PullRecyclerView) findView(R.id.list_devices);
        // loadDeviceList fills the devices field and returns it, so the adapter holds that same
        // list.
        deviceAdapter = new DeviceAdapter(context, R.layout.item_fragment_main_devices, loadDeviceList());
        deviceAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                onDeviceClick(devices.get(i));
            }
        });
        deviceListView.setAdapter(deviceAdapter);
        // Pull refresh is disabled because the list comes from a fixed resource array.
        deviceListView.enablePullRefresh(false);
    }

    @Override
    public void onDataLoaded(String from) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume counts as becoming visible whatever the user visible hint says, so the
        // presenter is refreshed on every resume.
        onUserVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        view.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void onDeviceClick(DeviceBean deviceBean) {
        // deviceId is the entry's position in the resource array, so case 0 is the first picture
        // and case 1 the second.
        switch (deviceBean.deviceId) {
            case 0:
                Intent intent = new Intent(context, YSBindingDeviceActivity.class);
                // 判断成员
                long memberId = (long) PrefsHelper.getValue(context, "SETTING_BRUSH_DATA", "selectMemberId", 0l);
                if (memberId > 0) {
                    // The extras are added only when the stored id still matches a MemberInfo row;
                    // for example, an id of 7 with no matching row opens the activity without
                    // extras.
                    int count = ObjectDao.getInstance().countByColumn("id", String.valueOf(memberId), MemberInfo.class);
                    if (count > 0) {
                        intent.putExtra("memberId", String.valueOf(memberId));
                        intent.putExtra("isMember", true);
                    }
                }
                startActivity(intent);
                break;
            case 1:
                showToast("敬请期待");
                break;
        }
    }


    private List<DeviceBean> loadDeviceList() {
        // Cleared first so that repeated calls do not duplicate entries.
        devices.clear();
        TypedArray typedArray = getResources().obtainTypedArray(R.array.device_pic_list);
        for (int i = 0; i < typedArray.length(); i++) {
            devices.add(new DeviceBean("drawable://" + typedArray.getResourceId(i, 0), i));
        }
        // The TypedArray is recycled after the loop has read every entry.
        typedArray.recycle();
        return devices;
    }
}

/*
 * Binds device list rows. For each row it loads only the device picture, by URL, into the row's
 * image view through the shared Universal Image Loader instance.
 */
package com.welbevo.smart.adapters.common;

import android.content.Context;
import android.widget.ImageView;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;
import com.zenrelio.widgets.pullrecyclerview.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbevo.smart.R;
import com.welbevo.smart.bean.common.DeviceBean;
import com.welbevo.smart.utils.ImageOptions;

import java.util.List;

/**
 * 类说明: 我的-设备-设备列表适配器
 */
public class DeviceAdapter extends BaseRecyclerAdapter {

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        DeviceBean deviceBean = (DeviceBean) item;
        bindDevice(holder, deviceBean);
    }

    public DeviceAdapter(Context context, int layoutId, List data) {
        super(context, layoutId, data);
    }

    protected void bindDevice(BaseViewHolder holder, DeviceBean deviceBean) {
        // The image loads asynchronously with the default display options. The row's other views
        // are left as the layout defines them.
        ImageLoader.getInstance().displayImage(deviceBean.devicePic,
                (ImageView) holder.getView(R.id.img_device_pic), ImageOptions.getDefaultOptions());
    }
}

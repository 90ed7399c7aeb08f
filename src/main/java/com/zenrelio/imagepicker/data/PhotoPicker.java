/*
 * Launches PhotoSelectorActivity for a result and reads the chosen image paths back. Both start
 * methods make sure the shared ImageLoader singleton is initialized before launching. They pass
 * the selection limit, and optionally preselected paths, as intent extras and request the result
 * with REQUEST_CODE_PICK. getSelectedPaths takes the returned intent and maps its serialized
 * PhotoModel list to original paths.
 */
package com.zenrelio.imagepicker.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrelio.imagepicker.activities.PhotoSelectorActivity;
import com.zenrelio.imagepicker.model.PhotoModel;
import com.zenrelio.imagepicker.model.PickerConstants;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片挑选的入口，使用完成后调startPicker方法启动挑选
 * 选中后调getSelectedPaths方法获取选中的图片列表
 *
 */
public class PhotoPicker {
    
    /**
     * start photo picker.
     */
    public static void startPicker(Activity activity,int max_selection_count){

        // The configuration in initImageLoader is applied only while the singleton is not yet
        // initialized.
        if(!ImageLoader.getInstance().isInited()) {
            PhotoPicker.initImageLoader(activity);
        }
        
        Intent intent;
        intent = new Intent(activity, PhotoSelectorActivity.class);
        // The limit travels under the literal key key_max.
        intent.putExtra("key_max", max_selection_count);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The caller receives the outcome in onActivityResult under REQUEST_CODE_PICK.
        activity.startActivityForResult(intent, PickerConstants.REQUEST_CODE_PICK);
    }

    public static void startPickerWithSelection(Activity activity,ArrayList<String> selList,int max_selection_count){
        if(!ImageLoader.getInstance().isInited()) {
            PhotoPicker.initImageLoader(activity);
        }

        Intent intent;
        intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtra("key_max", max_selection_count);
        intent.putStringArrayListExtra(PickerConstants.KEY_SELECTED_PATHS,selList);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, PickerConstants.REQUEST_CODE_PICK);
    }
    
    /**
     * 获取挑选后图片列表
     */
    public List<String> getSelectedPaths(Intent data){
        List<String> selPaths = new ArrayList<>();
        // data and its extras must be non-null and must hold a List of PhotoModel under
        // KEY_SELECTED_PHOTOS; otherwise a NullPointerException is thrown here or in the loop.
        Bundle bundle = data.getExtras();
        
        @SuppressWarnings("unchecked")
		List<PhotoModel> photos = (List<PhotoModel>) bundle.getSerializable(PickerConstants.KEY_SELECTED_PHOTOS);
        for(PhotoModel model:photos){
            selPaths.add(model.getOriginalPath());
        }
        return selPaths;
    }

    public static void initImageLoader(Context context){
    	ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
    	// Three loader threads at priority 3, which is below Thread.NORM_PRIORITY of 5.
    	configBuilder.threadPoolSize(3);
    	configBuilder.threadPriority(3);
    	configBuilder.denyCacheImageMultipleSizesInMemory();
    	configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MB disk cache.
        configBuilder.diskCacheSize(52428800);
    	// You can pass your own memory cache implementation
    	configBuilder.memoryCache(new WeakMemoryCache());
    	// LIFO runs the most recently queued display tasks first.
    	configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Turns off both the library's debug logging and its general logging.
        L.writeDebugLogs(false);
        L.writeLogs(false);

    	// Initialize ImageLoader with configuration.
    	ImageLoader.getInstance().init(configBuilder.build());
    }
}

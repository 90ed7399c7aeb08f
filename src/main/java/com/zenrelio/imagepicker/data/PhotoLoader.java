/*
 * Queries the MediaStore external images table through the context's ContentResolver and turns the
 * rows into PhotoModel lists or Album summaries. Each method runs its own query, checks that a row
 * exists, then walks the cursor backward from the last row, skipping files under roughly 10 KB.
 * getAlbums puts a recent-photos album in front of one Album per bucket name and builds the counts
 * row by row.
 */
package com.zenrelio.imagepicker.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.activeandroid.util.IOUtils;
import com.zenrelio.imagepicker.R;
import com.zenrelio.imagepicker.model.Album;
import com.zenrelio.imagepicker.model.PhotoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads file with URI's which have external storage scheme.
 */
public class PhotoLoader {

    /**
     * Obtained once from the context in the constructor and reused by every query.
     */
    private ContentResolver resolver;
    private Context context;

    public PhotoLoader(Context context){
    	this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Fetch all file in External storage sorted by file added based
     */
    public List<PhotoModel> getAllPhotos() {
        List<PhotoModel> mAllImages;
        Cursor mediaCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED
						,MediaStore.Images.Media.SIZE}, null, null, MediaStore.Images.Media.DATE_ADDED);
        // moveToNext only confirms that the cursor holds a row; the walk itself starts at
        // moveToLast, so a null or empty cursor yields an empty list.
        if (mediaCursor != null && mediaCursor.moveToNext()) {
            mAllImages = new ArrayList<>();
			// Rows are sorted by DATE_ADDED ascending, so stepping backward from the last row
			// returns the newest images first.
			mediaCursor.moveToLast();
            do{
				// SIZE is in bytes; only files larger than 10240 bytes get a PhotoModel, which
				// carries just the DATA path.
				if (mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Images.Media.SIZE))
						>10240L){
					PhotoModel model = new PhotoModel();
					model.setOriginalPath(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					mAllImages.add(model);
				}
            }while (mediaCursor.moveToPrevious());
            IOUtils.closeQuietly(mediaCursor);
        } else {
            mAllImages = new ArrayList<>();
        }

        return mAllImages;
    }

    /**
     * Fetch all albums
     */
    public List<Album> getAlbums() {
        List<Album> albums;
        Map<String,Album> map=new HashMap<String,Album>();
        Cursor mediaCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
				,MediaStore.Images.Media.SIZE}, null, null, null);
        if (mediaCursor != null && mediaCursor.moveToNext()) {
            albums = new ArrayList<>();
			mediaCursor.moveToLast();
            // The recent album starts at count 0 and takes the last row's path as its cover; the
            // loop then adds one for every qualifying row across all buckets.
            Album recent = new Album(context.getString(R.string.recent_photos), 0,
                    mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA)),true);
            albums.add(recent);
			do{
				if (mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.Media.SIZE))
						>=10240){
					recent.increaseCount();//照片累加

					String bucketName=mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					// The first qualifying row of a bucket creates its Album with count 1 and that
					// row's path, and later rows only increment it. Example: visiting rows A1, B1,
					// A2 from the end gives recent 3, A 2, B 1, listed as recent, A, B.
					if(!map.keySet().contains(bucketName)){
						Album album=new Album(bucketName,1,
								mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
						map.put(bucketName,album);
						albums.add(album);
					}else{
						map.get(bucketName).increaseCount();
					}
				}
			}while (mediaCursor.moveToPrevious());
			IOUtils.closeQuietly(mediaCursor);
        }else{
			albums = new ArrayList<>();
        }
        return albums;
    }

    /**
     * Fetch all files in the given album
     */
    public List<PhotoModel> getPhotosInAlbum(String album) {
        List<PhotoModel> mPhotos;
        // The album name is bound through the ? placeholder, so it is matched as a value and
        // limits rows to that bucket. Sorting and the backward walk match getAllPhotos, so the
        // newest images come first.
        Cursor mediaCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED
						,MediaStore.Images.Media.SIZE}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" = ?", new String[]{album}, MediaStore.Images.Media.DATE_ADDED);
        if (mediaCursor != null && mediaCursor.moveToNext()) {
            mPhotos = new ArrayList<>();
			mediaCursor.moveToLast();
            do{
				if (mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Images.Media.SIZE))
						>10240L){
					PhotoModel model = new PhotoModel();
					model.setOriginalPath(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					mPhotos.add(model);
				}
            }while (mediaCursor.moveToPrevious());
			IOUtils.closeQuietly(mediaCursor);
        } else {
            mPhotos = new ArrayList<>();
        }
        return mPhotos;
    }
}

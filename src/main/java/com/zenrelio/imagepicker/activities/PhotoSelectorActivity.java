/*
 * Photo picking screen built in code: a bar with an album spinner and a done button sits over a
 * three-column grid. Picking an album replaces photos and redraws the grid. Taps add or remove a
 * path in selectedPaths, which spans all albums and starts from the paths the caller passed in.
 * The done button turns each path into a PhotoModel and finishes with RESULT_OK. showPhotos needs
 * both adapter and doneButton, so the first list is shown only after both are built.
 */
package com.zenrelio.imagepicker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrelio.imagepicker.data.PhotoLoader;
import com.zenrelio.imagepicker.model.Album;
import com.zenrelio.imagepicker.model.PhotoModel;
import com.zenrelio.imagepicker.model.PickerConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片挑选页：上方相册选择和完成按钮，下方三列图片，点选最多key_max张，
 * 完成后把选中的PhotoModel列表放在KEY_SELECTED_PHOTOS下返回
 */
public class PhotoSelectorActivity extends Activity implements AdapterView.OnItemClickListener {
    private PhotoLoader loader;
    private List<Album> albums;
    /**
     * The list the grid currently shows. It starts empty so the adapter has a count before any
     * album loads.
     */
    private List<PhotoModel> photos = new ArrayList<>();
    /**
     * Picked paths in tapping order, kept across album switches; the result keeps this order.
     */
    private ArrayList<String> selectedPaths;
    private int max;
    /**
     * A third of the screen width in pixels, used as each cell's height so cells are about square.
     * A 1080 px wide screen gives 360.
     */
    private int cellSize;
    private Button doneButton;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra("key_max", 1);
        selectedPaths = getIntent().getStringArrayListExtra(PickerConstants.KEY_SELECTED_PATHS);
        // A missing preselection becomes an empty list, so size and contains work.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        loader = new PhotoLoader(this);
        // Spinner positions index this list directly.
        albums = loader.getAlbums();
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        List<String> names = new ArrayList<>();
        for (Album album : albums) {
            names.add(album.getName() + "(" + album.getCount() + ")");
        }
        Spinner albumSpinner = new Spinner(this);
        albumSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first album is the recent photos of all albums.
                showPhotos(position == 0 ? loader.getAllPhotos()
                        : loader.getPhotosInAlbum(albums.get(position).getName()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.addView(albumSpinner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneButton);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showPhotos(loader.getAllPhotos());
    }

    private void showPhotos(List<PhotoModel> list) {
        photos = list;
        adapter.notifyDataSetChanged();
        // Keeps the label's count in step, so two picks with a limit of 9 read 完成(2/9).
        doneButton.setText("完成(" + selectedPaths.size() + "/" + max + ")");
    }

    /**
     * Toggles the photo; a new pick beyond key_max is refused with a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A photo is identified by its path, so the same file seen from two albums counts as one
        // pick.
        String path = photos.get(position).getOriginalPath();
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() >= max) {
            Toast.makeText(this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedPaths.add(path);
        }
        // Re-showing the same list refreshes the check boxes and the done label.
        showPhotos(photos);
    }

    private void returnSelection() {
        // Each result model carries only the path. An empty selection still returns RESULT_OK with
        // an empty list.
        ArrayList<PhotoModel> selected = new ArrayList<>();
        for (String path : selectedPaths) {
            PhotoModel model = new PhotoModel();
            model.setOriginalPath(path);
            selected.add(model);
        }
        Intent data = new Intent();
        data.putExtra(PickerConstants.KEY_SELECTED_PHOTOS, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Reads the activity's photos and selectedPaths directly, so changing them and calling
     * notifyDataSetChanged is all a refresh needs.
     */
    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their children: index 0 is the image and index 1 the check box,
            // and the binding below relies on that order.
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(PhotoSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                ImageView image = new ImageView(PhotoSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The grid handles the clicks; the box only shows the state.
                CheckBox check = new CheckBox(PhotoSelectorActivity.this);
                check.setClickable(false);
                check.setFocusable(false);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            String path = photos.get(position).getOriginalPath();
            ImageLoader.getInstance().displayImage("file://" + path, (ImageView) cell.getChildAt(0));
            ((CheckBox) cell.getChildAt(1)).setChecked(selectedPaths.contains(path));
            return cell;
        }
    }
}

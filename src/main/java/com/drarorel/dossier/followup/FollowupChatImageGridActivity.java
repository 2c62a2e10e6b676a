package com.drarorel.dossier.followup;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the phone's gallery for the chat: a grid of the images, newest first; a tap
 * selects or unselects one (at most 9 less the "maxImage" extra, the number the caller already
 * holds) and the done button returns the chosen file paths as the "IMAGE_LIST" extra.
 */
public class FollowupChatImageGridActivity extends BaseActivity {

    private static final int MAX_IMAGES = 9;

    private final List<String> imagePaths = new ArrayList<>();
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private int maxSelect;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_chat_image_grid);
        int held = 0;
        try {
            held = Integer.parseInt(getIntent().getStringExtra("maxImage"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        maxSelect = MAX_IMAGES - held;
        loadImagePaths();

        GridView grid = (GridView) findViewById(R.id.followup_chat_image_grid);
        done = (Button) findViewById(R.id.followup_chat_image_grid_done);
        final XSLImageDisplayOptions options = new XSLImageDisplayOptions.Builder()
                .showImageOnLoading(R.drawable.add_placeholder)
                .showPlaceHolderImage(R.drawable.add_placeholder)
                .showImageOnFail(R.drawable.add_placeholder)
                .cacheInMemory(true)
                .build();
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 4;
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imagePaths.size();
            }

            @Override
            public Object getItem(int position) {
                return imagePaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path = imagePaths.get(position);
                XSLImageLoader.getInstance().displayImage(image, "file://" + path, options, null);
                // Chosen pictures are dimmed with a blue tint.
                if (selectedPaths.contains(path)) {
                    image.setColorFilter(Color.argb(120, 43, 160, 232));
                } else {
                    image.clearColorFilter();
                }
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = imagePaths.get(position);
            if (selectedPaths.contains(path)) {
                selectedPaths.remove(path);
            } else if (selectedPaths.size() < maxSelect) {
                selectedPaths.add(path);
            }
            adapter.notifyDataSetChanged();
            showCount();
        });
        done.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putStringArrayListExtra("IMAGE_LIST", selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        });
        showCount();
    }

    private void showCount() {
        done.setText(getString(R.string.common_complete) + " (" + selectedPaths.size() + "/" + maxSelect + ")");
        done.setEnabled(!selectedPaths.isEmpty());
    }

    private void loadImagePaths() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                imagePaths.add(cursor.getString(0));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

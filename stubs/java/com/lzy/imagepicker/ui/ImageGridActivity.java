/* Stand-in for ImagePicker (com.lzy.imagepicker, not served): the picture grid. It lists the
 * phone's pictures (MediaStore), newest first; a tap answers RESULT_CODE_ITEMS with that picture. */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

import cn.rongcloud.im.R;

public class ImageGridActivity extends Activity {
    /** The pictures picked before (shown as such by the library; not used here). */
    public static final String EXTRAS_IMAGES = "IMAGES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                item.name = cursor.getString(1);
                LinearLayout row = new LinearLayout(this);
                row.setId(R.id.image_grid_item);
                ImageView thumb = new ImageView(this);
                thumb.setImageBitmap(BitmapFactory.decodeFile(item.path));
                row.addView(thumb, 120, 120);
                TextView name = new TextView(this);
                name.setText(item.name);
                row.addView(name);
                // The library's grid follows the ImagePicker settings (multi-select, crop, camera
                // item), but this stub ignores them: a tap returns just that one picture at once.
                row.setOnClickListener(v -> {
                    ArrayList<ImageItem> picked = new ArrayList<>();
                    picked.add(item);
                    setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
                    finish();
                });
                list.addView(row);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}

/*
 * Shows the screenshots saved for one camera in a three-column grid. The device ID from the
 * "strDID" extra selects a folder under external storage. Every file in that folder that
 * BitmapFactory can read dimensions from becomes an entry whose "uri" key holds the file path. The
 * adapter renders these entries as square cells one third of the screen wide. Tapping a cell opens
 * SpaceImageDetailActivity with the path, the index, and the thumbnail's on-screen bounds and
 * size, and disables the transition animation.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.SquareCenterImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraScreenshotImagesActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    /**
     * Each map holds a single "uri" key with the absolute file path. The adapter shares this list
     * by reference.
     */
    private List<Map<String, String>> images;
    private GridView gridView;
    private String strDID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_screenshot_images);
        strDID = getIntent().getStringExtra("strDID");
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.camera_screen_shot_grid);
        context = this;
        images = new ArrayList<Map<String, String>>();
        // Fills images before the adapter is built and attached, so the first layout already has
        // the entries.
        initImagesList();
        ScreenshotImagesAdapter adapter = new ScreenshotImagesAdapter(images);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Columns are a third of the display width, e.g. 1080 px gives 360 px, which matches the
        // cell size set in getView.
        gridView.setColumnWidth(getWindowManager().getDefaultDisplay()
                .getWidth() / 3);
        gridView.setOnItemClickListener(this);
    }

    private void initImagesList() {
        // Builds <external storage>/iSmartAndroid/Camera Screenshot/<strDID>. A null strDID
        // becomes the folder name "null".
        String localFileString = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + "iSmartAndroid"
                + File.separator
                + "Camera Screenshot"
                + File.separator + strDID;
        File fileTest = new File(localFileString);
        // If the folder does not exist, the list stays empty and the grid shows nothing.
        if (fileTest.exists()) {
            File[] files = new File(localFileString).listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (files == null) {
                return;
            }
            BitmapFactory.Options options;
            // Entries appear in the order listFiles returns them, and that order is not
            // guaranteed.
            for (File file : files) {
                Map<String, String> image = new HashMap<String, String>();
                image.put("uri", file.getPath());
                options = null;
                if (options == null) {
                    options = new BitmapFactory.Options();
                }
                // 只解码尺寸，用于判断是否为有效图片
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                // When a bounds-only decode cannot read the file, outWidth and outHeight stay at
                // -1, so non-image files are skipped.
                if (!options.mCancel && options.outWidth != -1
                        && options.outHeight != -1) {
                    images.add(image);
                }
            }
            GLog.v("LZP", "images:" + images.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The detail screen gets the tapped thumbnail's window position and size, so it can start
        // from where the thumbnail is drawn.
        Intent intent = new Intent(this, SpaceImageDetailActivity.class);
        intent.putExtra("uri", images.get(position).get("uri"));
        intent.putExtra("position", position);
        ImageView imageView = (ImageView) view.findViewById(R.id.chooseImage);
        Rect r = new Rect();
        // getGlobalVisibleRect fills r with the visible part of the view in window coordinates. A
        // partly scrolled-off cell therefore reports only its visible edge.
        imageView.getGlobalVisibleRect(r);
        intent.putExtra("locationX", r.left);
        intent.putExtra("locationY", r.top);
        GLog.i(TAG, "locationX:" + r.left + " locationY:" + r.top);
        intent.putExtra("width", imageView.getWidth());
        intent.putExtra("height", imageView.getHeight());
        startActivity(intent);
        // Passing 0,0 turns off the default activity transition.
        overridePendingTransition(0, 0);
    }

    private class ScreenshotImagesAdapter extends BaseAdapter {
        List<Map<String, String>> images;

        public ScreenshotImagesAdapter(List<Map<String, String>> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.camera_screenshot_image_item, null);
                holder.imageView = (SquareCenterImageView) convertView
                        .findViewById(R.id.chooseImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The stored value is a plain file path, which Uri.parse turns into a URI with no
            // scheme.
            holder.imageView.setImageURI(Uri.parse(images.get(position).get(
                    "uri")));
            // Every cell is forced square, with a side of one third of the display width, the same
            // as the column width set in onCreate.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    getWindowManager().getDefaultDisplay().getWidth() / 3,
                    getWindowManager().getDefaultDisplay().getWidth() / 3));

            return convertView;
        }

        public class ViewHolder {
            SquareCenterImageView imageView;
        }

    }

    private static final String TAG = "CameraScreenshotImagesActivity";
}

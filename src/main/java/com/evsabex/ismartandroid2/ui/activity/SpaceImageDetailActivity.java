/*
 * onCreate reads the extras and decodes the file at a size reduced to fit the screen. If the
 * decode works, it shows the picture and animates it from the thumbnail bounds; if not, only a
 * text appears. The bitmap stays in a field so onDestroy can detach and recycle it, and both the
 * image and the root view close the screen.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.io.File;

/**
 * Shows one camera screenshot full screen, as CameraScreenshotImagesActivity passes it: the file
 * path in "uri", its grid "position", and the thumbnail's on-screen bounds ("locationX",
 * "locationY", "width", "height"), from which the picture grows into place. A tap closes it.
 */
public class SpaceImageDetailActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SpaceImageDetailActivity";
    private static final long ZOOM_DURATION = 300;

    private ImageView imageView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_f_space_image_detail);

        String path = getIntent().getStringExtra("uri");
        int position = getIntent().getIntExtra("position", 0);
        int locationX = getIntent().getIntExtra("locationX", 0);
        int locationY = getIntent().getIntExtra("locationY", 0);
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        GLog.i(TAG, "show " + path + " position:" + position);

        imageView = (ImageView) findViewById(R.id.space_image_view);
        imageView.setOnClickListener(this);
        findViewById(R.id.space_image_root).setOnClickListener(this);
        TextView nameView = (TextView) findViewById(R.id.space_image_name);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A null path skips decoding entirely, so it ends in the unreadable-image text.
        bitmap = path != null ? decode(path, dm.widthPixels, dm.heightPixels) : null;
        if (bitmap == null) {
            nameView.setText(R.string.screens_f_image_unreadable);
            return;
        }
        nameView.setText(new File(path).getName());
        imageView.setImageBitmap(bitmap);
        // A zero thumbnail size, as when the extras are missing, would start the picture from
        // nothing. A zero screen size would divide by zero. Either case shows the picture without
        // the animation.
        if (width > 0 && height > 0 && dm.widthPixels > 0 && dm.heightPixels > 0) {
            zoomFrom(locationX, locationY, width, height, dm.widthPixels, dm.heightPixels);
        }
    }

    /**
     * Decodes the file sampled down to about the screen size.
     */
    private static Bitmap decode(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size; no pixels are decoded, and decodeFile returns null
        // here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while half of the current sampled size still reaches the screen in
        // either direction. For a 4000x3000 file on a 1080x1920 screen, 4000/2=2000 reaches 1080,
        // so the sample becomes 2. Then 1000 and 750 fall short, so the decode is 2000x1500.
        while (maxWidth > 0 && maxHeight > 0
                && (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        // Fresh options are needed because the bounds pass left inJustDecodeBounds set.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Grows the picture from the thumbnail's bounds to the whole screen.
     */
    private void zoomFrom(int x, int y, int width, int height, int screenWidth, int screenHeight) {
        AnimationSet set = new AnimationSet(true);
        // Starts at the thumbnail-to-screen ratio (a thumbnail 270 pixels wide on a 1080 screen
        // gives 0.25) and scales about the view's top-left corner.
        set.addAnimation(new ScaleAnimation((float) width / screenWidth, 1f,
                (float) height / screenHeight, 1f));
        // Moves from the thumbnail's offset to 0, so the picture's corner starts on the
        // thumbnail's corner.
        set.addAnimation(new TranslateAnimation(x, 0, y, 0));
        set.setDuration(ZOOM_DURATION);
        imageView.startAnimation(set);
    }

    @Override
    public void onClick(View v) {
        finish();
        // Passing 0 for both resources turns off the window's exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view drops the bitmap before it is recycled, so it never draws a recycled bitmap.
        imageView.setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}

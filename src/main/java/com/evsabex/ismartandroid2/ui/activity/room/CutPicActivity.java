/*
 * Reads the extras in onCreate and decodes the picture down-sampled into source. It then hands
 * source to the inner CropView, which both draws the frame and computes the crop rectangle from
 * the shared aspect field and the seek bar's percent. On OK, that rectangle is cut from source,
 * scaled down if wider than outputWidth and compressed to outUri. The activity owns source and
 * recycles it in onDestroy; each bitmap made while saving is recycled unless it is source. An
 * unreadable picture or a missing output Uri ends the screen with RESULT_CANCELED before the view
 * exists.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture for a room background. The picture comes from the Uri extra "inUri" (camera
 * file or gallery pick); the crop is written as JPEG to the Uri extra "outUri" and the screen
 * ends with RESULT_OK (AddHouseActivity request 2, LivingRoomImageResetActivity). The optional
 * int extras "aspectX"/"aspectY" fix the shape of the crop (the room header's size); without
 * them it keeps the picture's own shape. "outputX" limits the width written (default 1080 px).
 * The user drags the frame over the picture and sets its size with the bar below it.
 */
public class CutPicActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "CutPicActivity";

    /**
     * Pictures are decoded to at most this many pixels on the longer side.
     */
    private static final int MAX_DECODE_SIZE = 2048;
    private static final int DEFAULT_OUTPUT_WIDTH = 1080;
    /**
     * Smallest crop, in percent of the largest crop that fits.
     */
    private static final int MIN_CROP_PERCENT = 20;

    private Uri inUri;
    private Uri outUri;
    private Bitmap source;
    private CropView cropView;
    /**
     * Width divided by height of the crop, fixed for the screen's life.
     */
    private float aspect;
    /**
     * A value of 0 or less turns off scaling in save.
     */
    private int outputWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_f_cut_pic);

        inUri = getIntent().getParcelableExtra("inUri");
        outUri = getIntent().getParcelableExtra("outUri");
        int aspectX = getIntent().getIntExtra("aspectX", 0);
        int aspectY = getIntent().getIntExtra("aspectY", 0);
        outputWidth = getIntent().getIntExtra("outputX", DEFAULT_OUTPUT_WIDTH);

        Button ok = (Button) findViewById(R.id.cut_pic_ok);
        ok.setOnClickListener(this);
        Button cancel = (Button) findViewById(R.id.cut_pic_cancel);
        cancel.setOnClickListener(this);
        SeekBar size = (SeekBar) findViewById(R.id.cut_pic_size);
        // The bar runs from 0 to 80 and starts at 80; onProgressChanged adds 20 back, so the crop
        // starts at 100 percent and can shrink to 20.
        size.setMax(100 - MIN_CROP_PERCENT);
        size.setProgress(100 - MIN_CROP_PERCENT);
        size.setOnSeekBarChangeListener(this);

        source = inUri != null ? decode(inUri) : null;
        if (source == null || outUri == null) {
            GLog.e(TAG, "cannot read " + inUri);
            Toast.makeText(this, R.string.screens_f_image_unreadable, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Worked: aspectX 16 with aspectY 9 gives about 1.78; if either is missing, a 3000x2000
        // picture gives 1.5.
        aspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY
                : (float) source.getWidth() / source.getHeight();

        // Created only after source and aspect are set, since the constructor and every draw read
        // them.
        cropView = new CropView(this);
        LinearLayout container = (LinearLayout) findViewById(R.id.cut_pic_container);
        container.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Two passes: a bounds-only read to choose the sample size, then the real decode from a
     * reopened stream, because the first stream has been consumed.
     */
    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            closeQuietly(in);
            // An unreadable picture reports no size, and decode returns null.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Sample doubles until the longer side fits: 5000 px gives 2500 at sample 2, still
            // above 2048, so sample 4 gives 1250.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            // decodeStream returns null when the data cannot be decoded; onCreate treats that like
            // a read error.
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        } catch (IOException e) {
            GLog.e(TAG, "decode " + uri + ": " + e.getMessage());
            return null;
        } catch (SecurityException e) {
            GLog.e(TAG, "decode " + uri + ": " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cut_pic_ok:
                // A failed save keeps the screen open with a message, so the user can try again.
                if (save(cropView.getCropInSource())) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(this, R.string.screens_f_image_save_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cut_pic_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the part of the picture inside crop, scaled down to outputWidth at most, to outUri.
     */
    private boolean save(Rect crop) {
        Bitmap cut = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
        if (outputWidth > 0 && cut.getWidth() > outputWidth) {
            // The height keeps the crop's shape. For example, 2000x1125 at width 1080 gives 607.5,
            // which rounds to 608; Math.max keeps at least 1 px.
            int h = Math.max(1, Math.round((float) cut.getHeight() * outputWidth / cut.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(cut, outputWidth, h, true);
            // cut is recycled only when it is neither the scaled copy nor source.
            if (scaled != cut && cut != source) {
                cut.recycle();
            }
            cut = scaled;
        }
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(outUri);
            // openOutputStream can return null, which counts as a failed save.
            if (out == null) {
                return false;
            }
            boolean ok = cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            GLog.i(TAG, "saved " + cut.getWidth() + "x" + cut.getHeight() + " to " + outUri + ": " + ok);
            return ok;
        } catch (IOException e) {
            GLog.e(TAG, "save " + outUri + ": " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
            // The finally recycles the written bitmap unless it is source, which onDestroy still
            // owns.
            if (cut != source) {
                cut.recycle();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // cropView is null until the picture has been read.
        if (cropView != null) {
            cropView.setCropPercent(MIN_CROP_PERCENT + progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // source is null when onCreate ended early.
        if (source != null) {
            source.recycle();
            source = null;
        }
    }

    /**
     * Draws the picture fitted into the view with the crop frame over it. The frame keeps the
     * crop shape, is centred at first and follows the finger. Its position is kept in picture
     * pixels so it survives a change of the view size.
     */
    private class CropView extends View {
        private final Paint framePaint = new Paint();
        private final Paint shadePaint = new Paint();
        private final RectF dest = new RectF();
        /** Centre of the crop, in picture pixels. */
        private float centerX;
        private float centerY;
        /**
         * Between 20 and 100 percent of the largest crop that fits.
         */
        private int percent = 100;
        /**
         * Last touch position in view pixels, used for the drag deltas.
         */
        private float lastX;
        private float lastY;

        CropView(Context context) {
            super(context);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3);
            shadePaint.setColor(0x88000000);
            // The frame starts centred on the picture.
            centerX = source.getWidth() / 2f;
            centerY = source.getHeight() / 2f;
        }

        void setCropPercent(int percent) {
            this.percent = percent;
            invalidate();
        }

        /**
         * The crop in picture pixels, always inside the picture and at least 1 px.
         */
        Rect getCropInSource() {
            int sw = source.getWidth();
            int sh = source.getHeight();
            // Largest crop of this shape: a 4000x3000 picture with aspect 16/9 gives 4000x2250.
            // With aspect 1, the height would be 4000 > 3000, so the crop becomes 3000x3000.
            float maxW = sw;
            float maxH = maxW / aspect;
            if (maxH > sh) {
                maxH = sh;
                maxW = maxH * aspect;
            }
            float w = Math.max(1, maxW * percent / 100f);
            float h = Math.max(1, maxH * percent / 100f);
            // Clamped inside the picture, and the centre is written back so a drag past an edge
            // builds up no offset that the user would have to drag back.
            float left = Math.min(Math.max(centerX - w / 2, 0), sw - w);
            float top = Math.min(Math.max(centerY - h / 2, 0), sh - h);
            centerX = left + w / 2;
            centerY = top + h / 2;
            int l = Math.round(left);
            int t = Math.round(top);
            // Right and bottom stay at least 1 px past left and top and never beyond the picture.
            int r = Math.min(sw, Math.max(l + 1, Math.round(left + w)));
            int b = Math.min(sh, Math.max(t + 1, Math.round(top + h)));
            return new Rect(l, t, r, b);
        }

        private float scale() {
            // Before layout the view has no size; returning 1 avoids a zero scale, which would
            // divide by zero in the drag math.
            if (getWidth() == 0 || getHeight() == 0) {
                return 1f;
            }
            return Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / source.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float s = scale();
            // Offsets centre the fitted picture, leaving equal bars on the sides that do not fill.
            float dx = (getWidth() - source.getWidth() * s) / 2;
            float dy = (getHeight() - source.getHeight() * s) / 2;
            dest.set(dx, dy, dx + source.getWidth() * s, dy + source.getHeight() * s);
            canvas.drawBitmap(source, null, dest, null);
            // Each draw also runs the clamp, so the stored centre stays valid while dragging.
            Rect crop = getCropInSource();
            RectF frame = new RectF(dx + crop.left * s, dy + crop.top * s, dx + crop.right * s, dy + crop.bottom * s);
            // Four bands, above, below, left and right of the frame, dim everything except the
            // crop.
            canvas.drawRect(dest.left, dest.top, dest.right, frame.top, shadePaint);
            canvas.drawRect(dest.left, frame.bottom, dest.right, dest.bottom, shadePaint);
            canvas.drawRect(dest.left, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, dest.right, frame.bottom, shadePaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float s = scale();
                    // Finger motion divided by scale becomes picture pixels. For example, at scale
                    // 0.25 a 10 px drag moves the centre 40 px.
                    centerX += (event.getX() - lastX) / s;
                    centerY += (event.getY() - lastY) / s;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
                }
                default:
                    // Other actions, such as up or cancel, get the default handling.
                    return super.onTouchEvent(event);
            }
        }
    }
}

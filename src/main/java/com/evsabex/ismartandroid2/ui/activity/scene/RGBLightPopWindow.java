/*
 * Shows a bottom popup where the user picks a color and brightness for one RGB light while editing
 * a scene, and turns the choice into scene action data. The constructor inflates the layout, wires
 * the listeners and builds the device object from the light and its gateway address. Taps and
 * long-press drags on the color-wheel image, the white button and the brightness bar all update
 * the shared red, green, blue and brightness fields. Each of these handlers also sends the color
 * to the device at once. The caller reads the result through getsetColor and getActionData,
 * usually after confirm dismisses the window.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.RGBLight;
import com.ixdelor.ismartandroid2.device.RGBYWLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.ScrollViewForLight;

/**
 * scene popwindow for picking an RGB light's color and brightness
 * 
 *
 */
public class RGBLightPopWindow extends PopupWindow  {

	/**
	 * The context must be an Activity, because the constructor casts it to get the window manager.
	 */
	private Context context = null;
	private View popLayout;// parent layout
	private Device deviceInfo;
	/**
	 * Cached result of getActionData; it keeps its last value, initially empty, when the device is
	 * neither supported light type.
	 */
	private String actionData = "";

	private ScrollViewForLight scrollView;
	private ImageView colorPickerCircle;// color picker
	private ImageView colorPickerWhite;// white color picker
	private ImageView lightCurrentColor;// show current selected color
	private SeekBar rgbSeekBar;// adjust brightness
	private Button confirm;
	private IDevice iDevice;
	/**
	 * Color under the last touch on the wheel; 0 marks a touch outside the bitmap or on a black
	 * pixel, and clicks and long presses ignore it.
	 */
	private int pixelColor;
	/**
	 * Set by a long press on a valid pixel; while true, move events on the wheel keep changing the
	 * color.
	 */
	private boolean isLongClick;
	private int setColor = Color.WHITE;
	/**
	 * Raw seek bar progress, not yet scaled; the two device types convert it differently.
	 */
	private int brightPerc = 50;
	private int red = 255;
	private int blue = 255;
	private int green = 255;
	private int white = 255;

	public RGBLightPopWindow(Context context, Device deviceInfo) {
		super(context);
		this.context = context;
		this.deviceInfo = deviceInfo;
		// load parent layout.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popLayout = inflater.inflate(R.layout.scene_rgb_pop, null);
		// popupWindow content layout
		setContentView(popLayout);

		// initView
		init();

		// set popupWindow width & height
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		setWidth(width);
		setHeight(LayoutParams.WRAP_CONTENT);

		// set popupWindow background
		ColorDrawable dw = new ColorDrawable(0000000000);
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.popuStyle);

		// Focusable lets the popup take touches and the back key.
		setFocusable(true);

		update();// force to refresh window
	}

	private void init() {

		this.scrollView = (ScrollViewForLight) popLayout
				.findViewById(R.id.scrollView);
		this.colorPickerCircle = (ImageView) popLayout
				.findViewById(R.id.colorPickerCircle);
		this.colorPickerWhite = (ImageView) popLayout
				.findViewById(R.id.colorPickerWhite);
		this.lightCurrentColor = (ImageView) popLayout
				.findViewById(R.id.lightCurrentColor);
		this.rgbSeekBar = (SeekBar) popLayout.findViewById(R.id.seekBar);
		this.confirm = (Button) popLayout.findViewById(R.id.confirm);
		// The wheel has three listeners: touch samples the pixel, click applies it, and long click
		// starts drag selection.
		this.colorPickerCircle.setOnClickListener(onClickListener);
		this.colorPickerCircle.setOnTouchListener(onTouchListener);
		this.colorPickerCircle.setOnLongClickListener(onLongClickListener);
		this.colorPickerWhite.setOnClickListener(onClickListener);
		this.colorPickerWhite.setOnTouchListener(onTouchListener);
		this.rgbSeekBar.setOnSeekBarChangeListener(osbcl);
		rgbSeekBar.setProgress(brightPerc);
		confirm.setOnClickListener(onClickListener);

		// The gateway address may stay null when no gateway is found for this device; it is passed
		// to the factory either way.
		Device gw = RoomManager.getInstance(context).searchGatewayByDeviceId(
				deviceInfo.getId());
		String gws = null;
		if (gw != null) {
			gws = gw.getAddr();
		}
		this.iDevice = DeviceFactory.buildDevice(deviceInfo, gws);
	}
	
	public int getsetColor(){
		return setColor;
	}
	
	/**
	 * Builds the data from the stored fields alone, without reading the device. For RGBLight
	 * brightness goes in as progress plus 11 (50 becomes 61). For RGBYWLightControl it is scaled
	 * to 0..100 against the bar's max (progress 50 of max 200 gives 25), and the last two channels
	 * are 0.
	 */
	public String getActionData() {
    	if(iDevice instanceof RGBLight){
    		actionData = ConvertUtils.boxAddrByteArrayToString(RGBLight.calcData(red, green, blue, brightPerc + 11));
    	}else if(iDevice instanceof RGBYWLightControl){
			int bright = brightPerc;
			// Integer division truncates, so a max above 100 can map neighboring progress values
			// to the same percent.
			bright = (bright * 100) / rgbSeekBar.getMax();
			actionData = ConvertUtils.boxAddrByteArrayToString(RGBYWLightControl.calcData(red, green,
					blue, bright, 0, 0));
    	}
		return actionData;
	}

	private SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			InteractionUtils.vibrator(context.getApplicationContext());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			InteractionUtils.vibrator(context.getApplicationContext());
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Every progress change, including the setProgress call in init, sends the current
			// color with the new brightness.
			GLog.d("coco", "progress " + progress);
			brightPerc = progress;
			if (iDevice instanceof RGBLight) {
				((RGBLight) iDevice).setColor(red, green, blue, progress + 11);
			} else if (iDevice instanceof RGBYWLightControl) {
				int bright = brightPerc;
				bright = (bright * 100) / rgbSeekBar.getMax();

				((RGBYWLightControl) iDevice).setColor(red, green, blue,
						bright, 0, 0);
			}
			lightCurrentColor.setBackgroundColor(Color.rgb(red, green, blue));
			setColor = Color.rgb(red, green, blue);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.colorPickerWhite:
				// Repeated taps within the throttle window are dropped before anything is sent.
				if (InteractionUtils.isFastDoubleFired()) {
					break;
				}
				red = 255;
				green = 255;
				blue = 255;
				white = 255;
				brightPerc = rgbSeekBar.getProgress();
				// The RGBLight branch sends 0, 0, 0 here, while the fields and preview are set to
				// full white.
				if (iDevice instanceof RGBLight) {
					((RGBLight) iDevice)
							.setColor(0, 0, 0, rgbSeekBar.getProgress() + 11);
				} else if (iDevice instanceof RGBYWLightControl) {
					int bright = brightPerc;
					bright = (bright * 100) / rgbSeekBar.getMax();
					((RGBYWLightControl) iDevice).setColor(red, green, blue,
							bright, 0, 0);
				}
				lightCurrentColor.setBackgroundColor(Color.WHITE);
				setColor = Color.WHITE;
				InteractionUtils.vibrator(context.getApplicationContext());
				break;

			case R.id.colorPickerCircle:
				GLog.d("coco", "onclick pixelColor " + pixelColor);
				// A tap whose touch landed outside the image or on black leaves the color
				// unchanged.
				if (pixelColor == 0) {
					break;
				}
				InteractionUtils.vibrator(context.getApplicationContext());
				red = Color.red(pixelColor);
				green = Color.green(pixelColor);
				blue = Color.blue(pixelColor);
				white = 0;
				brightPerc = rgbSeekBar.getProgress();
				if (iDevice instanceof RGBLight) {
					((RGBLight) iDevice).setColor(red, green, blue,
							rgbSeekBar.getProgress() + 11);
				} else if (iDevice instanceof RGBYWLightControl) {
					int bright = brightPerc;
					bright = (bright * 100) / rgbSeekBar.getMax();
					((RGBYWLightControl) iDevice).setColor(red, green, blue,
							bright, 0, 0);
				}
				lightCurrentColor.setBackgroundColor(pixelColor);
				setColor = Color.rgb(red, green, blue);
				break;

			case R.id.confirm:
				// Confirm resends the final color and brightness before dismissing, so the device
				// matches what getActionData will encode.
				brightPerc = rgbSeekBar.getProgress();
				if (iDevice instanceof RGBLight) {
					((RGBLight) iDevice).setColor(red, green, blue,
							brightPerc + 11);
				} else if (iDevice instanceof RGBYWLightControl) {
					int bright = brightPerc;
					bright = (bright * 100) / rgbSeekBar.getMax();
					((RGBYWLightControl) iDevice).setColor(red, green, blue,
							bright, 0, 0);
				}
				setColor = Color.rgb(red, green, blue);
				RGBLightPopWindow.this.dismiss();
				break;
			}
		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.colorPickerCircle:
				// Touch coordinates are used directly as bitmap pixel indices, without scaling
				// between view and bitmap sizes.
				int x = (int) event.getX();
				int y = (int) event.getY();
				ImageView imageView = (ImageView) v;
				Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable())
						.getBitmap();
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// Off-image or black touches clear pixelColor and end any long-press drag.
				if (x < 0 || y < 0 || x >= width || y >= height) {
					// ignore
					pixelColor = 0;
					isLongClick = false;
					// Passes false while a long press is active and true otherwise.
					scrollView.setIsTouch(!isLongClick);
					break;
				}
				pixelColor = bitmap.getPixel(x, y);
				if ((Color.red(pixelColor) + Color.green(pixelColor) + Color
						.blue(pixelColor)) <= 0) {
					pixelColor = 0;
					isLongClick = false;
					scrollView.setIsTouch(!isLongClick);
					break;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					GLog.d("tag", "action down");
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isLongClick = false;
					scrollView.setIsTouch(!isLongClick);
					break;
				case MotionEvent.ACTION_MOVE:
					// Only drags after a long press change the color, and the fast-fire check
					// spaces out the commands sent during the drag.
					if (isLongClick && !InteractionUtils.isFastDoubleFired()) {
						red = Color.red(pixelColor);
						green = Color.green(pixelColor);
						blue = Color.blue(pixelColor);
						white = 0;
						brightPerc = rgbSeekBar.getProgress();
						if (iDevice instanceof RGBLight) {
							((RGBLight) iDevice).setColor(red, green, blue,
									brightPerc + 11);
						} else if (iDevice instanceof RGBYWLightControl) {
							int bright = brightPerc;
							bright = (bright * 100) / rgbSeekBar.getMax();
							((RGBYWLightControl) iDevice).setColor(red, green,
									blue, bright, 0, 0);
						}
						lightCurrentColor.setBackgroundColor(pixelColor);
						setColor = Color.rgb(red, green, blue);
					}
					break;
				}

				break;
			}

			// Returning false lets the view still deliver click and long-click events after this
			// handler has sampled the pixel.
			return false;
		}
	};

	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			boolean isConsume = false;
			switch (v.getId()) {
			case R.id.colorPickerCircle:
				// The long press is consumed only when the last touch sampled a usable color;
				// otherwise the event falls through.
				if (pixelColor != 0) {
					isLongClick = true;
					scrollView.setIsTouch(!isLongClick);
					InteractionUtils
							.vibrator(context.getApplicationContext());
					isConsume = true;
				}
				break;
			}
			return isConsume;
		}
	};

	public void show(int gap) {
		// Anchored at the bottom of the screen, with the y offset negated from gap.
		showAtLocation(popLayout, Gravity.BOTTOM, 0, -gap);
	}
}

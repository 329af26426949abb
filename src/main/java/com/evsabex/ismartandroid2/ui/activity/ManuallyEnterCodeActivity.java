/*
 * Lets the user type a device code, looks it up through the remote device service and, on a match,
 * opens AddProductDeviceActivity with the returned qrCode as the barcode extra. The OK button and
 * the keyboard's editor action both call netCheck, which rejects empty input, shows a progress
 * dialog and handles the JSON reply. A one-shot layout listener positions the code label over the
 * image once the image has been measured.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.evsabex.ismartandroid2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ManuallyEnterCodeActivity extends Activity implements View.OnClickListener {
	private ImageView imgLight;
    private TextView textCode;
    private EditText editText;
    private Button okBtn;
    private ProgressDialog progressDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manuallyentercode_activity);
        imgLight = (ImageView)findViewById(R.id.imgLight);
        textCode = (TextView)findViewById(R.id.textCode);
        editText = (EditText)findViewById(R.id.editText);
        okBtn = (Button)findViewById(R.id.okBtn);
        ImageButton backImg = (ImageButton) findViewById(R.id.backBtn);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
					// This runs for any editor action, and returning false lets the default
					// handling continue.
					netCheck();
				return false;
			}
        });
        
        //动态计算textCode坐标
        imgLight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation") 
			@Override
			public void onGlobalLayout() {
				int[] location = new int[2];
				int height = imgLight.getHeight();
				int width = imgLight.getWidth();
				imgLight.getLocationOnScreen(location);
				// The listener removes itself on its first call, so the label is placed only once.
				imgLight.getViewTreeObserver().removeGlobalOnLayoutListener(this);

	            Paint paint = new Paint();
	            paint.setStrokeWidth(0);
	            paint.setTypeface(Typeface.DEFAULT);
	            paint.setTextSize(getResources().getDimension(R.dimen.manually_enter_code_activity));
	        	// The label text is measured at the same dimension resource so it can be centred.
	        	float tempWidth = paint.measureText(getString(R.string.enter_code));
				AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) textCode.getLayoutParams();
	            // This centres the text across the image width and places it at 74.5% of the image
	            // height. Example: a width of 400 and a text width of 120 give x = 200 - 60 = 140,
	            // and a height of 600 gives y = 447.
	            lParams.x = (int)(width / 2 - (tempWidth / 2.0F)); 
	            lParams.y = (int)(height * 0.745);
	            textCode.setLayoutParams(lParams);
	            textCode.setVisibility(View.VISIBLE);
			}
		});
        
        backImg.setOnClickListener(this);
        okBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imgLight=null;
		textCode=null;
		editText=null;
		okBtn=null;
		progressDialog =null;
	}
	
    @Override
    public void onClick(View arg0) {
    	switch (arg0.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.okBtn:
    		netCheck();
			break;
		default:
			break;
		}
	}
    
	private void netCheck() {
		// The text is not trimmed, so a code made only of spaces is still sent.
		if(editText.getText().toString().equals(""))
		{
			Toast.makeText(getApplicationContext(),R.string.zq_code_query,Toast.LENGTH_SHORT).show();	
		}
		else
		{
			progressDialog = ProgressDialog.show(ManuallyEnterCodeActivity.this, getResources().getString(R.string.zq_code_query),
			getResources().getString(R.string.please_wait), true, false);
			RemoteDeviceControlService.getinstance().queryCodes(editText.getText().toString(), new AsyncHttpResponseHandler() {
				
				@Override
				public void onFailure(Throwable error, String content) {
					// The null check is needed because onDestroy sets progressDialog to null.
					if (progressDialog != null) progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.load_fail, Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						if (progressDialog != null) progressDialog.dismiss();
						// The reply is parsed twice, once for result and once for qrCode, and a
						// parse error or missing key lands in the catch.
						boolean result=new JSONObject(content).getBoolean("result");
						if(result){
							String json=new JSONObject(content).getString("qrCode");
							Intent intent = new Intent();
							intent.putExtra("barcode", json);
							intent.setClass(ManuallyEnterCodeActivity.this, AddProductDeviceActivity.class);
							startActivity(intent);
							// Finishing here means that going back from the add screen skips this
							// one.
							finish();
						}else{
							Toast.makeText(getApplicationContext(), R.string.device_not_exist, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), R.string.load_fail, Toast.LENGTH_LONG).show();
					}
				}
			});
		}

	}
}

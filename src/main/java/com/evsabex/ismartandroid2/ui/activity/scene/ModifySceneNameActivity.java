/*
 * Renames an existing scene passed in the "sceneData" extra. initView shows its current name,
 * resolving a leading "ixdelor_" key to display text, and moves the cursor to the end. saveData
 * rejects a name that equals another scene's shown name, ignoring case and skipping the edited
 * scene by id, then updates the scene through SceneManager. On success the updated scene is posted
 * on the default EventBus, a toast confirms the save, and the activity closes.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ModifySceneNameActivity extends BaseActivity implements OnClickListener {

	private EditText editText;
	/**
	 * Set only from the extras. initView reads its name right away, so the activity needs the
	 * "sceneData" extra.
	 */
	private Scene scene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_scene_name_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scene = (Scene) bundle.get("sceneData");
		}
		initView();
	}

	private void initView() {
		TextView titleName = (TextView) findViewById(R.id.title);
		titleName.setText(R.string.modify_scene_name);
		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		Button complete = (Button) findViewById(R.id.editBtn);
		back.setOnClickListener(this);
		complete.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.device_name_1);
		// Built-in names stored as "ixdelor_" keys are shown as their resolved text, not the raw
		// key.
		editText.setText(replaceName(scene.getName()));
		editText.setSelection(editText.getText().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			saveData();
			break;
		default:
			break;
		}
	}

	private void saveData() {

		final String str = editText.getText().toString();

		if(Constant.checkDeviceName(this, str)){
			List<Scene> list1 = SceneManager.getInstance(this).getScenes();
			for (Scene scene : list1) {
				String sceneName = scene.getName();
				// Skipping the scene's own id lets the user save its current name again or change
				// only its case.
				if (scene.getId() == this.scene.getId()) {
					continue;
				}
				if (sceneName.contains("ixdelor_")) {
					sceneName = SystemUtil.getStringByName(this, sceneName);
				}

				// The check ignores case but does not trim. With a scene shown as "Home", typing
				// "home" is rejected while "home " passes.
				if (sceneName.equalsIgnoreCase(str)) {
					editText.setText("");
					Toast.makeText(getApplicationContext(), getString(R.string.rename), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The typed text is stored untrimmed and replaces any "ixdelor_" key, so a renamed
			// built-in scene keeps the literal text from then on.
			scene.setName(str);
			SceneManager.getInstance(ModifySceneNameActivity.this).updateScene(scene, new DataModifyHandler<Scene>() {
				@Override
				public void onResult(final Scene scene, Exception e) {
					if (e != null) {
						// String.valueOf turns a null message into the text "null" instead of
						// throwing.
						final String message = String.valueOf(e.getMessage());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The callback's scene parameter shadows the field, so the posted
							// object is the one SceneManager returned.
							EventBus.getDefault().post(scene);
							Toast.makeText(getApplicationContext(), getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
							finish();
						}
					});

				}
			});
			
		}
	}
	
	/**
	 * Only a leading "ixdelor_" triggers resolution here, while saveData resolves names containing
	 * it anywhere.
	 */
	private String replaceName(String oldName){
		String newName = oldName;
		if(oldName.startsWith("ixdelor_")){
			newName = SystemUtil.getStringByName(this, oldName);
		}
		return newName;
	}
	
	@Override
	protected void onDestroy() {
		// Nothing extra is released here beyond the base class's own work.
		super.onDestroy();
	}
	
}

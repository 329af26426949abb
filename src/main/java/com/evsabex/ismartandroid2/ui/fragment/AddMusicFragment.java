/*
 * Lets the user pick a music entry of device type 63616 and a volume, or choose stop, then saves
 * that choice as an action of the current scene. Two grids built from string arrays share one tap
 * listener. That listener records the choice in musicData and keeps at most one cell highlighted
 * across both grids. The seek bar sets volum while it is dragged, and the stop switch sets isStop
 * and clears every highlight. The enter button calls saveAction, which combines musicData, volum,
 * userName and isStop. It reads mScene, so setScene must come first.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.ProgressPopupWindow;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widge.laGridView;

import java.util.ArrayList;
import java.util.List;

public class AddMusicFragment extends Fragment {

    private View view;
    private LinearLayout containLy;
    private List<laGridView> listgrids;
    /**
     * loveList feeds grid 0 and typeList feeds grid 1. The tap listener indexes these lists
     * directly, relying on each adapter holding a copy in the same order.
     */
    private List<MusicData> loveList, typeList;
    private Scene mScene;
    private String sceneStr;
    private SeekBar seekBar;
    private ProgressPopupWindow popupWindow;
    private Button button;
    /**
     * userName is read in onCreate from the "CONFIG" preferences key "login_name" and trimmed. It
     * stays empty when the key is absent.
     */
    private String userName = "";
    private boolean isUserTouch = false;
    /**
     * The volume starts at 50 and changes only while the user drags the seek bar.
     */
    private int volum=50;
    /**
     * musicData is the last tapped entry and stays null until the first tap. Toggling stop does
     * not clear it.
     */
    private MusicData musicData = null;
    private boolean isStop = false;

    public static class MusicData {
        public MusicData(int type, int resID, String name, String data) {
            this.type = type;
            this.resID = resID;
            this.name = name;
            this.data = data;
        }

        public int type;
        public int resID;
        public String name;
        public String data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listgrids = new ArrayList<>();
        userName = getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", "").trim();
    }

    /**
     * Only the enter button is handled. It saves whatever entry is currently recorded in
     * musicData.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.enter_btn:
                    saveAction(musicData);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting the 300 offset set in initData gives the grid index. Index 0 selects
            // from loveList, and any other index selects from typeList.
            int gridViewIndex = parent.getId() - 300;
            GLog.i("   gridViewIndex:" + gridViewIndex + "   position:" + position);
            for (int i = 0; i < listgrids.size(); i++) {
                laGridView gridview = listgrids.get(i);
                ActionAdapter adapter = (ActionAdapter) gridview.getAdapter();
                // Only the tapped cell of the tapped grid is highlighted, and every other grid is
                // cleared. While stop is on, every highlight is cleared, yet musicData is still
                // updated below.
                if (gridViewIndex == i&&!isStop) {
                    adapter.setClickBackgroud(position);
                } else {
                    adapter.setClickBackgroud(-1);
                }
            }
            if(gridViewIndex==0) {
                musicData = loveList.get(position);
            }else {
                musicData = typeList.get(position);
            }

        }
    };

    public void setScene(Scene scene, String sceneStr) {
        this.sceneStr = sceneStr;
        this.mScene = scene;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_add_music_layout, container, false);
            LinearLayout choiceLy = (LinearLayout) view.findViewById(R.id.choice_lin);
            choiceLy.setPadding(0, 10, 0, 0);
            LinearLayout choiceLy2 = (LinearLayout) view.findViewById(R.id.choice_lin2);
            choiceLy2.setPadding(0, 10, 0, 0);
            seekBar = (SeekBar) view.findViewById(R.id.seekBar);
            seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
            Switch switchBtn = (Switch) view.findViewById(R.id.stopBtn);
            switchBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch switchView, boolean isChecked) {
                    // Turning the switch either way clears every highlight. isStop then decides
                    // which action and data saveAction uses.
                    isStop = isChecked;
                    for (int i = 0; i < listgrids.size(); i++) {
                        laGridView gridview = listgrids.get(i);
                        ActionAdapter adapter = (ActionAdapter) gridview.getAdapter();
                        adapter.setClickBackgroud(-1);
                    }
                }
            });
            containLy = (LinearLayout) view.findViewById(R.id.ContentView);
            button = (Button) view.findViewById(R.id.enter_btn);
            button.setOnClickListener(onClickListener);
            initData();
        }
        return view;
    }

    private void initMusicData() {
        loveList = new ArrayList<>();
        String[] lovelistData = getResources().getStringArray(R.array.music_type_1);
        // music_type_1 must hold at least two items. Each string serves as both the displayed name
        // and the data that is saved.
        loveList.add(new MusicData(63616, R.drawable.zq_scene_music_1, lovelistData[0], lovelistData[0]));
        loveList.add(new MusicData(63616, R.drawable.zq_scene_music_2, lovelistData[1], lovelistData[1]));
        String[] typelistData = getResources().getStringArray(R.array.music_type_2);
        typeList = new ArrayList<>();
        for (String data : typelistData) {
            typeList.add(new MusicData(63616, R.drawable.zq_scene_music_3, data, data));
        }
    }

    private void initData() {
        initMusicData();
        // Exactly two grids are built, with ids 300 and 301. Grid 0 shows loveList and grid 1
        // shows typeList.
        for (int i = 0; i < 2; i++) {
            laGridView gridview = (laGridView) LayoutInflater.from(getActivity()).inflate(
                    R.layout.grid, null).findViewById(R.id.gridview);
            gridview.setBackgroundColor(Color.WHITE);
            gridview.setId(i + 300);
            List<MusicData> data = new ArrayList<>();
            if (i == 0) {
                data.addAll(loveList);
            } else {
                data.addAll(typeList);
            }
            ActionAdapter adapter = new ActionAdapter(getActivity(), data);
            gridview.setAdapter(adapter);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            containLy.addView(gridview, lp1);
            listgrids.add(gridview);
            // The transparent selector hides the default press highlight, so a cell's gridBg is
            // the only visible selection mark.
            listgrids.get(i).setSelector(new ColorDrawable(0));
            listgrids.get(i).setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Does nothing when no action exists for type 63616. Otherwise it uses the first action, or
     * the second one while stop is on. The data joins the entry, the volume and the user with a
     * full-width comma, so "Jazz", 50 and "u1" give "Jazz，50，u1". When stop is on, the data is
     * only the user name. With no entry picked and stop off, the data is empty.
     */
    private void saveAction(MusicData musicData) {
        SceneAction model = new SceneAction();
        List<Action> actions = SceneManager.getInstance(getActivity()).getActionByDeviceType(63616);
        if (actions != null && actions.size() > 0) {
            Action action = actions.get(0);
            if (isStop) {
                action = actions.get(1);
            }
            // An empty MAC and version 0 are stored, so the action is not tied to any one device.
            // Only its type, 63616, identifies it.
            model.setDevMac("");
            model.setActionId(action.getId());
            model.setSceneId(mScene.getId());
            model.setActionName(action.getName());
            model.setCmd(action.getCmd());
            model.setDevType(63616);
            model.setDevVer(0);
            String data="";
            if(musicData!=null){
                data =musicData.data+"，"+volum+"，"+userName;
            }
            if (isStop) {
                data = userName;
            }
            model.setData(data);
            // The success toast appears after addAction returns. It is shown only when an action
            // was found above.
            mScene.addAction(getActivity(), model, null);
            Toast.makeText(getActivity(), getResources().getString(R.string.add_successful), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only drags, between onStartTrackingTouch and onStopTrackingTouch, update volum and show the
     * popup, so programmatic progress changes are ignored. On API 16 and later the popup is placed
     * at the thumb's right edge: bounds from 100 to 140 give 120 + 20 = 140.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isUserTouch) {
                volum=progress;
                if (popupWindow == null) {
                    popupWindow = new com.evsabex.ismartandroid2.ui.widge.ProgressPopupWindow(getActivity());
                }
                if (Build.VERSION.SDK_INT >= 16) {
                    Rect rect = seekBar.getThumb().getBounds();
                    int x = rect.centerX() + (rect.right - rect.left) / 2;
                    popupWindow.show(seekBar, x, progress, 500);
                } else {
                    popupWindow.show(seekBar, progress, 500);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouch = false;
        }
    };

    /**
     * Feeds one grid's entries. index is the highlighted position, and -1 means no cell is
     * highlighted.
     */
    public class ActionAdapter extends BaseAdapter {
        private Context context;
        private List<MusicData> musicDataList;
        private int index = -1;

        public ActionAdapter(Context mContext, List<MusicData> musicDataList) {
            this.context = mContext;
            this.musicDataList = musicDataList;
        }

        public void setMusicData(List<MusicData> musicDataList) {
            this.musicDataList = musicDataList;
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return this.musicDataList.size();
        }

        public Object getItem(int index) {
            return this.musicDataList.get(index);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Setting -1 clears this grid's highlight. Any position redraws the grid, so only that
         * cell shows gridBg.
         */
        public void setClickBackgroud(int index) {
            this.index = index;
            this.notifyDataSetChanged();
        }

        /**
         * Reuses a recycled cell through the ViewHold in its tag. It sets the entry's icon and
         * name, and shows gridBg only on the highlighted position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold;
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.add_action_dialog_grid, null);
                viewHold.gridBg = (ImageView) convertView.findViewById(R.id.grid_bg);
                viewHold.titleStr = (TextView) convertView.findViewById(R.id.text);
                viewHold.lightCurrentColor = (ImageView) convertView.findViewById(R.id.lightCurrentColor);
                viewHold.temperatureStr = (TextView) convertView.findViewById(R.id.temperature);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            MusicData musicData = musicDataList.get(position);
            viewHold.lightCurrentColor.setImageResource(musicData.resID);
            viewHold.titleStr.setText(musicData.name);
            if (position == index) {
                viewHold.gridBg.setVisibility(View.VISIBLE);
            } else {
                viewHold.gridBg.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class ViewHold {
            private ImageView gridBg;
            private ImageView lightCurrentColor;
            private TextView titleStr;
            private TextView temperatureStr;
        }
    }
}

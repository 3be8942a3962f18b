/*
 * Shows factory technicians passed in by the caller, with no network request of its own.
 * configEvent reads the list from the expert extra and the imgPrefix string, then hands both to
 * ExpertAdapter; the back image finishes the screen.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.ExpertAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.FactoryTechnician;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 技师列表
 */

@ContentView(R.layout.activity_expert_list_layout)
public class ExpertListActivity extends BaseActivity {

    @ViewInject(R.id.listview_expert)
    private ListView listview;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.title)
    private TextView title;

    private List<FactoryTechnician> lists;
    private String imgPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configEvent();
    }

    private void configEvent() {

        title.setText("技师列表");
        left_image.setVisibility(View.VISIBLE);

        // Unchecked cast: the caller must put a serializable List of FactoryTechnician under the
        // expert key.
        lists = (List<FactoryTechnician>) getIntent().getSerializableExtra("expert");
        imgPrefix = getIntent().getStringExtra("imgPrefix");

        // ExpertAdapter receives imgPrefix as given, so when the extra is missing it gets null.
        ExpertAdapter adapter = new ExpertAdapter(lists,this,imgPrefix);
        listview.setAdapter(adapter);
    }

    @OnClick(R.id.left_image)
    public void back(View v){
        finish();
    }
}

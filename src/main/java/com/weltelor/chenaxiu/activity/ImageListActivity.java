/*
 * Shows a grid of images whose addresses arrive as the photolist string array. A tap opens
 * ImageDisPlayActivity on the full set, with the tapped image selected.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.ImageListAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * @ClassName: ImageListActivity
 * @Description: 图片列表界面
 *
 */
@ContentView(R.layout.activity_imageviewlist_layout)
public class ImageListActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.left_image)
    private ImageView leftview;
    @ViewInject(R.id.gridview_image)
    private GridView gridview;

    /**
     * Kept from the intent so the click handler can send the whole set, not just the tapped entry.
     */
    private String[] imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("图片列表");
        leftview.setVisibility(View.VISIBLE);
        imageUrls = getIntent().getStringArrayExtra("photolist");
        // Arrays.asList gives the adapter a fixed-size list backed by the array.
        ImageListAdapter adapter = new ImageListAdapter(ImageListActivity.this, Arrays.asList(imageUrls));
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ImageDisPlayActivity.class);
                ArrayList<String> images = new ArrayList<String>();
                // putStringArrayListExtra needs an ArrayList, so the array is copied into one. The
                // grid position is sent as index, so tapping the third cell sends 2.
                Collections.addAll(images, imageUrls);
                intent.putStringArrayListExtra("images", images);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });

    }

    @OnClick(R.id.left_image)
    public void onLeftClick(View view) {
        this.finish();
    }
}

/*
 * Lists the comments left for one technician. initVIew reads technicianId from the intent,
 * defaulting to -1 when the extra is missing, and getExpertComment then posts it with the session
 * uuid and user id. A status "1" response with at least one comment fills ExpertCommentAdapter;
 * any other outcome leaves the empty view. The order in onCreate matters, because the request uses
 * the id read in initVIew.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.ExpertCommentAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.TechnicianUserComment;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.List;

@ContentView(R.layout.activity_expert_comment_layout)
public class ExpertCommentListActivity extends BaseActivity {

    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.empty_expert_comment)
    private RelativeLayout emptyView;

    private List<TechnicianUserComment> lists;
    private ExpertCommentAdapter adapter;

    @ViewInject(R.id.listview_expert_comment)
    private ListView listview;

    private int technicianId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVIew();
        getExpertComment();
    }

    public void initVIew() {

        // When the extra is absent, -1 is sent as the id; this code does not check it.
        technicianId = getIntent().getIntExtra("technicianId",-1);


        title.setText("技师评价");
        left_image.setVisibility(View.VISIBLE);

        // Shown while no adapter is set, so it also covers failed requests and empty results.
        listview.setEmptyView(emptyView);

        //除去listView空白
        View tempView = new View(this);
        tempView.setLayoutParams(new AbsListView.LayoutParams(1, 1));
        // Added before setAdapter, as ListView needs for header views on older platform versions.
        listview.addHeaderView(tempView);

    }
    /**
     * 点击回退事件
     * @param v
     */
    @OnClick(R.id.left_image)
    public void back(View v){
        finish();
    }

    public void getExpertComment(){

        showLoadingDialog(true);
        RequestParams params = new RequestParams();

        params.put("uuid",(String)spUtils.get("uuid",""));//登录token
        params.put("customerId",(String)spUtils.get("user_id",""));//用户登录Id
        params.put("technicianId",technicianId);//技师Id

        AsyncHttpClientHelper.post("https://203.0.113.10/techReservation/getTechnicianCommentByTechnicianId", params, new ResponseHandler(this) {

            @Override
            public void onSuccess(String response) {

                // Only a first status entry of "1" is handled; other statuses change nothing on
                // screen.
                if ("1".equals(JsonParse.getStatus(response).get(0))) {

                    Log.i("appdebug","技师列表－－－>"+response);
                    lists = JsonParse.getObjects(response, TechnicianUserComment.class);

                    // An empty list sets no adapter, keeping the empty view visible.
                    if (lists!=null&&lists.size()!=0){
                        adapter = new ExpertCommentAdapter(lists,ExpertCommentListActivity.this);
                        listview.setAdapter(adapter);
                    }
                }
            }
        });
    }
}

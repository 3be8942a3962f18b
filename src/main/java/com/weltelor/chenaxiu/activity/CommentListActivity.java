/*
 * Loads and lists the customer ratings of a single factory whose id comes from the intent.
 * onCreate sets the title and, when a factory id was passed, calls getFactoryCommentList. That
 * method's response fills commentLists and binds a new CommentListAdapter to the list.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.CommentListAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Rating;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 评论列表界面
 */
@ContentView(R.layout.activity_commentlist_layout)
public class CommentListActivity extends BaseActivity {
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.listview_comment)
    private ListView listview;
    private List<Rating> commentLists;
    private CommentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.title.setText(getResources().getString(R.string.shop_comment));

        this.left_image.setVisibility(View.VISIBLE);


        // -1 marks a missing "factoryId" extra. In that case no request is made and the list stays
        // empty.
        int factoryId = getIntent().getIntExtra("factoryId",-1);
        if (factoryId!=-1){
            getFactoryCommentList(factoryId);
        }
    }
    @OnClick(R.id.left_image)
    public void back(View view) {
        this.finish();
    }
    public void getFactoryCommentList(int factoryId){

        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("factoryId",factoryId+"");
        AsyncHttpClientHelper.post("https://203.0.113.10/rating/getFactoryRatingList" , params, new ResponseHandler(this) {
            @Override
            public void onSuccess(String json) {
                // Status "1" parses the rating objects, "-1" goes to the inherited dialog(), and
                // any other status leaves the list unchanged.
                if("1".equals(JsonParse.getStatus(json).get(0))){
                    // 加载历史评论
                    commentLists = JsonParse.getObjects(json, Rating.class);
                    adapter = new CommentListAdapter(CommentListActivity.this, commentLists);
                    listview.setAdapter(adapter);
                }else if("-1".equals(JsonParse.getStatus(json).get(0))){
                    dialog();
                }

              // The loading dialog shown before the request is dismissed after every successful
              // response, whatever its status.
              dismissLoadingDialog();
            }

        });
    }
}

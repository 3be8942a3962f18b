/*
 * Shows the technicians for the stored car brand and opens the booking screen for the one tapped.
 * onCreate sets up the list, then getExpertList posts the session uuid, user id and car brand. On
 * a status "1" response with at least one technician, it fills ExpertAppointAdapter. The activity
 * is passed to the adapter as its click listener. onClick reads the TechnicianUser from the
 * clicked view's tag and forwards it as the tUser extra, which opens ExpertAppointActivity in
 * new-booking mode.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.ExpertAppointAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.TechnicianUser;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.List;

@ContentView(R.layout.activity_expert_appointment_layout)
public class ExpertAppointmentListActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.empty_appointExpert)
    private RelativeLayout emptyView;

    private List<TechnicianUser> lists;
    private ExpertAppointAdapter adapter;

    @ViewInject(R.id.listview_appointExpert)
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVIew();
        getExpertList();
    }

    public void initVIew() {

        title.setText("技师预约");
        left_image.setVisibility(View.VISIBLE);

        TextView textView = (TextView) emptyView.findViewById(R.id.textView_empty);
        textView.setText("您车辆品牌对应的技师暂无");
        // The empty view shows while no adapter is set or the adapter has no rows, so a failed or
        // empty response leaves it visible.
        listview.setEmptyView(emptyView);

        //除去listView空白
        View tempView = new View(this);
        // A 1×1 header is added before any setAdapter call; it shifts list positions by one, which
        // does not matter here because clicks are resolved through view tags.
        tempView.setLayoutParams(new AbsListView.LayoutParams(1,1));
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

    public void getExpertList(){

        showLoadingDialog(true);
        RequestParams params = new RequestParams();

        params.put("uuid",(String)spUtils.get("uuid",""));//登录token
        params.put("customerId",(String)spUtils.get("user_id",""));//用户登录Id
        params.put("carBrand",(String)spUtils.get("car_brand",""));//车辆品牌

        AsyncHttpClientHelper.post("https://203.0.113.10/techReservation/getTechnicianLst", params, new ResponseHandler(this) {

            @Override
            public void onSuccess(String response) {

                if ("1".equals(JsonParse.getStatus(response).get(0))) {

                    Log.i("appdebug","技师列表－－－>"+response);
                    lists = JsonParse.getObjects(response, TechnicianUser.class);

                    // A null or empty result sets no adapter and keeps the empty view.
                    if (lists!=null&&lists.size()!=0){
                        adapter = new ExpertAppointAdapter(lists,ExpertAppointmentListActivity.this,ExpertAppointmentListActivity.this);
                        listview.setAdapter(adapter);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Relies on the adapter having stored each row's TechnicianUser as the tag of the clicked
        // view.
        TechnicianUser tUser = (TechnicianUser) view.getTag();
        Intent intent = new Intent(this,ExpertAppointActivity.class);
        intent.putExtra("tUser",tUser);
        startActivity(intent);

    }
}

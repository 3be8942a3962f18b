/*
 * Shows a list of repair shops handed over by an earlier screen and lets the user open one shop's
 * details, go back to the caller, or fetch a wider set of cooperating shops. configEvent copies
 * the shop list, category, trouble id, location and order type from the starting intent into
 * fields. The click handlers and getLbsList read those fields later. Back and the map button both
 * close the screen with an empty result intent, and the caller tells them apart only by the result
 * code. The cooperation search posts to the server and, on success, hands the parsed shops to
 * CooperationShopListActivity.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.FactoryListAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Factory;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

@ContentView(R.layout.activity_factory_list_layout)
public class FactoryListActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.left_image)
    private ImageView left_image;// 返回按钮
    @ViewInject(R.id.listview_factory)
    private ListView listview;
    @ViewInject(R.id.submit_bt)
    private TextView map;
    private String category;
    /**
     * Defaults to 0 when the intent carries no trouble_id, and is forwarded unchanged to the
     * detail and cooperation screens.
     */
    private int trouble_id;
    private String location;
    private String orderType;
    private List<Factory> factorys;
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        configEvent();
    }

    private void configEvent() {
        // Unchecked cast of the Serializable extra. The adapter receives this list, and the click
        // handler indexes the same field, so their positions line up.
        factorys = (List<Factory>) getIntent().getSerializableExtra("factorys");
        title.setText("门店列表");
        category = getIntent().getStringExtra("category");
        trouble_id = getIntent().getIntExtra("trouble_id", 0);
        location = getIntent().getStringExtra("location");
        orderType = getIntent().getStringExtra("orderType");
        // 1px header, so list positions are shifted by one
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(1, 1));
        listview.addHeaderView(view);
        FactoryListAdapter adapter = new FactoryListAdapter(factorys, FactoryListActivity.this, category);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FactoryListActivity.this, DetailActivity.class);
                // Position counts the header row, so tapping the first shop gives position 1,
                // which reads index 0.
                intent.putExtra("factory", factorys.get(position - 1));
                intent.putExtra("trouble_id", trouble_id);
                startActivity(intent);
            }
        });
        map.setText("地图");
        map.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    public void initView() {
        title.setText("门店列表");
        left_image.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.left_image)
    public void back(View view) {
        Intent intent = new Intent();
        // Result code 11 marks a plain back, which the caller can tell apart from code 12 sent by
        // the map button.
        setResult(11, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isRet = false;
        // Only the first key-down of the back key is handled here. Repeats from a held key (count
        // above 0) and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            setResult(11, intent);
            finish();
            isRet = true;
        } else {
            isRet = super.onKeyDown(keyCode, event);
        }
        return isRet;
    }

    @OnClick(R.id.submit_bt)
    public void map(View view) {
        Intent intent = new Intent();
        setResult(12, intent);
        finish();
    }

    @OnClick(R.id.startCooperation)
    public void looKAllShop(View view) {
        // The int trouble id becomes a string by concatenation, so 7 is sent as "7".
        getLbsList(trouble_id + "", orderType, category);
    }

    /**
     * The orderType parameter shadows the field of the same name, while location and category are
     * still read from fields.
     */
    public void getLbsList(final String troubleId, String orderType, final String textContent) {
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("location", location);
        params.put("troubleId", troubleId);
        params.put("orderType", orderType);
        params.put("textContent", textContent);
        // Fixed limits: coopCount 10 and distance 50 go out with every request.
        params.put("coopCount", 10);
        params.put("distance", 50);
        // Only the 修车 category adds the stored car series, which falls back to an empty string
        // when none is saved.
        if (category.equals("修车")) {
            params.put("carSerie", (String) spUtils.get("carSerie", ""));
        }
        AsyncHttpClientHelper.post("https://203.0.113.10/order/getLbsList", params, new ResponseHandler(FactoryListActivity.this) {

            @Override
            public void onSuccess(String response) {
                Log.i("sumu", "获取修车店列表-------->" + response);
                // Element 0 of the parsed status picks the branch. 1 opens the cooperation list,
                // -1 calls dialog(), 0 shows element 1 as a toast, and any other value does
                // nothing.
                if ("1".equals(JsonParse.getStatus(response).get(0))) {
                    List<Factory> factorysForCoo = JsonParse.getObjects(response, Factory.class);
                    Intent intent = new Intent(FactoryListActivity.this, CooperationShopListActivity.class);
                    // The parsed list travels as a Serializable extra under the same keys this
                    // screen reads from its own intent.
                    intent.putExtra("factorys", (Serializable) factorysForCoo);
                    intent.putExtra("category", category);
                    intent.putExtra("trouble_id", trouble_id);
                    startActivity(intent);
                } else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
                    dialog();
                } else if ("0".equals(JsonParse.getStatus(response).get(0))) {
                    Toast.makeText(FactoryListActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}

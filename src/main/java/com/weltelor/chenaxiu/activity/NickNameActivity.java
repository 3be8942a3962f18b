/*
 * Lets the user edit a nickname. The field is prefilled from the "nickname" extra, and the confirm
 * button sends the text to the server for a uniqueness check. Only when the server says the name
 * is free does the activity return it to its caller as result code 27 with a "nickname" extra and
 * then close. A taken name shows a toast and leaves the screen open, and a status of "-1" goes to
 * the inherited dialog().
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

/**
 * @className:NickNameActivity
 * @classDescription:设置昵称
 */
@ContentView(R.layout.activity_nickname_layout)
public class NickNameActivity extends BaseActivity {
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.submit_bt)
    private TextView sure;
    @ViewInject(R.id.editText_nickname)
    private EditText nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVIew();
    }

    /**
     * 初始化 视图
     */
    public void initVIew() {
        title.setText("设置昵称");
        left_image.setVisibility(View.VISIBLE);

        sure.setVisibility(View.VISIBLE);
        sure.setText("确定");

        // When there is no "nickname" extra, the field keeps its layout default.
        String nick = getIntent().getStringExtra("nickname");
        if (nick != null) {
            nickname.setText(nick);
            // Puts the cursor after the last character so typing appends to the existing nickname.
            nickname.setSelection(nick.length());
        }

    }

    /**
     * 返回
     */
    @OnClick(R.id.left_image)
    public void back(View view) {
        finish();
    }

    /**
     * 确定
     */
    @OnClick(R.id.submit_bt)
    public void sure(View view) {
        // An empty field is rejected locally and no request is sent.
        if (StringUtils.isEmpty(nickname.getText().toString())) {
            Toast.makeText(NickNameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            checkCustomerNick(nickname.getText().toString());
        }
    }

    /**
     * 检查昵称是否已被注册
     */
    public void checkCustomerNick(final String nickName) {
        showLoadingDialog(true);
        RequestParams params = new RequestParams();
        // The uuid and user_id are read from spUtils and default to empty strings when absent; the
        // same two parameters are sent on every request in these screens.
        params.put("uuid", (String) spUtils.get("uuid", ""));
        params.put("customerId", (String) spUtils.get("user_id", ""));
        params.put("nickName", nickName);
        AsyncHttpClientHelper.post("https://203.0.113.10/customer/checkCustomerNick", params, new ResponseHandler(this) {
            @Override
            public void onSuccess(String res) {
                Log.i("devlog", "检查昵称----->" + res);
                // Status "1" means the check ran. Content "0" then means the name is free, and any
                // other content means it is already taken.
                if ("1".equals(JsonParse.getStatus(res).get(0))) {
                    String content = JsonParse.getContent(res);
                    if ("0".equals(content)) {
                        Intent intent = new Intent();
                        // The value returned is the field's text at the time the response arrives.
                        intent.putExtra("nickname", nickname.getText().toString());
                        // The activity that started this one receives result code 27 together with
                        // the "nickname" extra.
                        setResult(27, intent);
                        finish();
                    } else {
                        Toast.makeText(NickNameActivity.this, "该昵称已被注册！", Toast.LENGTH_SHORT).show();
                    }
                } else if ("-1".equals(JsonParse.getStatus(res).get(0))) {
                    dialog();
                }
            }
        });
    }
}

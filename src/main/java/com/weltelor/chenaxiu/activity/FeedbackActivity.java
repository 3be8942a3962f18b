/*
 * Collects feedback text. Non-empty input confirms with a toast and closes the screen, while empty
 * input only shows a prompt and keeps the screen open.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @ClassName: FeedbackActivity
 * @Description: 意见反馈
 */
@ContentView(R.layout.activity_feedback_layout)
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.submit_bt)
    private TextView submit;

    @ViewInject(R.id.feedback_setting)
    private EditText feedBack;// 反馈内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Reuses the shared title bar, turning the right-hand submit_bt view into the 提交 button.
     */
    public void initView() {
        title.setText("意见反馈");
        left_image.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        submit.setText("提交");
    }

    @OnClick(R.id.left_image)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.submit_bt)
    public void submit(View view) {

        // The typed text is only checked for emptiness. Nothing else in this class reads it, and
        // the success toast follows directly.
        if (StringUtils.isEmpty(feedBack.getText().toString())) {

            Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}

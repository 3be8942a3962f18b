/*
 * Phone-number login by SMS code. onSendClick checks the number, then requestCode starts a
 * 30-second countdown on the resend button and posts the number to the auth-code endpoint. While
 * the screen is resumed, smsReceiver watches incoming messages and fills the code field.
 * onNextClick checks the phone, a non-empty code and the agreement box before login, which stores
 * the returned user fields in spUtils, may open profile setup, binds the push registration id,
 * posts a loginSucceed event and finishes. The count field is shared by the countdown runnable and
 * both network callbacks.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.User;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.title) private TextView title;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.telephone)
    private EditText telephone;
    @ViewInject(R.id.validate_code) 
    private EditText validate_code;
    @ViewInject(R.id.bt_login)
    private Button   bt_login;
    @ViewInject(R.id.again_send)
    private Button   again_send;
    @ViewInject(R.id.checkbox_agree)
    private CheckBox checkbox_agree;
    
    private static final String TAG = "RegisterActivity";

    /**
     * Holds this activity, set in onCreate and never cleared here; the login callback passes it to
     * the push client when asking for its registration id.
     */
    public static Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	context = RegisterActivity.this;
	title.setText("一键登录");
	left_image.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.left_image)
    public void onBackClick(View v) {
	finish();
    }

    // 发送验证码
    @OnClick(R.id.again_send)
    public void onSendClick(View v){
	String number = telephone.getText().toString();
	boolean isPhone = StringUtils.phoneValidate(number);
	if (!isPhone) {
	    Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
	} else {
	    // The countdown starts inside requestCode before the server answers, so the button is
	    // locked even while the request is in flight.
	    requestCode(number);
	}
    }

    //登录
    @OnClick(R.id.bt_login)
    public void onNextClick(View v) {
	// The checks run in order, so only the first failure is shown; for example, a valid phone with
	// an empty code shows only the empty-code message, whatever the checkbox state.
	boolean isPhone = StringUtils.phoneValidate(telephone.getText().toString());
	if (!isPhone) {
	    Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
	} else if (StringUtils.isEmpty(validate_code.getText().toString())) {
	    Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
	} else if (!checkbox_agree.isChecked()){
	    Toast.makeText(RegisterActivity.this, "请同意车哪修用户协议", Toast.LENGTH_SHORT).show();
	}else{
	    login(telephone.getText().toString(), validate_code.getText().toString());
	}
    }
    
    //车哪修用户协议界面
    @OnClick(R.id.tv_agree_text)
    public void userProtocol(View v){
	Intent intent = new Intent(RegisterActivity.this,UserProtocolActivity.class);
	startActivity(intent);
    }

    /**
     * Seconds left on the resend countdown; set to 30 by requestCode and forced to 0 by the
     * failure paths so the next tick unlocks the button.
     */
    private int count;
    private Handler handler = new Handler();
    /**
     * Each run disables the button, shows the remaining seconds, decrements and reschedules itself
     * 1000 ms later; from 30 the label reads 30s down to 1s over about 30 seconds, then the next
     * run restores the plain label and makes the button clickable.
     */
    Runnable runnable = new Runnable() {

	@Override
	public void run() {
	    if (count > 0) {
		again_send.setClickable(false);
		again_send.setBackgroundResource(R.drawable.register_bg);
		again_send.setText("重新发送验证码" + "(" + count + "s)");
		count--;
		handler.postDelayed(this, 1000);
	    } else {
		again_send.setText("重新发送验证码");
		again_send.setClickable(true);
		again_send.setBackgroundResource(R.drawable.register_bg_send);
	    }
	}
    };

    private void requestCode(String phone) {
	count = 30;        
	// The first tick comes after 100 ms, so the button locks almost at once rather than a second
	// later.
	handler.postDelayed(runnable, 100);

	RequestParams params = new RequestParams();
	params.put("mobilePhone", phone);
	AsyncHttpClientHelper.post("https://203.0.113.10/customer/getAuthCode", params,new ResponseHandler(this) {

	    @Override
	    public void onSuccess(String response) {
		Log.i("sumu", "请求验证码--------》" + response);
		// The first element of the parsed status list is the status code, and "1" means success.
		String status = JsonParse.getStatus(response).get(0);
		if ("1".equals(status)) {
		    Toast.makeText(RegisterActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
		}else {
		    // Zeroing count makes the next scheduled tick take the unlock branch, so a failed send
		    // lets the user retry without waiting out 30 seconds.
		    count = 0;
		    Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
		}
	    }

	    @Override
	    public void onFailure(int statusCode, Header[] headers,
		    byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		count = 0;
	    }
	});    
    }

    private void login(String account,String code){
	showLoadingDialog(true);
	RequestParams params = new RequestParams();
	params.put("mobilePhone", account);
	params.put("authCode", code);
	AsyncHttpClientHelper.post("https://203.0.113.10/customer/login", params, new ResponseHandler(RegisterActivity.this) {
	    
	    @Override
	    public void onSuccess(String response) {
		Log.i("sumu", "登录--------》");
		String status = JsonParse.getStatus(response).get(0);
		if ("1".equals(status)) {
		    //获取后台用户user的信息
		    User user = JsonParse.getObject(response, User.class);
		    
		    // The id and uuid are concatenated with "" so they are stored as strings; bindDeviceId
		    // and the order screen read them back with a String cast.
		    spUtils.put("phone", user.getMobilePhone());
		    spUtils.put("user_id", user.getCustomerId() + "");
		    spUtils.put("uuid", user.getAccessUuid() + "");
		    // Optional fields are written only when non-empty, so an empty server value never
		    // overwrites what was stored before.
		    if (!StringUtils.isEmpty(user.getAvatar())) {
		        spUtils.put("user_avatar_id", user.getAvatar());
		    }
		    
		    if (!StringUtils.isEmpty(user.getUserName())) {
		        spUtils.put("username", user.getUserName());
		    }
		    if (!StringUtils.isEmpty(user.getCarLogoUrl())) {
		        spUtils.put("car_logo", user.getCarLogoUrl());
		    }
		    spUtils.put("user_info", response);
                        
		    //如果用户有添加车辆信息，显示， 否则跳转车辆液界面进行添加车贴
		    if (!StringUtils.isEmpty(user.getCarBrand())
                        && !StringUtils.isEmpty(user.getNickName())) {
                        spUtils.put("car_brand", user.getCarBrand());
                        
                        if (user.getCarSerie() != null) {
                            spUtils.put("carSerie", user.getCarSerie());
            	}
                        
                        spUtils.put("user_nickname",user.getNickName());	
                    } else {
                        startActivity(new Intent(RegisterActivity.this, PersonMassageSettingActivity.class));
                    }
		    
		    //获取小米推送regId
		    if (MiPushClient.getRegId(RegisterActivity.context) != null){
			bindDeviceId(RegisterActivity.this,MiPushClient.getRegId(RegisterActivity.context));
		    }
		    // Other screens learn of the login through this event, which carries the parsed user;
		    // the activity closes right after.
		    EventBus.getDefault().post(new PostedEvent().putEvent("loginSucceed").add("user", user));
		    finish();
		}else {
		    // On a non-success status, the second element of the status list is shown as the
		    // server's message.
		    Toast.makeText(RegisterActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
		}   
	    }
	});
    }

    /**
     * 绑定小米推送的唯一标识
     * @param context
     * @param clientId
     */
    public void bindDeviceId(Context context,String clientId) {
	// Reads uuid and user_id back from the SPUtils singleton after init, so it must run after
	// login has stored them.
	SPUtils spUtils = SPUtils.getInstance();
        spUtils.init(context);
        String uid = (String) spUtils.get("uuid", "");
        if (uid != null) {
            RequestParams params = new RequestParams();
            params.put("uuid", (String) spUtils.get("uuid", ""));
            params.put("customerId", (String) spUtils.get("user_id", ""));
            params.put("deviceId", clientId);
            // Only success is logged; any other status or a network failure is left to
            // ResponseHandler's own handling.
            AsyncHttpClientHelper.post("https://203.0.113.10/customer/bindDeviceId",params, new ResponseHandler(this) {

                @Override
                public void onSuccess(String response) {
                    if ("1".equals(JsonParse.getStatus(response).get(0))) {
                        Log.i("sumu", "小米推送regId发给服务器成功");
                    }
                }
            });
        }
    }
   //-----------自动识别验证码------------------------------------------------------------------------
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // The "pdus" extra holds one raw PDU per message part, each decoded with createFromPdu.
	    Object[] objects = (Object[]) intent.getExtras().get("pdus");
	    for (Object object : objects) {
		byte[] byteMessage = (byte[]) object;
		SmsMessage smsMessage = SmsMessage.createFromPdu(byteMessage);

		String smsBody = smsMessage.getDisplayMessageBody();

		// Both marker phrases must appear. The code is taken as the 4 characters after "码是："; for
		// "...您的验证码是：1234...", indexOf finds 码, +3 lands on '1', and substring gives "1234".
		if (!TextUtils.isEmpty(smsBody) && smsBody.contains("您的验证码是：") && smsBody.contains("【车哪修】")) {
		    int indexStart = smsBody.indexOf("码是：")+3;

		    String code = smsBody.substring(indexStart, indexStart + 4);
		    validate_code.setText(code);
		    validate_code.requestFocus();
		    validate_code.setSelection(code.length());
		    // Stops at the first matching part, so later parts cannot overwrite the filled code.
		    break;
		}else{
		    Log.e("smsBody1", "非验证码短信");
		}
	    }
	}
    };

    @Override
    protected void onResume() {
	super.onResume();
	// Registered here and unregistered in onPause, so the receiver listens only while the screen
	// is in the foreground; priority 1000 asks to receive the broadcast early.
	IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
	intentFilter.setPriority(1000);
	registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
	super.onPause();
	unregisterReceiver(smsReceiver);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Drops any pending countdown tick so the runnable stops touching the button after the
	// activity is gone.
	handler.removeCallbacks(runnable);
    }
}

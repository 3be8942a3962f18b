/*
 * Runs the home screen: an auto-scrolling two-image banner, four service buttons, a left drawer of
 * account links, and the hooks into the chat SDK, the location client and the push client.
 * onCreate wires the views, drawer, sound and banner, registers the chat receivers and connection
 * listener, then starts a one-shot location fix. That fix fills bdLocation, which gates the
 * repair, oil and wash buttons. onResume recomputes isLogin from the stored uuid, and most
 * navigation sends a logged-out user to RegisterActivity. Conflict and removed-account flags are
 * set by their dialogs, saved on state loss and read back in cofigHX, while EventBus events stop
 * the GPS service and raise order or appointment dialogs.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.base.BaseApplication;
import com.weltelor.chenaxiu.controller.HXSDKHelper;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.model.TechnicianUser;
import com.weltelor.chenaxiu.model.User;
import com.weltelor.chenaxiu.service.GpsService;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.utils.Utility;
import com.weltelor.chenaxiu.widget.CircleImageView;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.weltelor.chenaxiu.widget.WinImageView;
import com.weltelor.chenaxiu.widget.scrollViewPager.AutoScrollViewPager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_main_layout)
public class MainActivity extends BaseActivity implements WinImageView.ClickListener {

	/**
	 * Tag passed to EMLog by the pass-through message receiver.
	 */
	protected static final String TAG = "MainActivity";
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.left_image)
	private ImageView leftImage;

	@ViewInject(R.id.submit_bt)
	private TextView rightText;
	
	@ViewInject(R.id.view_pager)
	private AutoScrollViewPager view_pager;
	
	@ViewInject(R.id.btn_repair)
	private WinImageView btn_repair;
	
	@ViewInject(R.id.btn_call)
	private WinImageView btn_call;
	
	@ViewInject(R.id.btn_oil)
	private WinImageView btn_oil;
	
	@ViewInject(R.id.btn_wash)
	private WinImageView btn_wash;
	
	@ViewInject(R.id.drawerlayout)
	private DrawerLayout drawerlayout;
	
	@ViewInject(R.id.my_avatar)
	private CircleImageView my_avatar;
	
	@ViewInject(R.id.my_appoint)
	private TextView my_appoint;
	
	@ViewInject(R.id.im_history)
	private TextView chatHistory;
	
	@ViewInject(R.id.repair_record)
	private TextView repair_record;

	@ViewInject(R.id.gas_record)
	private TextView gas_record;
	
	@ViewInject(R.id.my_nickname)
	private TextView my_nickname;
	
	/**
	 * Holds one radio button per banner page; onPageSelected checks the child at the page index,
	 * so the group needs at least as many children as imageDrawables has entries.
	 */
	@ViewInject(R.id.group_marker)
	private RadioGroup radioGroup_marker;
	
	@ViewInject(R.id.layout_refuel)
	private LinearLayout layout_refuel;
	
	@ViewInject(R.id.activity_home_content)
	private LinearLayout activity_home_content;
	
	@ViewInject(R.id.layout_drawercontent)
	private LinearLayout layout_drawercontent;
	
	@ViewInject(R.id.about)
	private TextView about;
	
	@ViewInject(R.id.setting)
	private TextView setting;
	
	@ViewInject(R.id.help)
	private TextView help;
	
	@ViewInject(R.id.layout_user)
	private LinearLayout layout_user;
	
	/**
	 * Created in configlocation; stopped after the first non-null fix or in onDestroy, whichever
	 * comes first.
	 */
	private LocationClient locationClient;
	
	private ElocationListener elocationListener;
	
	/**
	 * Stays null until the first location fix arrives; the repair, oil and wash buttons test it
	 * before opening their screens.
	 */
	private BDLocation bdLocation;
	
		
	private BitmapHelp bitmapUtils;
	
	
	/**
	 * Rebuilt on every precheck_succeed event that raises a dialog, so it only ever refers to the
	 * latest such dialog.
	 */
	private PayAlertDialog dialog_pre;
	
	 
	/**
	 * Released in onDestroy; played for the precheck and clear-bill events.
	 */
	private SoundPool soundPool;
	/**
	 * Becomes true only once the conflict dialog is actually shown; it then blocks bindDeviceId in
	 * onCreate and activityResumed in onResume, and is saved by onSaveInstanceState.
	 */
	public boolean isConflict = false;
	

	/**
	 * Set once the removed-account dialog is built; like isConflict it suppresses activityResumed
	 * and is saved across state loss under the key account_removed.
	 */
	private boolean isCurrentAccountRemoved = false;
	 
	/**
	 * These two flags stop a second copy of the same dialog when a flag arrives through getIntent
	 * in cofigHX and again through onNewIntent or the connection listener; nothing in this class
	 * resets them.
	 */
	private boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;
	/**
	 * Kept as fields so onDestroy can unregister the receiver and remove the listener it
	 * registered.
	 */
	private NewMessageBroadcastReceiver msgReceiver;
	private MyConnectionListener connectionListener;
	
	
	private long start ;
	
	/**
	 * Recomputed in every onResume from whether a uuid is stored; it decides between the target
	 * screen and RegisterActivity throughout.
	 */
	private boolean isLogin = false;
	
	/**
	 * False while the drawer is open, true once it is closed; the content touch listener and every
	 * drawer item read it.
	 */
	private boolean isCanAccessFocus = true;
	
	/**
	 * Backing list for the banner Adapter; its size is the page count.
	 */
	private List<Drawable> imageDrawables = new ArrayList<Drawable>();
	
	private PackageInfo info = null;

	
	/**
	 * Order matters: handleEvent creates bitmapUtils, which configViewForDrawer in onResume uses.
	 * An early return inside cofigHX only leaves cofigHX, so location setup and device binding
	 * still run after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initVIew();
		handleEvent();
		configViewpager();
		cofigHX(savedInstanceState);
		configlocation(MainActivity.this);
		// Binds only when the push client already has a registration ID and cofigHX has not just
		// shown the conflict dialog, since showConflictDialog sets isConflict.
		if(MiPushClient.getRegId(MainActivity.this)!=null&&isConflict==false){
			bindDeviceId(MainActivity.this,MiPushClient.getRegId(MainActivity.this));
		}

	}
		
	public void initVIew() {
		title.setText("车哪修");
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setImageResource(R.drawable.icon_more);
		rightText.setVisibility(View.VISIBLE);
		// setCompoundDrawables draws nothing sensible without bounds, so the icon is sized to its
		// intrinsic minimum first.
		Drawable drawable = getResources().getDrawable(R.drawable.icon_location); 
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rightText.setCompoundDrawables(drawable, null, null, null);
		
		// All four buttons share this activity as listener; onClick tells them apart by view ID.
		btn_repair.setClickListener(this);
		btn_call.setClickListener(this);
		btn_oil.setClickListener(this);
		btn_wash.setClickListener(this);
	}
	
	
	/**
	 * 跳转到城市列表界面
	 * @param view
	 */
	@OnClick(R.id.submit_bt)
	public void right(View view){	
		// Does nothing until the location fix has put a city into rightText.
		if(!StringUtils.isEmpty(rightText.getText().toString())){
			Intent intent = new Intent(MainActivity.this,CityListActivity.class);
			intent.putExtra("gpscity", rightText.getText().toString());
			startActivity(intent);
		}
	}
	

	/**
	 * Drawables are added before setAdapter because getCount reads the list size as soon as the
	 * pager asks.
	 */
	public void configViewpager(){  
		
		imageDrawables.add(getResources().getDrawable(R.drawable.banner_one));
		imageDrawables.add(getResources().getDrawable(R.drawable.banner_two));
		
		Adapter adapter = new Adapter();
		view_pager.setAdapter(adapter);
		view_pager.startAutoScroll();
		
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Keeps the radio marker in step with the page; e.g. moving to page 1 checks the
			// second radio child.
			@Override
			public void onPageSelected(int arg0) {
				((RadioButton)radioGroup_marker.getChildAt(arg0)).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	
	/**
	 * Banner adapter whose page object is the ImageView itself; pages are rebuilt on demand rather
	 * than cached.
	 */
	public class Adapter extends PagerAdapter{

		@Override
		public int getCount() {
			return imageDrawables.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works because instantiateItem returns the very view it adds to the container.
			return arg0 == arg1;
		}
		
	

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(MainActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);	
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageDrawable(imageDrawables.get(position));
			// The position stored as tag is read back in the click handler, so one listener class
			// serves every page.
			imageView.setTag(position);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p = (Integer)v.getTag();
					// Page 0 opens Banner1Activity with no login check; any other page needs
					// isLogin, otherwise RegisterActivity opens.
					if(p==0){
					startActivity(new Intent(MainActivity.this,Banner1Activity.class));
					}else{
						if(isLogin){
							startActivity(new Intent(MainActivity.this,ExpertAppointmentListActivity.class));
						}else{
							startActivity(new Intent(MainActivity.this,RegisterActivity.class));
						}
					}					
				}
			});
			container.addView(imageView, 0);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view that instantiateItem returned for this position.
			container.removeView((View) object);
		}
		
	}



	/**
	 * Each button has its own rule: repair needs only a location fix, call needs only login, oil
	 * needs login and then a fix, and wash falls through to default.
	 */
	@Override
	public void onClick(View view) {
	  switch (view.getId()) {
		case R.id.btn_repair:
			if(bdLocation!=null){
				Intent intent = new Intent(this,RepairCarDialog.class);
				startActivity(intent);
			}else{
				// Shown when bdLocation is still null, meaning the first fix has not arrived yet.
				Toast.makeText(this, "正在定位", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_call:
			if(isLogin){
				startActivity(new Intent(this,ExpertConsultActivity.class));
			}else{
				startActivity(new Intent(this,RegisterActivity.class));
			}
			break;
		case R.id.btn_oil:
			// Login is checked before location, so a logged-out user goes to RegisterActivity even
			// without a fix.
			if(isLogin){
				if(bdLocation!=null){
					Intent oilintent = new Intent(this,OilListActivity.class);
					startActivity(oilintent);
				}else{
					Toast.makeText(this, "正在定位", Toast.LENGTH_SHORT).show();
				}
			}else{
				Intent login = new Intent(this,RegisterActivity.class);
				startActivity(login);
			}
		
			break;
		// Reached by the wash button; with no fix yet it silently does nothing, unlike repair and
		// oil.
		default:
			if(bdLocation!=null){
				Intent wash = new Intent(this,WaitCarDialog.class);
				startActivity(wash);
			}
			break;
		}
	}

	
	public void handleEvent(){

		// Up to two simultaneous streams on the system audio stream; the single sample loaded here
		// is what onEventMainThread later plays.
		soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(MainActivity.this, R.raw.folder, 1);
		
		bitmapUtils = BitmapHelp.getBitmapUtils(this, true, false);
		
		// The toggle is used only as a drawer listener to flip isCanAccessFocus on open and close.
		drawerlayout.setDrawerListener(new ActionBarDrawerToggle(MainActivity.this,drawerlayout,R.drawable.ic_launcher,R.string.drawlayout_open,R.string.drawlayout_close){
			@Override
			public void onDrawerClosed(View drawerView) {
				System.out.println("抽屉关闭");
				isCanAccessFocus = true;
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				System.out.println("抽屉打开");
				isCanAccessFocus = false;
			}
			
		});
		
		// While the drawer is open, touches reaching the home content are turned into a cancel and
		// reported unhandled, so the banner and buttons underneath do not react.
		activity_home_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v.getId() == R.id.activity_home_content){
					if(isCanAccessFocus){
						// Drawer closed: the view handles the event normally.
						return v.onTouchEvent(event);
					}else{
						event.setAction(MotionEvent.ACTION_CANCEL);
						return false;
					}
				}else{
					return false;
				}
			}
		});
		

	}
	
	/**
	 * The left title image is the only control in this class that opens the drawer.
	 */
	@OnClick(R.id.left_image)
	public void onLeftImageClick(View view){
		drawerlayout.openDrawer(Gravity.LEFT);
	}
	
	@OnClick(R.id.layout_user)
	public void drawer(View view){
	}
	
	/**
	 * Every drawer item follows the same pattern: close the drawer if it is open, then go to the
	 * target screen, or to RegisterActivity when logged out.
	 */
	@OnClick(R.id.layout_refuel)
	public void onUpdateclick(View view){
		// isCanAccessFocus is false exactly while the drawer is open.
		if(!isCanAccessFocus){
			drawerlayout.closeDrawers();
		}
		if(!isLogin){
			startActivity(new Intent(this,RegisterActivity.class));
		}else {
			startActivity(new Intent(this,PersonMassageSettingActivity.class));
		}
	}
	
	@OnClick(R.id.repair_record)
	public void repairRecord(View view){
		if(!isCanAccessFocus){
			drawerlayout.closeDrawers();
		}
		if(!isLogin){
			startActivity(new Intent(this,RegisterActivity.class));
		}else {
			startActivity(new Intent(this,RepairRecordActivity.class));
		}
	}
	
	@OnClick(R.id.gas_record)
	public void gas_record(View view){
		if(!isCanAccessFocus){
			drawerlayout.closeDrawers();
		}
		if(!isLogin){
			startActivity(new Intent(this,RegisterActivity.class));
		}else {
			startActivity(new Intent(this,GasRecordActivity.class));
		}
	}


	/**
	 * About and help skip the login check and always open their screens.
	 */
	@OnClick(R.id.about)
	public void about(View view){
		if(!isCanAccessFocus){
			drawerlayout.closeDrawers();
		}
		startActivity(new Intent(this, AboutActivity.class));
	}
	
	@OnClick(R.id.im_history)
	public void imHistory(View view){
		if(!isCanAccessFocus){
			drawerlayout.closeDrawers();
		}
		if(!isLogin){
			startActivity(new Intent(this, RegisterActivity.class));
		}else {
			Intent intent= new Intent(this,ChatAllHistoryActivity.class);
			startActivity(intent);
		}
	}
	
	@OnClick(R.id.my_appoint)
	public void myAppoint(View view){
		if(!isCanAccessFocus){
			drawerlayout.closeDrawers();
		}
		if(!isLogin){
			startActivity(new Intent(this, RegisterActivity.class));
		}else {
			Intent intent= new Intent(this,AppointRecordAcitivuty.class);
			startActivity(intent);
		}
	}
	
	
	@OnClick(R.id.setting)
	public void setting(View view){
		if(!isCanAccessFocus){
			drawerlayout.closeDrawers();
		}
		if(!isLogin){
			startActivity(new Intent(this, RegisterActivity.class));
		}else {
			startActivity(new Intent(this, SettingActivity.class));
		}
	}
	
	@OnClick(R.id.help)
	public void help(View view){
		if(!isCanAccessFocus){
			drawerlayout.closeDrawers();
		}
		startActivity(new Intent(this, HelpActivity.class));
	}
	
	
	/**
	 * Asks the server for a technician matched to the stored customer and car brand, and opens a
	 * chat only if one with an IM user name comes back and the chat SDK is logged in.
	 */
	public void chat(){  
		
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		// Logged-out users have no stored values, so these fields go out as empty strings.
		params.put("uuid", (String)spUtils.get("uuid", ""));
		params.put("customerId", (String)spUtils.get("user_id", ""));
		params.put("carBrand", (String)spUtils.get("car_brand", ""));
		
		AsyncHttpClientHelper.post("https://203.0.113.10/customer/getTechnicianToCustomer", params, new ResponseHandler(this){
			
			@Override
			public void onSuccess(String response) {
				Log.e("mobile", response);
				// JsonParse.getStatus returns a list whose first entry is the status code and
				// whose second is the message shown on failure.
				if("1".equals(JsonParse.getStatus(response).get(0))){
					TechnicianUser technicianUser = 
							JsonParse.getObject(response, TechnicianUser.class);
					// A null technician or an empty IM user name is treated as all technicians
					// busy.
					if(null!=technicianUser&&!TextUtils.isEmpty(technicianUser.getImUserName())){ // 允许聊天 
                             // Without a chat SDK session the user is sent to RegisterActivity
                             // instead of into the chat.
                             if(HXSDKHelper.getInstance().isLogined()){
                            	chat(technicianUser, DbUtils.create(MainActivity.this));
                             }else{
                            	 Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
         						 startActivity(intent);
                             }					
					}else{
						Toast.makeText(MainActivity.this, R.string.tech_busy, Toast.LENGTH_SHORT).show();
					}	
					
				}else{
					Toast.makeText(MainActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				}
			}
		});
	} 
	
	
	
	/**
	 * Sends the push registration ID to the server so this device can be addressed for the stored
	 * customer.
	 */
	public void bindDeviceId(final Context context,String regId){  
		SPUtils sp = SPUtils.getInstance();
		sp.init(context);
		// Returns before any request when either uuid or user_id is missing, i.e. when nobody is
		// logged in.
		if (StringUtils.isEmpty((String)sp.get("uuid", ""))||StringUtils.isEmpty((String)sp.get("user_id", ""))) return;
		RequestParams params = new RequestParams();
		
		params.put("uuid", (String)sp.get("uuid", ""));
		params.put("customerId", (String)sp.get("user_id", ""));
		params.put("deviceId", regId);
		
		AsyncHttpClientHelper.post("https://203.0.113.10/customer/bindDeviceId", params, new ResponseHandler(this){
			
			@Override
			public void onSuccess(String response) {
				if("1".equals(JsonParse.getStatus(response).get(0))){
					Log.i("appdebug", "小米推送regId发给服务器成功");
				}else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
					dialog();
				}
			}
		});
	} 
	
	
	
	
	/**
	 * Handles restore and launch flags first, then registers the chat receivers and connection
	 * listener that onDestroy later removes.
	 */
	public void cofigHX(Bundle savedInstanceState){
		// On restore, a saved removed-account flag wins over a saved conflict flag; only the
		// removed case also logs out. Both finish this screen and return before any receiver is
		// registered.
		if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
			BaseApplication.getInstance().logout(null);
			finish();
			startActivity(new Intent(MainActivity.this, RegisterActivity.class));
			return;
		} else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			finish();
			startActivity(new Intent(MainActivity.this, RegisterActivity.class));
			return;
		}
		// Launch extras can raise one dialog, with conflict taking precedence over account
		// removal.
		if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		}
		 else if (getIntent().getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		// All three chat receivers use priority 3 on ordered broadcasts, so their abortBroadcast
		// calls can keep the broadcast from lower-priority receivers.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
		
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
		
		// 注册一个透传消息的BroadcastReceiver
		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);

		// 注册一个监听连接状态的listener
		connectionListener = new MyConnectionListener();
		// Disconnect codes from this listener can raise the same conflict and removed-account
		// dialogs as the intent extras.
		EMChatManager.getInstance().addConnectionListener(connectionListener);

		// Called last, after every receiver and the listener are in place.
		EMChat.getInstance().setAppInited();

	}
	
	/**
	 * 显示帐号被移除的dialog
	 */
	private void showAccountRemovedDialog() {
		// The flag is set before the isFinishing check, so a finishing activity never tries this
		// dialog again either.
		isAccountRemovedDialogShow = true;
		BaseApplication.getInstance().logout(null);
		// show the dialog
		if (!this.isFinishing()) {
			PayAlertDialog dialog = new PayAlertDialog.Builder(MainActivity.this)
												.setTitle("移除通知")
												.setContent("此用户已被移除")
												.setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {
													
													@Override
													public void onClick(Dialog dialog, int what) {
														dialog.dismiss();
														// Clears all stored preferences, opens
														// RegisterActivity and pops every other activity
														// except MainActivity.
														spUtils.clear();
														Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
														startActivity(intent);
														activityManager.popOtherActivity(MainActivity.class);
													}
												})
												.create();
			// Only set when the dialog was really built, so a finishing activity does not save a
			// removed state.
			isCurrentAccountRemoved = true;
			// Not cancelable, so the confirm button is the only way out and the logout flow always
			// completes.
			dialog.setCancelable(false);
			dialog.show();
		}

	}	

	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		// Same flow as the removed-account dialog; the session is logged out before the user sees
		// anything.
		isConflictDialogShow = true;
		BaseApplication.getInstance().logout(null);
		// show the dialog
		if (!this.isFinishing()) {
			PayAlertDialog dialog = new PayAlertDialog.Builder(MainActivity.this)
					.setTitle("下线通知").setContent("同一帐号已在其他设备登录")
					.setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {

						@Override
						public void onClick(Dialog dialog, int what) {
							dialog.dismiss();
							spUtils.clear();
							Intent intent = new Intent(MainActivity.this,
									RegisterActivity.class);
							startActivity(intent);
							activityManager
									.popOtherActivity(MainActivity.class);
						}
					}).create();
			dialog.setCancelable(false);
			dialog.show();
			// Set only after show(), which also makes onCreate skip bindDeviceId for this launch.
			isConflict = true;
		}

	}	
	
	
	/**
	 * 新消息接收器
	 * 
	 */

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Lets the chat page handle the message itself when it is open on the same conversation;
		 * otherwise it takes the broadcast, raises a notification and refreshes the history list.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 主页面收到消息后，主要为了提示未读，实际消息内容需要到chat页面查看

			String from = intent.getStringExtra("from");
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			// An unknown message ID returns without aborting, so later receivers still get the
			// broadcast.
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if(message == null){
				return;
			}
			// 正在与该会话聊天时不拦截，交给聊天页面处理
			if (ChatActivity.activityInstance != null) {
				// For group chats the open conversation is matched against the message recipient
				// (the group), for single chats against the sender.
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())) {
						return;
					}
				} else if (from.equals(ChatActivity.activityInstance.getToChatUsername())) {
					return;
				}
			}
			
			// 拦截广播
			abortBroadcast();
			
			// 提示新消息
			notifyNewMessage(message);
			// The history list is refreshed through EventBus only when ChatAllHistoryActivity is
			// the top activity.
			if(activityManager.getLastActivity().getClass().equals(ChatAllHistoryActivity.class)){
				EventBus.getDefault().post(new PostedEvent().putEvent("chat"));//刷新消息列表
			}

		}
	}

	
	/**
	 * 消息回执BroadcastReceiver
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		// Always aborts first, then marks the message as acknowledged unless the chat page is
		// showing that same single chat.
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			
			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 把message设为已回执
				EMMessage msg = conversation.getMessage(msgid);
				
				if (msg != null) {
						// Example: with ChatActivity open on user A and an ack from A for a single
						// chat, the condition is false and the flag is left to the chat page.
						if (ChatActivity.activityInstance == null 
								|| msg.getChatType() != EMMessage.ChatType.Chat || !from.equals(ChatActivity.activityInstance.getToChatUsername())) {
							
							msg.isAcked = true;
						}
				
				}
			}

		}
	};
	
	
	/**
	 * 透传消息BroadcastReceiver
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {

		// Aborts the broadcast and toasts the command action text after the
		// receive_the_passthrough string.
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			EMLog.d(TAG, "收到透传消息");
			
			intent.getStringExtra("msgid");
			EMMessage msg = intent.getParcelableExtra("message");
			// The cast assumes every message on the command broadcast carries a CmdMessageBody.
			CmdMessageBody body = (CmdMessageBody) msg.getBody();
			String action = body.action;
			EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, msg.toString()));
			
			String str = getResources().getString(R.string.receive_the_passthrough);
			Toast.makeText(MainActivity.this, str+action, Toast.LENGTH_SHORT).show();
		}

	};
	
	
	/**
	 * Tears down everything onCreate set up: receivers, connection listener, location client and
	 * sound pool.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		

		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, which is the case when cofigHX returned early on a restore; each call is
		// wrapped separately so one failure does not skip the rest.
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		
		try {
			unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}
		
		try {
			unregisterReceiver(cmdMessageReceiver);
		} catch (Exception e) {
		}
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		// The client may already be stopped after the first fix; unregistering and stopping again
		// happens here regardless.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(elocationListener);
			locationClient.stop();
		}
		if (soundPool != null) {
			soundPool.release();
		}
		

	}
	
	/**
	 * A reused instance gets the same conflict or removed-account handling as a fresh launch,
	 * guarded by the dialog-shown flags.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		}
		 else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		 
		// The chat SDK is only told the app is in front while the account is neither in conflict
		// nor removed.
		if (!isConflict && !isCurrentAccountRemoved) {
			EMChatManager.getInstance().activityResumed();
		}
		
		// isLogin is true exactly when a non-empty uuid is stored; e.g. after the conflict dialog
		// clears preferences, the next resume sets it false.
		if(StringUtils.isEmpty((String)spUtils.get("uuid", ""))){
			isLogin = false;
		}else{
			isLogin = true;
		}
		
		// Refreshes the drawer header on every resume so a changed nickname or car logo shows up
		// after returning.
		configViewForDrawer();

	}

	/**
	 * 连接监听listener
	 * 
	 */

	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {				
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			final String st1 = getResources().getString(R.string.Less_than_chat_server_connection);
			final String st2 = getResources().getString(R.string.the_current_network);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				
					if (error == -1023) {
						// 显示帐号已经被移除
						if(!Utility.isFastClick()){
							showAccountRemovedDialog();
						}
						
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						if(!Utility.isFastClick()){
							showConflictDialog();
						}					
					} 
				}
			});
		}
	}
	
	/**
	 * These two keys are exactly the ones cofigHX reads back on restore to send the user to
	 * RegisterActivity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存用户在异常情况下的数据
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		
		super.onSaveInstanceState(outState);
	}

	
	/**
	 * Prefers the stored nickname and falls back to the phone number; uses the stored car logo as
	 * avatar, else the default image.
	 */
	public void configViewForDrawer(){
		
		if(!StringUtils.isEmpty((String) spUtils.get("user_nickname",""))){
			my_nickname.setText((String) spUtils.get("user_nickname",""));	
		}else{
			my_nickname.setText((String) spUtils.get("phone",""));	
		}
		
		if(!StringUtils.isEmpty((String) spUtils.get("car_logo",""))){
			bitmapUtils.display(my_avatar, (String) spUtils.get("car_logo",""));	
		}else{
			my_avatar.setImageResource(R.drawable.default_image);	
		}
	}
	
	/**
	 * Logs into the chat server with the user's IM credentials; triggered by the loginSucceed
	 * event.
	 */
	public void HXLogin(final User user){
		// Set before the login call starts, so it is already set whether or not the login
		// succeeds.
		BaseApplication.currentUserNick = user.getImUserName();
		//调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(user.getImUserName(), user.getImPassword(), new EMCallBack() {

			@Override
			public void onSuccess() {				
				// Credentials are stored in the application only after the server accepts them.
				BaseApplication.getInstance().setUserName(user.getImUserName());
				BaseApplication.getInstance().setPassword(user.getImPassword());
					
				// If loading local conversations throws, the session is logged out again on the UI
				// thread and the nickname update is skipped.
				try {
					// 加载所有本地会话
					EMChatManager.getInstance().loadAllConversations();					
					Log.i("appdebug", "登陆聊天服务器成功！");					
				} catch (Exception e) {
					e.printStackTrace();
					//加载会话失败，退出聊天服务器
					runOnUiThread(new Runnable() {
						public void run() {
							BaseApplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// 更新当前用户的nickname
				String currentNick = (String)spUtils.get("user_nickname", "");
				// The chat nickname falls back to the stored phone number when no nickname is
				// stored.
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						currentNick.equals("")?(String)spUtils.get("phone", ""):currentNick);
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}				
				dismissLoadingDialog();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			// Runs the toast on the UI thread because the SDK callback may arrive on another
			// thread.
			@Override
			public void onError(final int code, final String message) {
			runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();						
						Log.i("appdebug","------>"+code+"----------》"+message);
					}
				});
		
			}
		});
	}
	
	/**
	 * Handles EventBus events on the main thread; each branch tests its own event key, so one
	 * PostedEvent carrying several keys triggers several branches.
	 */
	@Override
	public void onEventMainThread(PostedEvent event) { // 事件响应
		super.onEventMainThread(event);
		// The whole batch of branches is skipped when Utility.isFastClick reports a call too soon
		// after the previous one.
		if (!Utility.isFastClick()) {
			// Precheck done: stop GPS tracking, play the alert, and offer to open the order unless
			// its detail screen is already in front.
			if (event.getEvent("precheck_succeed")) {			
				Intent gpsservice = new Intent(MainActivity.this,GpsService.class);
				stopService(gpsservice);
				// Plays sound ID 1 at full left and right volume, priority 0, no loop, normal
				// rate.
				soundPool.play(1, 1, 1, 0, 0, 1);//声音提示
                 // The event must carry an Integer under orderId, or this cast fails.
                 final int orderId = (Integer)event.get("orderId");
                 if(!activityManager.getLastActivity().getClass().equals(PreviousBillDetailActivity.class)){
                	 // Built on the top activity so the dialog appears over whichever screen is
                	 // showing, not over this one.
                	 dialog_pre = new PayAlertDialog.Builder(activityManager.getLastActivity())
						.setTitle("预检单通知")
						.setContent("预检单已经生成，请查看")
						.setPositiveButton("查看", new PayAlertDialog.OnPayDialogListener() {
							
							@Override
							public void onClick(Dialog dialog, int what) {
								// Flag 1 makes getOrderDetail open PreviousBillDetailActivity.
								getOrderDetail(orderId,1);
								dialog.dismiss();							
							}
						}).setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {
							
							@Override
							public void onClick(Dialog dialog, int what) {
								dialog.dismiss();
								
							}
						})
						.create();
				if(!dialog_pre.isShowing()){
					dialog_pre.setCancelable(true);
					
					dialog_pre.show();
				}
                 }			           
			}
			
			// Cancel and arrive only stop the GPS service, with no sound or dialog.
			if(event.getEvent("cancel_order_succeed")){
				Intent gpsservice = new Intent(MainActivity.this,GpsService.class);
				stopService(gpsservice);
			}
			
			// Mirrors the precheck branch, skipped when ClearBillDetailActivity is on top, and
			// requests the detail with flag 2.
			if (event.getEvent("clear_bill_succeed")) {
				Intent gpsservice = new Intent(MainActivity.this,GpsService.class);
				stopService(gpsservice);
				soundPool.play(1, 1, 1, 0, 0, 1);//声音提示
				final int orderId = (Integer)event.get("orderId");
				if(!activityManager.getLastActivity().getClass().equals(ClearBillDetailActivity.class)){
				    PayAlertDialog dialog_clea = new PayAlertDialog.Builder(activityManager.getLastActivity())
									.setTitle("结算单通知")
									.setContent("结算单已经生成，请查看")
									.setPositiveButton("查看", new PayAlertDialog.OnPayDialogListener() {
										
										@Override
										public void onClick(Dialog dialog, int what) {
											//跳转到结算单详情界面
											getOrderDetail(orderId,2);
											dialog.dismiss();
											
										}
									})
									.setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {
										
										@Override
										public void onClick(Dialog dialog, int what) {
											dialog.dismiss();
										}
									})
									.create();
				if(!dialog_clea.isShowing()){
					dialog_clea.setCancelable(true);
					dialog_clea.show();
				}
				}


			}
			

			// The event must carry a User under user; its IM credentials go to HXLogin.
			if(event.getEvent("loginSucceed")){
				User user = (User)event.get("user");
				HXLogin(user);
			}
			if (event.getEvent("arrive")) {
				Intent gpsservice = new Intent(MainActivity.this,GpsService.class);
				stopService(gpsservice);
			}
			
			
			// Any of the three appointment events shows the text supplied under appoint, and View
			// opens the appointment record list.
			if(event.getEvent("expert_appoint_completed")||event.getEvent("shop_appoint_completed")
					||event.getEvent("expert_appoint_sured")){
				String str = (String)event.get("appoint");
				PayAlertDialog appoint = new PayAlertDialog.Builder(activityManager.getLastActivity())
												.setTitle("预约通知")
												.setContent(str)
												.setPositiveButton("查看", new PayAlertDialog.OnPayDialogListener() {
													
													@Override
													public void onClick(Dialog dialog, int what) {
													    dialog.dismiss();
													    Intent intent = new Intent(MainActivity.this,AppointRecordAcitivuty.class);
													    startActivity(intent);
														
													}
												}).setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {
													
													@Override
													public void onClick(Dialog dialog, int what) {
														 dialog.dismiss();
													}
												}).create();
				appoint.setCancelable(true);
				appoint.show();
			}
			
		}			

	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// A back press within 2000 ms of the previous toast finishes all activities; e.g. presses
		// at 10000 ms and 11500 ms differ by 1500, so the app exits on the second.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出车哪修", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				activityManager.finishAllActivity();
			}
			// Back is always consumed here, so the activity is never finished by the default back
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	
	/**
	 * Starting at 0 makes the first back press always show the toast, since the current time is
	 * far more than 2000 ms.
	 */
	private long exitTime = 0;

	
	/**
	 * Takes a single fix: stores it, shows the city, then unregisters itself and stops the client.
	 */
	public class ElocationListener implements BDLocationListener{

		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the client keeps running until a real one arrives.
			if(location != null){
				Log.i("appdebug", "location.getLocType()---->"+location.getLocType());
				// Each value is written twice, under plain keys and under _for_temp keys;
				// onRestart copies the _for_temp address and coordinates back over the plain keys.
				spUtils.putLocation("current_city", location.getCity()!=null?location.getCity():"");
				spUtils.putLocation("current_address", location.getAddrStr()!=null?location.getAddrStr():"");
				spUtils.putLocation("RADIUS", location.getRadius());
				// Coordinates are stored as strings built by concatenation.
				spUtils.putLocation("latitude", location.getLatitude()+"");
				spUtils.putLocation("longitude", location.getLongitude()+"");
				spUtils.putLocation("current_city_for_temp", location.getCity()!=null?location.getCity():"");
				spUtils.putLocation("current_address_for_temp", location.getAddrStr()!=null?location.getAddrStr():"");
				spUtils.putLocation("RADIUS_for_temp", location.getRadius());
				spUtils.putLocation("latitude_for_temp", location.getLatitude()+"");
				spUtils.putLocation("longitude_for_temp", location.getLongitude()+"");
				bdLocation = location;
				
				// Filling rightText also enables right(), which ignores taps while the text is
				// empty.
				rightText.setText(location.getCity());
				if (locationClient != null) {
					locationClient.unRegisterLocationListener(elocationListener);
					locationClient.stop();
				}			
			}
		}

	}
	
	
	/**
	 * Configures high-accuracy positioning in bd09ll coordinates with address lookup and a 5000 ms
	 * timeout, then starts the client and asks for a fix at once.
	 */
	public void configlocation(Context context) {
		//声明LocationClient类
		locationClient = new LocationClient(context);
		
		LocationClientOption option = new LocationClientOption();		
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //高精度定位模式
		option.setCoorType("bd09ll");//坐标类型
		option.setProdName("车哪修");
		option.setIsNeedAddress(true);
		option.setTimeOut(5000);
		option.SetIgnoreCacheException(true);
		locationClient.setLocOption(option);
		
		//注册监听函数
		elocationListener = new ElocationListener();
		locationClient.registerLocationListener(elocationListener);
		// start() must come before requestLocation(); the listener was registered just above so
		// the first result is not missed.
		locationClient.start();
		locationClient.requestLocation();
	}
	
	/**
	 * Restores the address and coordinates saved at the first fix; the city and radius are not
	 * restored here.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		spUtils.putLocation("current_address", (String)spUtils.getLocation("current_address_for_temp", ""));
		spUtils.putLocation("latitude", (String)spUtils.getLocation("latitude_for_temp", ""));
		spUtils.putLocation("longitude", (String)spUtils.getLocation("longitude_for_temp", ""));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);	
	}
	
	/**
	 * Fetches one order and opens its detail screen: flag 1 opens PreviousBillDetailActivity, any
	 * other value ClearBillDetailActivity.
	 */
	public void getOrderDetail(int orderId,final int flag){
		showLoadingDialog(true);
     RequestParams params = new RequestParams();
		
		params.put("uuid", (String)spUtils.get("uuid", ""));
		params.put("customerId", (String)spUtils.get("user_id", ""));
		// The numeric order ID is sent as a string, e.g. 42 becomes "42".
		params.put("orderId", ""+orderId);
		AsyncHttpClientHelper.post("https://203.0.113.10/order/getOrderDetail", params, new ResponseHandler(MainActivity.this){
			
			@Override
			public void onSuccess(String response) {
				if("1".equals(JsonParse.getStatus(response).get(0))){
					Order order = JsonParse.getObject(response, Order.class);
					if(flag==1){
						Intent intent = new Intent(MainActivity.this,PreviousBillDetailActivity.class);
						intent.putExtra("order", order);
						startActivity(intent);
					}else{
						Intent intent = new Intent(MainActivity.this,ClearBillDetailActivity.class);
						intent.putExtra("order", order);
						startActivity(intent);
					}									
				}else if("-1".equals(JsonParse.getStatus(response).get(0))){
					 // Status -1 goes to the inherited dialog() helper, as in bindDeviceId; other
					 // failure codes show nothing.
					 dialog();  
				}
			}
		});
		
	}
	
}

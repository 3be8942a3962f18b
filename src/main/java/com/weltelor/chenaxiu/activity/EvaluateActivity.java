/*
 * Shows an order's summary with three rating bars and a comment box, used both to submit a new
 * evaluation and to view an existing one. initView reads the Order extra; for order state 6 it
 * locks the inputs and loads the saved rating, otherwise the inputs stay editable and the finish
 * button posts them. Scores travel on a doubled scale: star ratings are multiplied by 2 when sent
 * and divided by 2 when shown. A successful post greys the publish button, which sure() then
 * treats as already submitted.
 */
package com.weltelor.chenaxiu.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.model.Rating;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.widget.NoticeDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 描述：评价界面
 */
@ContentView(R.layout.activity_evaluate)
public class EvaluateActivity extends BaseActivity {
	@ViewInject(R.id.left_image)
	private ImageView left_image;

	@ViewInject(R.id.tv_evaluate_bill)
	private TextView tv_evaluate_bill;

	@ViewInject(R.id.tv_evaluate_cartype)
	private TextView tv_evaluate_cartype;

	@ViewInject(R.id.evaluate_repair_shop)
	private TextView evaluate_repair_shop;

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.submit_bt)
	private TextView chat;

	/**
	 * 技术评分
	 */
	@ViewInject(R.id.rb_evaluate_technology_grade)
	private RatingBar rb_evaluate_technology_grade;

	/**
	 * 服务评分
	 */
	@ViewInject(R.id.rb_evaluate_service_grade)
	private RatingBar rb_evaluate_service_grade;

	// 价格评分
	@ViewInject(R.id.rb_evaluate_price_grade)
	private RatingBar rb_evaluate_price_grade;

	// 评价
	@ViewInject(R.id.et_evaluate_edittext)
	private EditText et_evaluate_edittext;

	// 发表评价
	@ViewInject(R.id.tv_publish_evaluate)
	private Button tv_publish_evaluate;

	@ViewInject(R.id.rating_hint)
	private TextView rating_hint;

	@ViewInject(R.id.textview_aveluate_hint)
	private TextView textview_aveluate_hint;

	@ViewInject(R.id.layout_evaluate)
	private RelativeLayout layout_evaluate;

	// 订单
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	public void initView() {
		title.setText("评价");
		left_image.setVisibility(View.VISIBLE);
		chat.setText("门店沟通");
		Drawable left = getResources().getDrawable(R.drawable.icon03);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		chat.setCompoundDrawables(left, null, null, null);
		chat.setVisibility(View.VISIBLE);
		order = (Order) this.getIntent().getSerializableExtra("order");
		tv_evaluate_bill.setText("维修单号：" + order.getOrderNumber());
		tv_evaluate_cartype.setText("汽车型号：" + order.getTrouble().getCarBrand());
		evaluate_repair_shop.setText("维修门店：" + order.getFactory().getFactoryName());
		// For state 6 the bars become indicators and the saved rating and comment are fetched
		// instead of collected.
		if (order.getOrderState() == 6) {
			isClickable(false);
			getRatingAndComment();
		} else {
			isClickable(true);
		}
	}

	@OnClick(R.id.submit_bt)
	public void chat(View view) {
		// No chat is started when the shop has no IM user name.
		if (order.getFactory().getImUserName() != null) {
			try {
				// The logo URL is URL-encoded before being appended to the image prefix; UTF-8 is
				// a required charset, so the catch block is not expected to run.
				chat(order.getFactory().getImUserName(),
						DbUtils.create(EvaluateActivity.this),
						order.getFactory().getFactoryName(), order
								.getFactory().getImgPrefix()
								+ URLEncoder.encode(order.getFactory()
										.getLogoUrl(), "UTF-8") ,  false , null );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.finish)
	public void sure(View view) {
		// Gray text marks a rating already posted, since it is set after a successful post, so
		// further taps do nothing.
		if (tv_publish_evaluate.getCurrentTextColor() == getResources()
				.getColor(R.color.gray)) {
		} else {
			// Length is counted in characters; four or fewer only shows a toast.
			if (et_evaluate_edittext.getText().length() < 5) {
				Toast.makeText(this, "评价不能少于5个字", Toast.LENGTH_SHORT).show();
			} else {
				addRatingAndComment();
			}
		}
	}

	/*
	 * 增加评价和打分
	 */
	public void addRatingAndComment() {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("orderId", order.getOrderId() + "");
		params.put("factoryId", order.getFactory().getFactoryId() + "");
		// RatingBar values are doubled before sending, so 3.5 stars becomes "7.0".
		params.put("technicalScore", (rb_evaluate_technology_grade.getRating() * 2) + "");
		params.put("serviceScore", (rb_evaluate_service_grade.getRating() * 2) + "");
		params.put("priceScore", (rb_evaluate_price_grade.getRating() * 2) + "");
		params.put("content", et_evaluate_edittext.getText().toString());
		AsyncHttpClientHelper.post("https://203.0.113.10/rating/addRatingAndComment",
				params, new ResponseHandler(this) {
					@Override
					public void onSuccess(String response) {
						Log.i("devlog", "评论----->" + response);
						// Status "1" is success, "-1" calls dialog(), and any other status leaves
						// the screen unchanged.
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							String content = JsonParse.getContent(response);
							// Strips one leading "[" and one trailing "]", then splits on commas:
							// content "[20,1]" yields {"20","1"}, the points and the fuel.
							String[] strs = content.replaceAll("^\\[|\\]$", "").split(",");
							tv_publish_evaluate
									.setTextColor(getResources().getColor(
											com.weltelor.chenaxiu.R.color.gray));
							// Tells EventBus subscribers that an evaluation was posted.
							EventBus.getDefault().post(
									new PostedEvent().putEvent("evaluate_succeed"));
							CharSequence hintContent;
							// With no second value, or a second value of "0", only the points are
							// shown with a note that no fuel is left today.
							if (strs.length < 2 || "0".equals(strs[1])) {
								hintContent = Html
										.fromHtml("评价成功!<br><br>奖励积分：<font color = '#f36e20'><b>"
												+ strs[0]
												+ "</b></font>分<br>对不起，今天燃油已送完");
							} else {
								hintContent = Html
										.fromHtml("评价成功!<br><br>奖励积分："
												+ "<font color = '#f36e20' ><b>"
												+ strs[0]
												+ "</b></font>分<br>奖励燃油："
												+ "<font color = '#f36e20'><b>"
												+ strs[1] + "</b></font>升");
							}
							// An empty content string skips the dialog and simply closes the
							// screen.
							if (!content.isEmpty()) {
								noticeDialog = new NoticeDialog(
										EvaluateActivity.this,
										com.weltelor.chenaxiu.R.style.LoadingDialog,
										false, hintContent);

								Handler handler = new Handler(
										getMainLooper());
								// After 3 seconds the dialog closes and
								// activityManager.popOtherActivity is called with MainActivity;
								// the dialog cannot be cancelled before then.
								handler.postDelayed(new Runnable() {
									public void run() {
										noticeDialog.dismiss();
										activityManager
												.popOtherActivity(MainActivity.class);
									}
								}, 3000);
								noticeDialog.setCancelable(false);
								noticeDialog.setCanceledOnTouchOutside(false);
								noticeDialog.show();
							} else {
								finish();
							}
						} else if ("-1".equals(JsonParse.getStatus(response)
								.get(0))) {
							dialog();
						}
					}
				});
	}

	private NoticeDialog noticeDialog;

	/**
	 * true makes the comment box focusable and the bars editable and shows the publish button and
	 * hints; false turns the bars into indicators and hides the button and hints.
	 */
	public void isClickable(boolean isClick) {
		et_evaluate_edittext.setFocusable(isClick);
		rb_evaluate_technology_grade.setIsIndicator(!isClick);
		rb_evaluate_service_grade.setIsIndicator(!isClick);
		rb_evaluate_price_grade.setIsIndicator(!isClick);
		if (isClick) {
			tv_publish_evaluate.setVisibility(View.VISIBLE);
			textview_aveluate_hint.setVisibility(View.VISIBLE);
			rating_hint.setVisibility(View.VISIBLE);
		} else {
			tv_publish_evaluate.setVisibility(View.GONE);
			textview_aveluate_hint.setVisibility(View.GONE);
			rating_hint.setVisibility(View.GONE);
		}
	}

	/*
	 * 查询评论与打分
	 */
	public void getRatingAndComment() {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("orderId", order.getOrderId() + "");
		AsyncHttpClientHelper.post("https://203.0.113.10/rating/getRatingAndComment",
				params, new ResponseHandler(this) {
					@Override
					public void onSuccess(String response) {
						Log.i("devlog", "评论----->" + response);
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							Rating rating = JsonParse.getObject(response,
									Rating.class);
							// A null rating leaves the inputs empty.
							if (rating != null) {
								et_evaluate_edittext.setText(rating
										.getComment().getContent());
								// Saved scores are on the doubled scale; the float cast makes a
								// score of 7 show as 3.5 stars rather than 3.
								rb_evaluate_technology_grade
										.setRating((float) rating
												.getTechnicalScore() / 2);
								rb_evaluate_service_grade
										.setRating((float) rating
												.getServiceScore() / 2);
								rb_evaluate_price_grade
										.setRating((float) rating
												.getPriceScore() / 2);
							}
						} else if ("-1".equals(JsonParse.getStatus(response)
								.get(0))) {
							dialog();
						}
					}
				});
	}

}

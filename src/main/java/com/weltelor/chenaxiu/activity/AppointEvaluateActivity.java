/*
 * Lets a customer rate a technician reservation, or view an earlier rating read-only. The
 * reservation arrives serialised in the "reservation" extra. initView fills the labels from it;
 * for status 5 it loads the stored comment from the server and locks the inputs through
 * isClickable(false). Otherwise, submit checks the text length and add_comment posts both star
 * ratings and the text. A "1" status sets RESULT_COMMENT and finishes so the opening list reloads,
 * while "-1" passes to the base activity's dialog().
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.TechnicianReservation;
import com.weltelor.chenaxiu.model.TechnicianUserComment;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.List;

@ContentView(R.layout.activity_appointment_evaluate_layout)
public class AppointEvaluateActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.left_image)
	private ImageView left_image;

	@ViewInject(R.id.expert_name_for_evaluate)
	private TextView name;
	@ViewInject(R.id.question_for_expert)
	private TextView content;
	@ViewInject(R.id.evaluate_project)
	private TextView project;
	@ViewInject(R.id.brand_evaluate)
	private TextView brands;

	@ViewInject(R.id.rb_evaluate_technology_grade_for_appoint)
	private RatingBar technology;
	@ViewInject(R.id.rb_evaluate_service_grade_for_appoint)
	private RatingBar service;

	@ViewInject(R.id.et_evaluate_edittext_for_appoint)
	private EditText evaluateContent;
	@ViewInject(R.id.evaluate_sure_for_appoint)
	private Button sure;
	@ViewInject(R.id.rating_hint)
	private TextView rating_hint;

	private TechnicianReservation techicianReservation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	// 包含初始化界面和各负控件的功能
	public void initView() {
		title.setText("评价技师");
		left_image.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		// Without the extra, the reservation stays null, the labels keep their layout defaults,
		// isClickable is never called and submit sends nothing.
		techicianReservation = (TechnicianReservation) intent
				.getSerializableExtra("reservation");
		if (techicianReservation != null) {
			name.setText(techicianReservation.getTechnicianName());
			if (techicianReservation.getProblemDesc() != null) {
				content.setText(techicianReservation.getProblemDesc());
			}
			if (techicianReservation.getReservationProject() != null) {
				project.setText(techicianReservation.getReservationProject());
			}
			// The brand label shows the brand alone, or brand and series joined by a dot: brand
			// "X" with series "Y" gives "X.Y". A series without a brand is not shown.
			if (techicianReservation.getCarBrand() != null) {
				brands.setText(techicianReservation.getCarBrand());
				if (techicianReservation.getCarSerie() != null) {
					brands.setText(techicianReservation.getCarBrand() + "."
							+ techicianReservation.getCarSerie());
				}
			}
			// Status 5 marks a reservation that already has a comment, so the stored comment is
			// fetched and the form becomes display-only.
			if (techicianReservation.getStatus() == 5) {
				getComment(techicianReservation.getReservationId());
				isClickable(false);
			} else {
				isClickable(true);
			}
		}
	}

	/**
	 * setIsIndicator(true) turns a RatingBar into a display that ignores touches, which is why the
	 * flag is negated. GONE hides the submit button and hint without leaving space for them.
	 */
	public void isClickable(boolean isClick) {
		evaluateContent.setFocusable(isClick);
		technology.setIsIndicator(!isClick);
		service.setIsIndicator(!isClick);
		if (isClick) {
			sure.setVisibility(View.VISIBLE);
			rating_hint.setVisibility(View.VISIBLE);
		} else {
			sure.setVisibility(View.GONE);
			rating_hint.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.evaluate_sure_for_appoint)
	public void submit(View view) {
		// Counts the characters of the raw text, spaces included, so zero to four characters are
		// rejected with a toast and nothing is sent.
		if (evaluateContent.getText().length() < 5) {
			Toast.makeText(this, "评价不能少于5个字", Toast.LENGTH_SHORT).show();
		} else {
			if (techicianReservation != null) {
				add_comment(techicianReservation.getReservationId(),
						techicianReservation.getTechnicianId());
			}
		}
	}

	/* 添加评论 */
	public void add_comment(int reservationId, int technicianId) {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		// Identity comes from the stored uuid and user_id, which are sent as empty strings when
		// absent.
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("reservationId", reservationId);
		params.put("technicianId", technicianId);
		// Both scores are sent as the bars' current float ratings.
		params.put("technicalScore", Float.valueOf(technology.getRating()));
		params.put("serviceScore", Float.valueOf(service.getRating()));
		params.put("comment", evaluateContent.getText().toString());
		String url = "https://203.0.113.10/techReservation/addTecherComment";
		AsyncHttpClientHelper.post(url, params, new ResponseHandler(this) {
			@Override
			public void onSuccess(String responseBody) {
				Log.i("sumu", "评论----->" + responseBody);

				// Index 0 of the parsed status is the result code. Only "1" and "-1" are handled;
				// any other code leaves the screen open with no message.
				if ("1".equals(JsonParse.getStatus(responseBody).get(0))) {
					JsonParse.getContent(responseBody);
					Toast.makeText(AppointEvaluateActivity.this, "评论成功",
							Toast.LENGTH_SHORT).show();
					// RESULT_COMMENT is the code the record list checks after starting this screen
					// with REQUEST_COMMINT; on a match it fetches its reservations again.
					AppointEvaluateActivity.this
							.setResult(AppointExpertRecordAcitivuty.RESULT_COMMENT);
					AppointEvaluateActivity.this.finish();
				} else if ("-1".equals(JsonParse.getStatus(responseBody).get(0))) {
					AppointEvaluateActivity.this.dialog();
				}
			}
		});
	}

	/* 获取技师评论的详情，已经评论过时才能调用 */
	public void getComment(int reservationId) {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("reservationId", reservationId);
		String url = "https://203.0.113.10/techReservation/getTechnicianCommentByReservationId";
		AsyncHttpClientHelper.post(url, params, new ResponseHandler(this) {
			@Override
			public void onSuccess(String responseBody) {
				Log.i("sumu", "评论----->" + responseBody);

				if ("1".equals(JsonParse.getStatus(responseBody).get(0))) {
					List<TechnicianUserComment> comment = JsonParse
							.getObjects(responseBody,
									TechnicianUserComment.class);
					if (comment != null) {
						// Only the first comment in the returned list fills the bars and the text
						// field.
						technology.setRating(comment.get(0).getTechnicalScore());
						service.setRating(comment.get(0).getServiceScore());
						evaluateContent.setText(comment.get(0).getComment());
					}
				} else if ("-1".equals(JsonParse.getStatus(responseBody).get(0))) {
					AppointEvaluateActivity.this.dialog();
				}
			}
		});
	}
}

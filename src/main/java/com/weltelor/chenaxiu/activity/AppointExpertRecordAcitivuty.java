/*
 * Lists the customer's technician reservations and routes each row's actions. getRecord posts the
 * stored identity and fills the ListView, creating the adapter once and refreshing it afterwards.
 * The adapter receives this activity as its click listener, so row buttons arrive in onClick with
 * the reservation as the view's tag. Depending on status, a row opens the appointment editor or
 * the evaluation screen, and the cancel button asks the server to cancel. After a successful
 * cancel, or a matching result from a child screen, getRecord reloads the whole list.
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
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.AppointExpertRecordAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.TechnicianReservation;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.List;

@ContentView(R.layout.activity_appoint_expert_record_layout)
public class AppointExpertRecordAcitivuty extends BaseActivity implements
		View.OnClickListener {
	/**
	 * These are request and result code pairs: 20/21 for the appointment editor and 22/23 for the
	 * evaluation screen. onActivityResult reloads only on a matching pair.
	 */
	public static final int REQUEST_APPOINT = 20;
	public static final int RESULT_APPOINT = 21;

	public static final int REQUEST_COMMINT = 22;
	public static final int RESULT_COMMENT = 23;

	@ViewInject(R.id.listview_aexpert_record)
	private ListView listview;
	@ViewInject(R.id.empty_expert_record)
	private RelativeLayout empty_view;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	private AppointExpertRecordAdapter adapter;
	private List<TechnicianReservation> lists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getRecord();
	}

	public void initView() {
		title.setText("我的预约");
		left_image.setVisibility(View.VISIBLE);
		listview.setEmptyView(empty_view);
		// 1x1 空白头部
		View view = new View(this);
		view.setLayoutParams(new AbsListView.LayoutParams(1, 1));
		// The 1x1 header is added in initView, before getRecord sets any adapter, which older
		// Android versions require for header views.
		listview.addHeaderView(view);
	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	public void getRecord() {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		String url = "https://203.0.113.10/techReservation/getCustomerTechReservation";
		AsyncHttpClientHelper.post(url, params, new ResponseHandler(this) {
			@Override
			public void onSuccess(String responseBody) {
				// Any status other than "1" leaves the current list untouched and shows no
				// message.
				if ("1".equals(JsonParse.getStatus(responseBody).get(0))) {
					Log.i("sumu", "我的技师预约列表－－－>" + responseBody);
					lists = JsonParse.getObjects(responseBody,
							TechnicianReservation.class);

					// The adapter is built on the first success only. Later reloads swap in the
					// new list and notify, keeping the same adapter on the ListView.
					if (adapter == null) {
						adapter = new AppointExpertRecordAdapter(lists,
								AppointExpertRecordAcitivuty.this,
								AppointExpertRecordAcitivuty.this);
						listview.setAdapter(adapter);
					} else {
						adapter.setList(lists);
						adapter.notifyDataSetChanged();
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both row buttons are expected to carry their TechnicianReservation as the view tag.
		TechnicianReservation reservation = (TechnicianReservation) v.getTag();
		switch (v.getId()) {
		// 更新预约和评价
		case R.id.appoint_update:
			// Statuses 1, 4 and 5 are checked independently, so any other status makes the update
			// button do nothing.
			if (reservation.getStatus() == 1) {
				Intent intent = new Intent(this, ExpertAppointActivity.class);
				intent.putExtra("technicianReservation", reservation);
				startActivityForResult(intent, REQUEST_APPOINT);
			}
			if (reservation.getStatus() == 4) {
				Intent intent = new Intent(this,
						AppointEvaluateActivity.class);
				intent.putExtra("reservation", reservation);
				startActivityForResult(intent, REQUEST_COMMINT);
			}
			// Status 5 opens the evaluation screen in its read-only mode, so no result is awaited
			// and the list is not reloaded on return.
			if (reservation.getStatus() == 5) {
				Intent intent = new Intent(this,
						AppointEvaluateActivity.class);
				intent.putExtra("reservation", reservation);
				startActivity(intent);
			}
			break;
		// 取消预约
		case R.id.appoint_cancel:
			cancelAppoint(reservation.getReservationId());
			break;

		default:
			break;
		}
	}

	public void cancelAppoint(int reservationId) {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("reservationId", reservationId);
		String url = "https://203.0.113.10/techReservation/cancelTechReservation";
		AsyncHttpClientHelper.post(url, params, new ResponseHandler(this) {
			@Override
			public void onSuccess(String responseBody) {
				if ("1".equals(JsonParse.getStatus(responseBody).get(0))) {
					Log.i("sumu", "取消预约－－－>" + responseBody);
					getRecord();
				} else if ("0".equals(JsonParse.getStatus(responseBody).get(0))) {
					// A "0" status shows the server's message, taken from index 1 of the parsed
					// status.
					Toast.makeText(AppointExpertRecordAcitivuty.this,
							JsonParse.getStatus(responseBody).get(1), Toast.LENGTH_SHORT).show();
				} else if ("-1".equals(JsonParse.getStatus(responseBody).get(0))) {
					AppointExpertRecordAcitivuty.this.dialog();
				}
			}
		});

	}

	/* 获取预约的详情 */
	public void getAppointDetail(int reservationId) {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("reservationId", reservationId);
		String url = "https://203.0.113.10/techReservation/getTechnicianReservationById";
		AsyncHttpClientHelper.post(url, params, new ResponseHandler(this) {
			@Override
			public void onSuccess(String responseBody) {
				if ("1".equals(JsonParse.getStatus(responseBody).get(0))) {
					Log.i("sumu", "预约详情－－－>" + responseBody);

					// The reservation parsed from the reply goes to the editor under the same
					// extra name a status-1 row uses, and a matching RESULT_APPOINT later reloads
					// the list.
					TechnicianReservation technicianReservation = JsonParse
							.getObject(responseBody,
									TechnicianReservation.class);
					if (technicianReservation != null) {
						Intent intent = new Intent(
								AppointExpertRecordAcitivuty.this,
								ExpertAppointActivity.class);
						intent.putExtra("technicianReservation",
								technicianReservation);
						startActivityForResult(intent, REQUEST_APPOINT);
					}
				} else if ("0".equals(JsonParse.getStatus(responseBody).get(0))) {
					Toast.makeText(AppointExpertRecordAcitivuty.this,
							JsonParse.getStatus(responseBody).get(1), Toast.LENGTH_SHORT).show();
				} else if ("-1".equals(JsonParse.getStatus(responseBody).get(0))) {
					AppointExpertRecordAcitivuty.this.dialog();
				}
			}
		});
	}

	public void getCommentForExpert(int reservationId) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For example, the evaluation screen finishing with RESULT_COMMENT (23) after
		// REQUEST_COMMINT (22) reloads the list. Backing out leaves the result code unmatched and
		// the list unchanged.
		if (requestCode == REQUEST_APPOINT && resultCode == RESULT_APPOINT) {
			getRecord();
		}
		if (requestCode == REQUEST_COMMINT && resultCode == RESULT_COMMENT) {
			getRecord();
		}
	}

}

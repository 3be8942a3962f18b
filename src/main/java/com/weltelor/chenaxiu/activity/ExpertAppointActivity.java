/*
 * Lets the user book a technician, or edit an existing booking, and post the result to the server.
 * The form is filled from one of two intent extras: a TechnicianUser starts a new booking, while a
 * TechnicianReservation starts an edit and also supplies reservationId. The time is held twice: as
 * display text and as dateForSubmit. The popup opened by appointTime updates both through
 * onEventMainThread. On confirm, appoint checks the project, time, description, name and phone in
 * that order, then addExpertAppoint posts them. A successful edit sets RESULT_APPOINT before the
 * screen finishes.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.TechnicianReservation;
import com.weltelor.chenaxiu.model.TechnicianUser;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.widget.SelectDatePopupWindow;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

@ContentView(R.layout.activity_expert_appoint_layout)
public class ExpertAppointActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.layout_expert_appoint)
	private LinearLayout layout_expert_appoint;
    @ViewInject(R.id.expert_name)
	private TextView expert_name;
    @ViewInject(R.id.appoint_time)
	private TextView appoint_time;
    @ViewInject(R.id.connect_tel)
	private EditText connect_tel;
    @ViewInject(R.id.customName)
	private EditText customName;
    @ViewInject(R.id.consult_question)
	private EditText consult_question;
    @ViewInject(R.id.consult_sure)
	private Button consult_sure;//确认预约
    @ViewInject(R.id.title)
	private TextView title;//标题
	@ViewInject(R.id.left_image)
	private ImageView left_image;

    @ViewInject(R.id.checkbox_xiuche)
    private CheckBox checkbox_xiuche;
    @ViewInject(R.id.checkbox_banpen)
    private CheckBox checkbox_banpen;
    @ViewInject(R.id.checkbox_baoyang)
    private CheckBox checkbox_baoyang;
    @ViewInject(R.id.checkbox_meirong)
    private CheckBox checkbox_meirong;
    @ViewInject(R.id.checkbox_luntai)
    private CheckBox checkbox_luntai;


    /**
     * Fixed order banpen, baoyang, luntai, meirong, xiuche, set in initVIew; both the restore loop
     * and appoint walk this order, so it also decides the order of names in the submitted project
     * string.
     */
    private CheckBox[] checkBoxs;

    private TechnicianUser tUser;//技师
    /**
     * Always in the yyyyMMddHHmm form of dateFormatForSubmit; it stays null when an edited
     * reservation has no time, and compare then fails to parse it and asks the user to pick a
     * time.
     */
    private String dateForSubmit;//提交给服务器的预约时间

    private TechnicianReservation techicianReservation;//技师预约
    /**
     * -1 marks a new booking; addExpertAppoint sends reservationId only when it differs from -1.
     */
    private int reservationId = -1;//技师预约编号

    private SimpleDateFormat dateFormat;//UI上的时间格式
    private SimpleDateFormat dateFormatForSubmit;//给服务器的时间格式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVIew();
    }
    
    /**
     * Needs the injected views, so it runs after super.onCreate. When tUser is absent, the else
     * branch assumes the technicianReservation extra is present.
     */
    public void initVIew() {

        tUser = (TechnicianUser) getIntent().getSerializableExtra("tUser");
        techicianReservation = (TechnicianReservation) getIntent().getSerializableExtra("technicianReservation");

        dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm分");
        dateFormatForSubmit = new SimpleDateFormat("yyyyMMddHHmm");

        // Listeners are attached here, but setChecked does not fire an OnClickListener, so the
        // restore below can still check several boxes at once.
        checkBoxs = new CheckBox[]{checkbox_banpen,checkbox_baoyang,checkbox_luntai,checkbox_meirong,checkbox_xiuche};
        for (int i=0 ;i<checkBoxs.length;i++){
            checkBoxs[i].setOnClickListener(this);
        }
        if (tUser!=null){//如果传递的是技师信息，显示该技师的  （A技师）
            expert_name.setText(tUser.getName());
            // A new booking defaults to the xiuche box and to the current moment. Parsed back at
            // minute precision in compare, that moment is never later than the time of submit, so
            // the user must pick a new time before booking.
            checkbox_xiuche.setChecked(true);

            // Name and phone are prefilled from the username and phone values in spUtils, and are
            // empty when nothing is stored.
            customName.setText((String) spUtils.get("username", ""));//获取用户姓名
            connect_tel.setText((String) spUtils.get("phone",""));

            Date date = new Date();
            dateForSubmit = dateFormatForSubmit.format(date);
            String dateStr = dateFormat.format(date);
            appoint_time.setText(dateStr);
        }else{//如果传递的是预约信息，显示预约中的技师信息    ( B预约)
            reservationId = techicianReservation.getReservationId();

            expert_name.setText(techicianReservation.getTechnicianName());//技师名称
            if (techicianReservation.getReservationTime()!=null){
                appoint_time.setText(dateFormat.format(techicianReservation.getReservationTime()));
                dateForSubmit = dateFormatForSubmit.format(techicianReservation.getReservationTime());
            }
            if (techicianReservation.getMobile()!=null){//预约电话
                connect_tel.setText(techicianReservation.getMobile());
            }
            if (techicianReservation.getCustomerName()!=null){//预约姓名
                customName.setText(techicianReservation.getCustomerName());
            }
            if (techicianReservation.getProblemDesc()!=null){//预约描述
                consult_question.setText(techicianReservation.getProblemDesc());
            }
            if (techicianReservation.getReservationProject()!=null){//预约项目

                //恢复预约时的项目
                String[] projects = techicianReservation.getReservationProject().split(",");

                for(int i =0;i<projects.length;i++){
                    for (int j=0;j<checkBoxs.length;j++){

                        if (projects[i].equals(checkBoxs[j].getText().toString())){
                            checkBoxs[j].setChecked(true);
                        }
                    }
                }
            }
        }
        title.setText("技师预约");
        left_image.setVisibility(View.VISIBLE);
    }

    // 预约时间
    @OnClick(R.id.appoint_time)
    public void appointTime(View v){

        // The popup returns the chosen time through an appoint_time event handled in
        // onEventMainThread, not through a return value.
        SelectDatePopupWindow popupWindow = new SelectDatePopupWindow(this);
        popupWindow.showAtLocation(layout_expert_appoint,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 点击回退事件
     * @param v
     */
    @OnClick(R.id.left_image)
    public void back(View v){
        finish();
    }
    /**
     * 预约技师
     */
    @OnClick(R.id.consult_sure)
    public void appoint(View v){
        // Collects checked labels, each followed by a comma; the trailing comma is dropped once
        // the list is known to be non-empty, so checked X then Y gives "X,Y,", then "X,Y".
        StringBuffer project = new StringBuffer("");

        for(int i=0;i<checkBoxs.length;i++){
            if (checkBoxs[i].isChecked()){
                project.append(checkBoxs[i].getText());
                project.append(",");
            }
        }

        if (StringUtils.isEmpty(project.toString())){
            Toast.makeText(this,"请选择预约项目",Toast.LENGTH_SHORT).show();
            return;
        }else{
            project.deleteCharAt(project.length()-1);
        }

        // compare shows its own toast for a missing or past time, so a false result simply ends
        // the submit here.
        if (compare(dateForSubmit)){

            if (StringUtils.isEmpty(consult_question.getText().toString())){
                Toast.makeText(this,"请简要描述你的问题",Toast.LENGTH_SHORT).show();
                return;
            }

            if (StringUtils.isEmpty(customName.getText().toString())){
                Toast.makeText(this,"请输入你的姓名",Toast.LENGTH_SHORT).show();
                return;
            }

            if(!StringUtils.phoneValidate(connect_tel.getText().toString())){
                Toast.makeText(this,"请输入合法的手机号码",Toast.LENGTH_SHORT).show();
                return;
            }

            // The technician id comes from tUser for a new booking and from the reservation
            // otherwise, where it is unboxed with intValue.
            addExpertAppoint(dateForSubmit,consult_question.getText().toString(),project.toString(),customName.getText().toString(),connect_tel.getText().toString(),reservationId,tUser!=null?tUser.getTechnicianId():techicianReservation.getTechnicianId().intValue());
        }

    }

    /**
     * 服务器预约技师
     * @param dateTime 服务器要求的时间格式：yyyyMMddHHmm 例如：201507110915
     * @param problemDesc
     * @param reservationProject
     * @param customerName
     * @param mobile
     */
    public void addExpertAppoint(String dateTime,String problemDesc,String reservationProject,String customerName,String mobile,int reservationId,int technicianId){

        // The loading dialog is shown before posting; onSuccess below never hides it itself.
        showLoadingDialog(true);
        RequestParams params = new RequestParams();

        // Session uuid and user id are read with empty-string defaults, so empty values are sent
        // when nothing is stored.
        params.put("uuid", (String) spUtils.get("uuid",""));
        params.put("customerId", (String)spUtils.get("user_id",""));  //用户id
        params.put("technicianId", technicianId);// 技师Id
        params.put("dateTime", dateTime); //预约时间
        params.put("problemDesc", problemDesc); //问题描述
        params.put("customerName", customerName);//预约姓名
        params.put("mobile", mobile);//预约电话
        params.put("reservationProject", reservationProject);//当前预约项目

        if (reservationId!=-1){
            params.put("reservationId",reservationId);//技师预约编号
        }

        AsyncHttpClientHelper.post("https://203.0.113.10/techReservation/addTechReservation", params, new ResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                // Only a first status entry of "1" counts as success; any other status leaves the
                // screen open with no message from this code.
                if ("1".equals(JsonParse.getStatus(response).get(0))) {
                    Log.i("appdebug","预约技师－－－>"+response);
                    // Edit mode is detected by techicianReservation being non-null; only then does
                    // the launching screen receive RESULT_APPOINT.
                    if (techicianReservation!=null){
                        Toast.makeText(ExpertAppointActivity.this, "修改预约成功，请等待技师回应", Toast.LENGTH_SHORT).show();
                        setResult(AppointExpertRecordAcitivuty.RESULT_APPOINT, new Intent());
                    }else{
                        Toast.makeText(ExpertAppointActivity.this, "预约技师成功，请等待技师回应", Toast.LENGTH_SHORT).show();
                    }
                    finish();

                }
            }
        });
    }

    @Override
    public void onEventMainThread(PostedEvent event) {
        super.onEventMainThread(event);

        // The from check keeps popups owned by other instances from changing this form; text and
        // dateForSubmit are updated together so they never diverge.
        if (event.getEvent("appoint_time") && event.get("from") == this) {
            Date date = (Date) event.get("time");
            String dateStr = dateFormat.format(date);
            dateForSubmit = dateFormatForSubmit.format(date);
            appoint_time.setText(dateStr);
        }
    }

    /**
     * Parses DATE1 with the submit pattern and returns true only when it is strictly later than
     * now. A past time shows a warning; an exactly equal time returns false with no toast; a null
     * or unparsable value is caught and asks for a time.
     */
    public boolean compare(String DATE1) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        boolean flag = false;
        try {
            Date dt1 = dateFormat.parse(DATE1);
            Date date = new Date();
            if (dt1.getTime() > date.getTime()) {
                flag = true;
            } else if (dt1.getTime() < new Date().getTime()) {
                flag = false;
                Toast.makeText(context, "预约时间必须大于当前时间！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(context, "请选择预约时间", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    @Override
    public void onClick(View view) {
        // Makes the boxes a single choice: the clicked box is set checked and every other box is
        // cleared, so tapping a checked box leaves it checked.
        for(int i=0;i<checkBoxs.length;i++){

            if (view.getId() == checkBoxs[i].getId()){
                checkBoxs[i].setChecked(true);
            }else{
                checkBoxs[i].setChecked(false);
            }
        }
    }
}

/*
 * Edits the signed-in user's nickname, birthday, city and signature, and saves them to the server
 * and the shared model. onResume fills the fields from the shared UserInfo and wires the buttons.
 * Save builds a ModifyUserRequestPackage and sends it with a progress view up.
 * onHttpRespondContent hides that view and, on success, copies the sent values into the shared
 * UserInfo and redisplays them. Tapping the birthday view opens a date picker whose choice is
 * written back as text.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.GeneralResponse;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.ModifyUserRequestPackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.model.UserInfo;

public class MyspaceInformationEdit extends Activity  implements OnHttpPostListener {
	/**
	 * These four fields carry the values sent by the last Save to the reply handler, which copies
	 * them into the shared UserInfo; a second Save before the reply overwrites them.
	 */
	String m_nick_name;
	String m_address;
	String m_birthday;
	String m_sign_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspace_edit_information);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The shared model is re-read on every resume, so values saved earlier show when the
		// screen comes back.
		UserInfo userInfo = Home.getInstance().getHomeModel().getUserInfo();
		CommonUI.setEditTextString(this, R.id.etNickname, userInfo.m_nick_name);
		CommonUI.setTextViewString(this, R.id.etBirthday, userInfo.m_birth_date);
		CommonUI.setEditTextString(this, R.id.etAddress, userInfo.m_local_city);
		
		CommonUI.setEditTextString(this, R.id.etLabel, userInfo.m_sign_text);
		
		loadButtonOnClick();
	}
	
	protected void loadButtonOnClick() {
		CommonUI.setupViewOnClick(this, R.id.btnCancel, m_lOnButtonClickListener);
		CommonUI.setupViewOnClick(this, R.id.btnSave, m_lOnButtonClickListener);
		// The birthday view takes clicks so it can open the date picker instead of being typed
		// into.
		CommonUI.setupViewOnClick(this, R.id.etBirthday, m_lOnButtonClickListener);
	}
	
	
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCancel: //取消修改信息
				onBackPressed();
				break;
			case R.id.btnSave: //保存修改的信息
			    //nick_name   local_city   sign_text   birth_date
				m_nick_name = CommonUI.getEditTextString(MyspaceInformationEdit.this, R.id.etNickname);
				m_address = CommonUI.getEditTextString(MyspaceInformationEdit.this, R.id.etAddress);
				TextView tv = (TextView) findViewById(R.id.etBirthday);				
				m_sign_text = CommonUI.getEditTextString(MyspaceInformationEdit.this, R.id.etLabel);
				// Birthday is read from a plain TextView because its text is set by the picker or
				// by code, not by typing.
				m_birthday = tv.getText().toString();
				UserInfo usrInfo = Home.getInstance().getHomeModel().getUserInfo();
				// With no user in the model, Save sends nothing and shows no progress view.
				if (usrInfo != null) {
					// A field still showing its placeholder keeps the stored value.
					m_birthday = CommonTools.unlessPlaceholder(m_birthday, "未知", usrInfo.m_birth_date);
					m_address = CommonTools.unlessPlaceholder(m_address, "未知", usrInfo.m_local_city);
					m_sign_text = CommonTools.unlessPlaceholder(m_sign_text, "未签名", usrInfo.m_sign_text);
					// User name, sex and logo are copied unchanged from the stored user, so only
					// nickname, birthday, city and signature change.
					ModifyUserRequestPackage req = new ModifyUserRequestPackage();
					req.m_user_id = usrInfo.m_user_id;					
					req.m_new_user_name = usrInfo.m_user_name;
					req.m_new_sex = usrInfo.m_sex;
					req.m_new_nick_name = m_nick_name;
					req.m_new_birth_date = m_birthday;
					req.m_new_local_city = m_address;
					req.m_new_logo = usrInfo.m_logo;		
					req.m_sign_text = m_sign_text;
					// The progress view is hidden again in onHttpRespondContent or onException.
					CommonUI.showProgressView(MyspaceInformationEdit.this);
					Home.getInstance().getHomeInterface().modifyUserInfo(req, MyspaceInformationEdit.this);
				}
				break;
			case R.id.etBirthday:
				// The picker opens at today's date, not at the stored birthday; Calendar.MONTH is
				// zero-based, as DatePickerDialog expects.
				final Calendar calendar = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(MyspaceInformationEdit.this, dateListener, 
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			}
		}
	};


	protected DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added: picking year 2001, month 0, day 5 gives
			// "2001-01-05".
			String strDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
			CommonUI.setTextViewString(MyspaceInformationEdit.this, R.id.etBirthday, strDate);
		}
	};

	@Override
	public void onBackPressed() {
		// Back and Cancel both return to MyspaceHomeInfoActivity through the home view, dropping
		// unsaved edits.
		Home.getInstance().getHomeView().showWindow(this, MyspaceHomeInfoActivity.class);
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
	}
	
	//http请求结束回调
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		CommonUI.hideProgressView();
		if (KalaOKProtocol.CMD_MODIFY_USER_INFO == what) {
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			// The success hint appears only when the reply parses and rsp.result is 0. The shared
			// model is updated only when rsp.result is 0.
			if (error != 0 || 0 != rsp.result) {
				CommonUI.showMessage(this, "修改资料失败!");
			} else {
				CommonUI.showHintShort(this, "修改资料成功!");
				if (0 == rsp.result) {
					UserInfo usrInfo = Home.getInstance().getHomeModel().getUserInfo();
					if (usrInfo != null) {
						usrInfo.m_nick_name = m_nick_name;
						usrInfo.m_local_city = m_address;
						usrInfo.m_birth_date = m_birthday;
						usrInfo.m_sign_text = m_sign_text;
						refreshUserInfo(usrInfo);
					}
				}
			}
		}
	}
	
	@Override
	public void onException(int what, Exception e) {
		// A failed request only hides the progress view; no message is shown and the model is
		// unchanged.
		CommonUI.hideProgressView();
	}
	
	
	//刷新人员信息
	protected void refreshUserInfo(UserInfo usrInfo) {
		if (null != usrInfo) {
	    	CommonUI.setEditTextString(this, R.id.etNickname, usrInfo.m_nick_name);
	    	
	    	// A missing value or the text "null" in any case shows the placeholder, which Save
	    	// later maps back to the stored value.
	    	if (usrInfo.m_birth_date == null || "null".equalsIgnoreCase(usrInfo.m_birth_date))
	    		CommonUI.setTextViewString(this, R.id.etBirthday, "未知");
	    	else
	    		CommonUI.setTextViewString(this, R.id.etBirthday, usrInfo.m_birth_date);
	    	
	    	if (usrInfo.m_local_city == null || "null".equalsIgnoreCase(usrInfo.m_local_city))
	    		CommonUI.setEditTextString(this, R.id.etAddress, "未知");
	    	else
	    		CommonUI.setEditTextString(this, R.id.etAddress, usrInfo.m_local_city);
	    	
	    	if (usrInfo.m_sign_text == null || "null".equalsIgnoreCase(usrInfo.m_sign_text))
	    		CommonUI.setEditTextString(this, R.id.etLabel, "未签名");
	    	else
	    		CommonUI.setEditTextString(this, R.id.etLabel, usrInfo.m_sign_text); 
		}
	}
}

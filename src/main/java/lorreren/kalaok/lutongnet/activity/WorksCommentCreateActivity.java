/*
 * Form for writing a new comment on a work. Each onResume rereads the work id and the caller class
 * from the params stored for this class, then binds the back and submit buttons. Submit sends the
 * text with the user id and work id through commentWorks. The answer comes to
 * onHttpRespondContent, and on success the page goes back to its caller the same way the back
 * button does.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.CommentResponsePackage;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;

public class WorksCommentCreateActivity extends Activity implements
		OnHttpPostListener {
	/** 作品ID */
	public static final String COMMENT_WORK_ID = "comment_work_id";
	/** 作品ID */
	String work_id = null;
	String class_name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 当前页加载布局 */
		setContentView(R.layout.works_comment_create);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading here rather than once in onCreate picks up the params stored for this class
		// before each resume.
		Bundle bundle = Home.getInstance().getHomeModel()
				.readGrobalParam(this, this.getClass().getName());
		if (bundle != null) {
			work_id = bundle.getString(COMMENT_WORK_ID);
			class_name = bundle.getString("class_name");
		}

		int[] display = CommonTools.getScreenDisplay(this);
		int contentWidth = display[1];
		int containHeight = display[0];

		loadAllButtonClick();
	}

	@Override
	public void onBackPressed() {
		// With no caller, back goes to WorksCommentActivity. Otherwise the caller is reopened with
		// its stored params, and a class that can't be loaded falls back to PersonDomainActivity
		// through showWindowOnLogin.
		if (class_name == null) {
			Home.getInstance().getHomeView()
					.showWindow(this, WorksCommentActivity.class);
		} else {
			try {
				Home.getInstance()
						.getHomeView()
						.showWindow(
								this,
								Class.forName(class_name),
								Home.getInstance().getHomeModel()
										.readGrobalParam(this, class_name));
			} catch (ClassNotFoundException e) {
				Home.getInstance().getHomeView()
						.showWindowOnLogin(this, PersonDomainActivity.class);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 当前页面的所有按钮 */
	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.btnWorksCommentCreateBack,
				m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnWorksCommentCreateSubmit,
				m_lOnButtonCliclListener);
	}

	/** 按钮的监听事件 */
	protected View.OnClickListener m_lOnButtonCliclListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btnWorksCommentCreateBack:
				onBackPressed();
				break;
			case R.id.btnWorksCommentCreateSubmit:
				createComment(work_id);
				break;
			default:
				break;
			}
		}
	};

	/** 提交评论新建作品评论 */
	protected void createComment(String param_work_id) {
		// With no work id, submit does nothing and shows no hint.
		if (param_work_id != null) {
			String comment_text = CommonUI.getEditTextString(
					WorksCommentCreateActivity.this,
					R.id.etWorksCommentCreateContent);
			// A null or empty result gets a toast and sends no request.
			if (comment_text == null || "".equals(comment_text)) {
				Toast.makeText(WorksCommentCreateActivity.this, "请输入评论信息！",
						Toast.LENGTH_SHORT).show();
			} else {
				Home.getInstance()
						.getHomeInterface()
						.commentWorks(
								Home.getInstance().getHomeModel().getUserId(),
								param_work_id, comment_text, this);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// A parse failure shows the raw response text. A result code other than 0 shows a failure
		// hint. Only result 0 shows success and navigates back.
		if (what == KalaOKProtocol.CMD_COMMENT_WORKS) {
			CommentResponsePackage commentRsp = new CommentResponsePackage();
			int error = JSONParser.parse(content, commentRsp);
			if (error != 0) {
				CommonUI.showHintShort(WorksCommentCreateActivity.this, "失败 :"
						+ content);
			} else {
				if (commentRsp.result != 0) {
					CommonUI.showHintShort(WorksCommentCreateActivity.this,
							"提交信息失败!");
				} else {
					CommonUI.showHintShort(WorksCommentCreateActivity.this, "评论成功!");
					returnCommentPage();
				}
			}

		}
	}

	/** 评论成功后返回评论页面 */
	protected void returnCommentPage() {
		this.onBackPressed();
	}

	@Override
	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		// Shows the exception's message as a short hint. The form stays open with its text.
		CommonUI.showHintShort(WorksCommentCreateActivity.this, e.getMessage());
	}
}

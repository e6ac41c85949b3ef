/*
 * Each onCreate reads the comment id and the caller class. A null or empty id triggers back
 * navigation at once, though the layout and buttons are still set up after it. Submit sends the
 * non-empty reply text with the user id through replyComment. The answer comes to
 * onHttpRespondContent, and on success the page goes back to its caller through onBackPressed.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.ReplyCommentResponsePackage;

/**
 * Form for replying to a comment. The comment id and caller class come from the parameters its opener stored.
 */
public class WorksCommentCreateRevertActivity extends Activity implements
		OnHttpPostListener {
	/** 评论ID */
	public static final String COMMENT_REVERT_ID = "comment_revert_id";
	/** 评论ID */
	String comment_id = null;
	String class_name = null;
	/**
	 * Holds the parsed reply response. It is replaced by each new reply.
	 */
	ReplyCommentResponsePackage replayCommentRsp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read as the opener stored them, which also reaches this page after a login.
		Bundle bundle = Home.getInstance().getHomeModel()
				.readGrobalParam(this, this.getClass().getName());
		// The opener must store the id under COMMENT_REVERT_ID and its own class under
		// "class_name".
		comment_id = bundle.getString(COMMENT_REVERT_ID);
		class_name = bundle.getString("class_name");
		if (comment_id == null || "".equals(comment_id)) {
			onBackPressed();
		}
		/** 当前页加载布局 */
		setContentView(R.layout.works_comment_create_revert);
		/** 加载按钮点击事件 */
		loadAllButtonClick();
	}

	@Override
	public void onBackPressed() {
		// With no caller, back goes to WorksCommentSecondayActivity. Otherwise the caller is
		// reopened with the params stored for it, and a class that can't be loaded falls back to
		// PersonDomainActivity through showWindowOnLogin.
		if (class_name == null) {
			Home.getInstance().getHomeView()
					.showWindow(this, WorksCommentSecondayActivity.class);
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
	

	/** 当前页面的所有按钮 */
	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.btnWorksCommentCreateRevertBack,
				m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnWorksCommentCreateRevertSubmit,
				m_lOnButtonCliclListener);
	}

	/** 按钮的监听事件 */
	protected View.OnClickListener m_lOnButtonCliclListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnWorksCommentCreateRevertBack:
				onBackPressed();
				break;
			case R.id.btnWorksCommentCreateRevertSubmit:
				revertCommentData();
				break;

			default:
				break;
			}
		}
	};

	/** 提交评论回复 */
	protected void revertCommentData() {
		// With no comment id, submit does nothing and shows no hint.
		if (comment_id != null) {
			String revertCommentContent = CommonUI.getEditTextString(
					WorksCommentCreateRevertActivity.this,
					R.id.etWorksCommentCreateRevert);
			// A null or empty result gets a toast and sends no request.
			if (revertCommentContent == null || "".equals(revertCommentContent)) {
				Toast.makeText(WorksCommentCreateRevertActivity.this,
						"请输入回复内容!", Toast.LENGTH_SHORT).show();
			} else {
				Home.getInstance()
						.getHomeInterface()
						.replyComment(
								Home.getInstance().getHomeModel().getUserId(),
								comment_id, revertCommentContent, this);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// A parse failure shows the raw response text. A result code other than 0 shows a failure
		// hint. Only result 0 shows success and returns to the caller.
		if (what == KalaOKProtocol.CMD_COMMENT_REPLY) {
			replayCommentRsp = new ReplyCommentResponsePackage();
			int error = JSONParser.parse(content, replayCommentRsp);
			if (error != 0) {
				CommonUI.showHintShort(WorksCommentCreateRevertActivity.this,
						"失败：" + content);
			} else {
				if (replayCommentRsp.result != 0) {
					CommonUI.showHintShort(WorksCommentCreateRevertActivity.this,
							"网络加载失败!");
				} else {
					CommonUI.showHintShort(WorksCommentCreateRevertActivity.this,
							"回复成功!");
					returnCommentReplayPage();
				}
			}
		}

	}
	/**
	 * 返回评论回复页面
	 */
	protected void returnCommentReplayPage() {
		this.onBackPressed();
	}

	@Override
	public void onException(int what, Exception e) {
		// Shows only the exception's message. The page stays open, so the user can submit again.
		CommonUI.showHintShort(WorksCommentCreateRevertActivity.this,
				e.getMessage());
		
	}
}

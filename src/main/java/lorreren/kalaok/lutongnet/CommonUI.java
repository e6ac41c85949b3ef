package lorreren.kalaok.lutongnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shortcuts for the views of a screen. Each finds the view by id on the Activity or root View it is
 * given and does nothing when that id is not in the tree.
 */
public class CommonUI {
	/**
	 * The busy indicator shown last by showProgressView, so hideProgressView needs no arguments:
	 * the screen's own bar, or a dialog where the screen has none.
	 */
	private static View m_progressView = null;
	private static Dialog m_progressDialog = null;
	private static final View.OnAttachStateChangeListener m_releaseOnDetach = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View view) {
		}

		@Override
		public void onViewDetachedFromWindow(View view) {
			if (view == m_progressView) {
				m_progressView = null;
			}
			if (m_progressDialog != null && view == m_progressDialog.getWindow().getDecorView()) {
				m_progressDialog = null;
			}
		}
	};

	public static void setTextViewString(Activity activity, int id, String text) {
		setTextViewString(activity.findViewById(id), text);
	}

	public static void setTextViewString(View root, int id, String text) {
		setTextViewString(root.findViewById(id), text);
	}

	private static void setTextViewString(View v, String text) {
		if (v instanceof TextView) {
			((TextView) v).setText(text);
		}
	}

	public static void setEditTextString(Activity activity, int id, String text) {
		setTextViewString(activity.findViewById(id), text);
	}

	/**
	 * Returns the text as typed, not trimmed; null when the view is absent.
	 */
	public static String getEditTextString(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		return null;
	}

	public static void setViewOnClick(Activity activity, int id, View.OnClickListener l) {
		setViewOnClick(activity.findViewById(id), l);
	}

	public static void setViewOnClick(View root, int id, View.OnClickListener l) {
		setViewOnClick(root.findViewById(id), l);
	}

	private static void setViewOnClick(View v, View.OnClickListener l) {
		if (v != null) {
			v.setOnClickListener(l);
		}
	}

	public static void setupViewOnClick(Activity activity, int id, View.OnClickListener l) {
		setViewOnClick(activity.findViewById(id), l);
	}

	public static void setupViewOnClick(View root, int id, View.OnClickListener l) {
		setViewOnClick(root.findViewById(id), l);
	}

	/**
	 * res is a drawable id; 0 clears the background (setBackgroundResource takes 0 as none).
	 */
	public static void setViewBackground(Activity activity, int id, int res) {
		setViewBackground(activity.findViewById(id), res);
	}

	public static void setViewBackground(View root, int id, int res) {
		setViewBackground(root.findViewById(id), res);
	}

	/**
	 * Sets resTrue when flag is true, resFalse otherwise.
	 */
	public static void setViewBackground(Activity activity, int id, int resTrue, int resFalse, boolean flag) {
		setViewBackground(activity.findViewById(id), flag ? resTrue : resFalse);
	}

	private static void setViewBackground(View v, int res) {
		if (v != null) {
			v.setBackgroundResource(res);
		}
	}

	public static void setImageViewSource(Activity activity, int id, int res) {
		setImageViewSource(activity.findViewById(id), res);
	}

	public static void setImageViewSource(View root, int id, int res) {
		setImageViewSource(root.findViewById(id), res);
	}

	private static void setImageViewSource(View v, int res) {
		if (v instanceof ImageView) {
			((ImageView) v).setImageResource(res);
		}
	}

	public static void setImageViewSource(Activity activity, int id, Bitmap bitmap) {
		View v = activity.findViewById(id);
		if (v instanceof ImageView) {
			((ImageView) v).setImageBitmap(bitmap);
		}
	}

	/**
	 * true shows the view, false removes it from the layout (GONE).
	 */
	public static void setViewVisable(Activity activity, int id, boolean visable) {
		setViewVisable(activity.findViewById(id), visable);
	}

	public static void setViewVisable(View root, int id, boolean visable) {
		setViewVisable(root.findViewById(id), visable);
	}

	private static void setViewVisable(View v, boolean visable) {
		if (v != null) {
			v.setVisibility(visable ? View.VISIBLE : View.GONE);
		}
	}

	public static void setViewTag(View root, int id, Object tag) {
		View v = root.findViewById(id);
		if (v != null) {
			v.setTag(tag);
		}
	}

	public static void setViewFocus(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v != null) {
			v.requestFocus();
		}
	}

	/**
	 * A view that is not editable keeps its look but takes no focus or typing.
	 */
	public static void setEditable(Activity activity, int id, boolean editable) {
		View v = activity.findViewById(id);
		if (v != null) {
			v.setFocusable(editable);
			v.setFocusableInTouchMode(editable);
		}
	}

	public static void setEditTextChangeListener(Activity activity, int id, TextWatcher watcher) {
		View v = activity.findViewById(id);
		if (v instanceof TextView) {
			((TextView) v).addTextChangedListener(watcher);
		}
	}

	public static void setAdapterViewAdapter(Activity activity, int id, ListAdapter adapter) {
		View v = activity.findViewById(id);
		if (v instanceof AbsListView) {
			((AbsListView) v).setAdapter(adapter);
		}
	}

	public static void setAdapterViewItemClickListener(Activity activity, int id, AdapterView.OnItemClickListener l) {
		View v = activity.findViewById(id);
		if (v instanceof AdapterView) {
			((AdapterView<?>) v).setOnItemClickListener(l);
		}
	}

	public static void setAbsListViewOnScrollListener(Activity activity, int id, AbsListView.OnScrollListener l) {
		View v = activity.findViewById(id);
		if (v instanceof AbsListView) {
			((AbsListView) v).setOnScrollListener(l);
		}
	}

	public static void showHintShort(Context context, String hint) {
		Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
	}

	public static void showHintLong(Context context, String hint) {
		Toast.makeText(context, hint, Toast.LENGTH_LONG).show();
	}

	/**
	 * A dialog with the message and one 确定 button that closes it.
	 */
	public static void showMessage(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * A dialog with 确定 (ok) and 取消 (cancel); a null listener just closes it.
	 */
	public static void showMessage(Context context, String title, String message,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", ok)
				.setNegativeButton("取消", cancel)
				.show();
	}

	/**
	 * Shows the screen's @id/common_progress_bar, or a busy dialog when its layout has none.
	 */
	public static void showProgressView(Activity activity) {
		hideProgressView();
		View v = activity.findViewById(R.id.common_progress_bar);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
			m_progressView = v;
			v.removeOnAttachStateChangeListener(m_releaseOnDetach);
			v.addOnAttachStateChangeListener(m_releaseOnDetach);
		} else {
			m_progressDialog = new Dialog(activity, R.style.ProgressDialog_Theme);
			m_progressDialog.setContentView(new ProgressBar(activity));
			m_progressDialog.show();
			m_progressDialog.getWindow().getDecorView().addOnAttachStateChangeListener(m_releaseOnDetach);
		}
	}

	/**
	 * Hides the indicator shown last by showProgressView.
	 */
	public static void hideProgressView() {
		if (m_progressView != null) {
			m_progressView.setVisibility(View.GONE);
			m_progressView = null;
		}
		if (m_progressDialog != null) {
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}

	/**
	 * Decodes a picture from assets/; null when it is absent or not a picture.
	 */
	public static Bitmap loadAssertBitmap(Context context, String path) {
		if (path == null) {
			return null;
		}
		try {
			InputStream is = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}

package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.widget.ArrayAdapter;

import lorreren.kalaok.lutongnet.model.HotWorksInfo;

/**
 * Hot works of the home screen; HomeActivity reads them back with getItem.
 */
public class HomeShowAdapter extends ArrayAdapter<HotWorksInfo> {

	public HomeShowAdapter(Context context) {
		super(context, 0);
	}
}

/*
 * Shows hot works from a QueryHotWorksListResponsePackage as square tiles. Each tile's background
 * is the author logo fetched through AsyncLoadImage, with a sex badge, the song name and the
 * author nickname on top. The package is read on every count, item and view call, so replacing it
 * through setM_kalaShowInfos changes what the adapter reports from then on.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.QueryHotWorksListResponsePackage;
import lorreren.kalaok.lutongnet.model.HotWorksInfo;

public class KaLaShowHotAdapter extends BaseAdapter{
	
	Context m_context;
	LayoutInflater m_infInflater;
	int m_layoutRes;
	AsyncLoadImage m_load;
	AsyncLoadImage.CallBack m_callback ;
	QueryHotWorksListResponsePackage hotRsp;
	int with ;
	int height ;
	public KaLaShowHotAdapter (Context mContext, int mLayoutRes ,QueryHotWorksListResponsePackage hotRsp ,AsyncLoadImage.CallBack callBack ) {
		
		m_context = mContext;
		m_infInflater = LayoutInflater.from(mContext);
		m_layoutRes = mLayoutRes;
		this.m_callback = callBack ;
		setM_kalaShowInfos(hotRsp);
		// The tile side is the second value from CommonTools.getScreenDisplay, minus 4, divided by
		// 3 with integer truncation; 1080 gives 1076 / 3 = 358. The loader is built with the same
		// square size.
		int  w = CommonTools.getScreenDisplay(mContext)[1];
		with = (w - 4) / 3 ;
		height = with ;
		m_load = new AsyncLoadImage(mContext, with,height);
	}

	public void setM_kalaShowInfos(QueryHotWorksListResponsePackage hotRsp) {
		// A null package is replaced by a new empty one, so the package reference that getCount
		// and getItem read is never null.
		if (hotRsp == null) {
			this.hotRsp = new QueryHotWorksListResponsePackage();
		}
		else
		{
			this.hotRsp = hotRsp ;
		}
	}
	
	

	@Override
	public int getCount() {
		return hotRsp.m_hot_works_list.size();
	}

	@Override
	public Object getItem(int position) {
		return hotRsp.m_hot_works_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convertV = null;
		// A null entry produces a null view. Otherwise a recycled view is reused, or the layout
		// given at construction is inflated.
		if(hotRsp.m_hot_works_list.get(position) != null)
		{
			if(convertView == null)
			{
				convertView = m_infInflater.inflate(m_layoutRes, null);
			}
			HotWorksInfo  nowKaLaShowInfo = hotRsp.m_hot_works_list.get(position);
			ImageView sexFlags = (ImageView) (convertView.findViewById(R.id.ivSex));
			// Only "m" and "f" set a badge; any other value leaves the badge view's background as
			// it was.
			if("m".equals(nowKaLaShowInfo.m_author_sex)){
				sexFlags.setBackgroundResource(R.drawable.nanshengbiaoj);
			}
			else if("f".equals(nowKaLaShowInfo.m_author_sex))
			{
				sexFlags.setBackgroundResource(R.drawable.nvshengbiaoji);
			}
			convertView.setTag(nowKaLaShowInfo);
			// The whole HotWorksInfo is passed to the loader along with the callback. A null
			// result leaves the tile background unchanged.
			Bitmap nowBitmap = m_load.load(nowKaLaShowInfo.m_author_logo, nowKaLaShowInfo, m_callback);
			RelativeLayout.LayoutParams convertViewParams = new RelativeLayout.LayoutParams(with, height);
			convertView.setLayoutParams(convertViewParams);
			if(nowBitmap != null)
			{
				convertView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
			}
			CommonUI.setTextViewString(convertView, R.id.tvWorksName, nowKaLaShowInfo.m_song_name);
			CommonUI.setTextViewString(convertView, R.id.tvAuthorName, nowKaLaShowInfo.m_author_nick_name);
			convertV = convertView;
		}
		return convertV;
	}
}

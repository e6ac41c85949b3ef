/*
 * Shows hot authors from a QueryHotAuthorListResponsePackage as square tiles. Each tile's
 * background is the author logo loaded through AsyncLoadImage, with a sex badge, nickname, grade
 * name and K money value on top. The package is read on each count, item and view call, and
 * setM_kalaShowInfos swaps it, so the adapter reflects whatever package was set last.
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
import lorreren.kalaok.lutongnet.comm.QueryHotAuthorListResponsePackage;
import lorreren.kalaok.lutongnet.model.HotAuthorInfo;

public class KaLaShowPersonAdapter extends BaseAdapter {
	
	Context m_context;
	LayoutInflater m_infInflater;
	int m_layoutRes;
	AsyncLoadImage m_load;
	AsyncLoadImage.CallBack m_callback ;
	QueryHotAuthorListResponsePackage personRsp;
	int with ;
	int height ;
	public KaLaShowPersonAdapter (Context mContext, int mLayoutRes ,QueryHotAuthorListResponsePackage personRsp ,AsyncLoadImage.CallBack callBack ) {
		
		m_context = mContext;
		m_infInflater = LayoutInflater.from(mContext);
		m_layoutRes = mLayoutRes;
		this.m_callback = callBack ;
		setM_kalaShowInfos(personRsp);
		// The side is the second value from CommonTools.getScreenDisplay, minus 4, divided by 3
		// and truncated; 720 gives 716 / 3 = 238. Height equals width, and the loader uses the
		// same size.
		int  w = CommonTools.getScreenDisplay(mContext)[1];
		with = (w - 4) / 3 ;
		height = with ;
		m_load = new AsyncLoadImage(mContext, with,height);
	}

	public void setM_kalaShowInfos(QueryHotAuthorListResponsePackage personRsp) {
		// A null package becomes a new empty one, so the package reference read by getCount and
		// getItem is never null.
		if (personRsp == null) {
			this.personRsp = new QueryHotAuthorListResponsePackage();
		}
		else
		{
			this.personRsp = personRsp ;
		}
	}
	
	

	@Override
	public int getCount() {
		return personRsp.m_hot_author_list.size();
	}

	@Override
	public Object getItem(int position) {
		return personRsp.m_hot_author_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convertV = null;
		// A null author entry yields a null view; otherwise a recycled view is reused or the
		// constructor's layout is inflated.
		if(personRsp.m_hot_author_list.get(position) != null)
		{
			if(convertView == null)
			{
				convertView = m_infInflater.inflate(m_layoutRes, null);
			}
			HotAuthorInfo  nowKaLaShowInfo = personRsp.m_hot_author_list.get(position);
			ImageView sexFlags = (ImageView) (convertView.findViewById(R.id.ivSex));
			// Only "m" and "f" change the badge; any other value keeps the recycled view's badge
			// background.
			if("m".equals(nowKaLaShowInfo.m_author_sex)){
				sexFlags.setBackgroundResource(R.drawable.nanshengbiaoj);
			}
			else if("f".equals(nowKaLaShowInfo.m_author_sex))
			{
				sexFlags.setBackgroundResource(R.drawable.nvshengbiaoji);
			}
			convertView.setTag(nowKaLaShowInfo);
			// The HotAuthorInfo itself is passed to the loader with the callback. When it returns
			// null, the tile's background stays as it was.
			Bitmap nowBitmap = m_load.load(nowKaLaShowInfo.m_author_logo, nowKaLaShowInfo, m_callback);
			// Each tile gets new RelativeLayout params of side by side, which replace whatever
			// size the layout file declared.
			RelativeLayout.LayoutParams convertViewParams = new RelativeLayout.LayoutParams(with, height);
			convertView.setLayoutParams(convertViewParams);
			if(nowBitmap != null)
			{
				convertView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
			}
			CommonUI.setTextViewString(convertView, R.id.tvAuthorName, nowKaLaShowInfo.m_author_nick_name);
			CommonUI.setTextViewString(convertView, R.id.tvGradeName, nowKaLaShowInfo.m_grade_name);
			// The money value is appended to the literal prefix by string concatenation.
			CommonUI.setTextViewString(convertView, R.id.tvKMoneyValue,"K币"+ nowKaLaShowInfo.m_k_money);
			convertV = convertView;
		}
		return convertV;
	}

}

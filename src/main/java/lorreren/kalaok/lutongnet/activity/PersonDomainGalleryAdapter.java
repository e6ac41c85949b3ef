/*
 * Backs a gallery of picture paths with one extra trailing cell, so the count is always the list
 * size plus one. getView loads each path through CommonUI.loadAssertBitmap and shows the
 * first-image marker only at position 0. The trailing cell shows a fixed drawable, and each view
 * keeps its bitmap as its tag.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;

public class PersonDomainGalleryAdapter extends BaseAdapter{
	// myPicImages,排版布局
	ArrayList<String> myPicImages;
	int layoutRes;
	LayoutInflater mInflater;
	Context mContext;

	public PersonDomainGalleryAdapter(Context context,int layoutItemRes, ArrayList<String> myPicImages) {
		mContext = context;
		layoutRes = layoutItemRes;
		mInflater = LayoutInflater.from(context);
		this.setMyPicImages(myPicImages);
	}

	public void setMyPicImages(ArrayList<String> myPicImages){
		// A null list becomes an empty one, so getCount never fails and only the trailing cell is
		// shown. The adapter is not notified of the change here.
		if ( myPicImages == null )
			this.myPicImages = new ArrayList<String>();
		else
			this.myPicImages = myPicImages;
	}
	@Override
	public int getCount() {
		return myPicImages.size()+1;
	}
	

	@Override
	public Object getItem(int position) {
		// The trailing cell has no path and returns null.
		if (position >= myPicImages.size())
			return null;
		return myPicImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null){
			convertView = mInflater.inflate(layoutRes, null);
		}
		ImageView myPicimage = (ImageView) convertView.findViewById(R.id.ivPersonDomainItemImage);
	    ImageView myFirstPicimage = (ImageView) convertView.findViewById(R.id.ivPersonDomainItemFirstIamge);
		Bitmap nowImageBitmap;
		// With an empty list, position 0 fails this test and is drawn as the trailing cell. Every
		// branch sets the marker's visibility, because recycled views keep their old state.
		if (position==0 && position<myPicImages.size()){
			nowImageBitmap = CommonUI.loadAssertBitmap(mContext, myPicImages.get(position));
			myFirstPicimage.setVisibility(ImageView.VISIBLE);
		}
		else if(position>=myPicImages.size()){
			nowImageBitmap = BitmapFactory.decodeResource
					(mContext.getResources(), R.drawable.kjtjzpan);
			myFirstPicimage.setVisibility(ImageView.GONE);
		}else{
			nowImageBitmap = CommonUI.loadAssertBitmap(mContext, myPicImages.get(position));
			myFirstPicimage.setVisibility(ImageView.GONE);
		}
		myPicimage.setImageBitmap(nowImageBitmap);
		convertView.setTag(nowImageBitmap);
		return convertView;
	}
}

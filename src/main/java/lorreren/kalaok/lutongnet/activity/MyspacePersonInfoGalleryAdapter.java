/*
 * Feeds a gallery of picture asset paths plus one trailing cell that shows a fixed drawable.
 * getView reuses convertView, so each branch sets the first-picture marker's visibility
 * explicitly. Each view's tag holds the bitmap it shows.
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

public class MyspacePersonInfoGalleryAdapter extends BaseAdapter {
	 
    Context mContext;
    LayoutInflater mInflater;
    int layoutRes;
    ArrayList<String>  myPicImages;

    public MyspacePersonInfoGalleryAdapter(Context context,int layoutRes,
    		ArrayList<String> myPicImages ) {
        mContext = context;
        this.layoutRes = layoutRes;
        mInflater = LayoutInflater.from(context);
        setMyPicImages(myPicImages);
    }

	/**
	 * A null list becomes empty, which leaves only the trailing drawable cell.
	 */
	public void setMyPicImages(ArrayList<String> myPicImages) {
		if (myPicImages == null) {
			this.myPicImages = new ArrayList<String>();
		} else {
			this.myPicImages = myPicImages;
		}
	}

	@Override
	public int getCount() {
		// The extra cell is the trailing drawable; for three pictures, positions 0 to 2 load
		// assets and position 3 shows the drawable.
		return myPicImages.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return myPicImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views may carry a visible marker from an earlier position, which is why every
		// branch below sets it.
		View v = convertView;
		if (v == null) {
            
            v = mInflater.inflate(layoutRes, null);
		}
        ImageView myPicimage = (ImageView) v.findViewById(R.id.ivPersonInfoItemImage);
        ImageView myFirstPicimage = (ImageView) v.findViewById(R.id.ivPersonInfoItemFirstIamge);
        Bitmap nowImageBitmap = null;
        
        // With an empty list, position 0 fails this test and falls to the drawable branch, so the
        // marker only appears over a real first picture.
        if (position == 0 && !myPicImages.isEmpty()) {
        	nowImageBitmap = CommonUI.loadAssertBitmap(mContext,myPicImages.get(position));
        	myFirstPicimage.setVisibility(View.VISIBLE);
        } else if (position >= myPicImages.size()) {
        	nowImageBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kjtjzpan);
        	myFirstPicimage.setVisibility(View.GONE);
        } else {
        	nowImageBitmap = CommonUI.loadAssertBitmap(mContext,myPicImages.get(position));
        	myFirstPicimage.setVisibility(View.GONE);
        }
        	
        myPicimage.setImageBitmap(nowImageBitmap);
        // The tag lets code holding the view get the bitmap it displays without reloading it.
        v.setTag(nowImageBitmap);

		return v;
	}
}

/*
 * A list row view that inflates its layout into itself and swaps which of its two image views is
 * shown when the user makes a horizontal drag. Touch events go to a GestureDetector that is
 * created on the first touch. Its listener returns true from onDown so that the rest of the
 * gesture arrives, and onScroll picks an image by drag direction. Every other callback does
 * nothing.
 */
package lorreren.kalaok.lutongnet.model;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lorreren.kalaok.lutongnet.R;

/**
 * 我的关注模块，滑动时动态类
 */
public class MyAttentionItem extends RelativeLayout
{
    Context m_context;
    LayoutInflater m_inflater;
    
    View viewRoot;
    
    ImageView attentionImage;
    ImageView cancelAttentionImage;
    
    GestureDetector m_gestureDetector;
    
    GestureDetector.OnGestureListener m_GestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		{
			// distanceX is the movement since the previous scroll callback, not since the press. A
			// single step of at least 100 pixels is needed to switch the images, so slow drags
			// leave them unchanged.
			if(Math.abs(distanceX) < 100)
			{
				return false;
			}
			
			// e1 is the original down event, so a positive difference means the finger is now left
			// of where it went down.
			if(e1.getX() - e2.getX() > 0)
			{
				attentionImage.setVisibility(View.VISIBLE);
				cancelAttentionImage.setVisibility(View.GONE);
			}
			else
			{
				attentionImage.setVisibility(View.GONE);
				cancelAttentionImage.setVisibility(View.VISIBLE);
			}
			
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) 
		{
			
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
		{
			
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) 
		{
			
			return true;
		}
	};

	public MyAttentionItem(Context context) 
	{
		super(context);
		
		m_context = context;
		
		m_inflater = LayoutInflater.from(context);
		
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
		
		// With attachToRoot set to true, inflate adds the layout under this view and returns this
		// view itself. The two findViewById calls then search the inflated children.
		viewRoot = m_inflater.inflate(R.layout.myspace_my_attention_item, this, true);
		attentionImage = (ImageView) findViewById(R.id.ivMyAttentionMore);
		cancelAttentionImage = (ImageView) findViewById(R.id.ivCancelAttention);
	}
	
	
	public boolean onTouchEvent(MotionEvent event)
	{
		 if (m_gestureDetector == null)
		 {
			 m_gestureDetector = new GestureDetector(m_context, m_GestureListener);
		 }
		 
	     return m_gestureDetector.onTouchEvent(event);
	}
}

/*
 * Lets the user pick a JPEG from a content provider or take a camera photo, shows it on a
 * SurfaceView, and lets them drag and zoom it under a square crop frame as wide as the screen. The
 * frame's contents are then written to a fixed file and uploaded. onCreate launches the picker or
 * camera, and onActivityResult stores the returned URI, decodes a downsampled bitmap and draws it.
 * Gestures and buttons change the shared position and scale fields and redraw through
 * drawPreviewImage. cutSavetoFile writes the file that uploadFile sends, and a successful upload
 * response returns to the calling window.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.UploadWorksResponsePackage;

/**
 * @class describe 添加个人图片的逻辑操作类
 *
 */
public class PersonAddPicPhotoActivity extends Activity implements  OnHttpPostListener, SurfaceHolder.Callback {
	/**手势检测器，默认为空，如为空，则手势事件不受理*/
	GestureDetector m_GestureDetector = null;
	/**原始图片*/
	Bitmap m_bitmap_source = null;
	/**水平位置*/
	int m_pos_x = 0;
	/**垂直位置*/
	int m_pos_y = 0;
	/**时间戳*/
	long m_timestamp = 0;
	/**原始图片URI*/
	Uri m_oriUri = null;
	/**读图的缩放比例*/
	int m_nSampleSize = 0;
	/**源图片宽度*/
	protected int m_width_source;
	/**源图片高度*/
	protected int m_height_source;
	/**展示画布*/
	SurfaceHolder m_surfaceHolder = null;
	/**设备屏幕宽度*/
	int m_disp_width = 0; 
	/**设备屏幕高度*/
	int m_disp_height = 0;
	/**打开此类的窗口名*/
	String m_back_class = null;
	/**图片要保存的keyname*/
	String m_type = null; 
	/**传入进来的参数名：打开方式*/
	public static final String KEY_NAME_TYPE = "open_type";
	/**传入进来的参数值：从相册中*/
	public static final int KEY_PHOTO_GALLERY = 1;
	/**传入进来的参数值：从相机中*/
	public static final int KEY_CAMERA = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_add_pic_photo);
		// Screen size drives all crop geometry: the frame is a square of side m_disp_width,
		// centred vertically, with bars of (m_disp_height - m_disp_width)/2 above and below.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_disp_width = dm.widthPixels; 
		m_disp_height = dm.heightPixels; 
		//打开窗口时带过来的参数
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			m_type = bundle.getString("pickture_type");
			m_back_class = bundle.getString("class_name");
			// Request code 0 (gallery) and 1 (camera) are the only codes onActivityResult handles.
			if(bundle.getInt(KEY_NAME_TYPE) == KEY_PHOTO_GALLERY)
			{
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				//这里是要求取ContentProvider中的内容
				getImage.addCategory(Intent.CATEGORY_OPENABLE);  
				//只选取jpeg图片
				getImage.setType("image/jpeg");
				startActivityForResult(getImage,0);
			}
			else if(bundle.getInt(KEY_NAME_TYPE) == KEY_CAMERA)
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The old temp file is deleted so that onActivityResult, which reads this same
				// path for request code 1, does not pick up an earlier capture.
				File old_file = new File(HomeConstant.getCameraTmpfilename());
				if(old_file.exists()){
					old_file.delete();
				}
				Uri cameraUri = Uri.fromFile(new File(HomeConstant.getCameraTmpfilename()));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);  
				startActivityForResult(intent, 1);
			}
		}
		//构造目录
		String gallery_dir = HomeConstant.getPhotoDir();
		// Creates the photo directory that getDoneFilename points into, so cutSavetoFile has
		// somewhere to write.
		if(gallery_dir.length()>0){
			File f = new File(gallery_dir);
			f.mkdirs();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Drops the bitmap reference on every pause, so the image must be reloaded through
		// onActivityResult.
		releaseResource();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Layout, listeners and the surface callback are set up again on every resume, after
		// onActivityResult has already loaded the bitmap on return from the picker or camera.
		alterImageFrame();
		loadImageListener();
		loadAllButtonClick();
		//预览画布
		SurfaceView preview_content = (SurfaceView) findViewById(R.id.svPreview);
		if(preview_content != null){
			m_surfaceHolder = preview_content.getHolder();
			m_surfaceHolder.addCallback(this);
		}
	}
	/**
	 * 释放窗口使用过的资源
	 */
	protected void releaseResource() {
		m_bitmap_source = null;
		m_oriUri = null;
		//调出系统的回收机制
		System.gc();
	}
	/**
	 * 装载所有按钮的监听事件
	 */
	protected void loadAllButtonClick(){
		CommonUI.setViewOnClick(this, R.id.btnPersonAddPicPhotoCancel,m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnPersonAddPicPhotoUp,m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnScaleToLarge,m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnScaleToSmall,m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnCut,m_lOnButtonCliclListener);
	}
	/**
	 * 窗口按钮监听器
	 */
	protected View.OnClickListener m_lOnButtonCliclListener = new View.OnClickListener() {
		// Scratch candidate scale that is shared across clicks and tested before it is committed
		// to m_fScale.
		float fScale;
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnPersonAddPicPhotoCancel://取消
				PersonAddPicPhotoActivity.this.onBackPressed();
				break;
			case R.id.btnPersonAddPicPhotoUp://上传
				// Upload needs a loaded bitmap, and it needs a done-file path, which is null when
				// the photo directory is empty.
				if(m_bitmap_source == null || m_bitmap_source.isRecycled()){
					break;
				}
				cutSavetoFile();
				if(getDoneFilename() == null){
					break;
				}
				if(m_type != null ) {
					uploadFile(m_type);
				}
				else {
					// With no "pickture_type" extra, the picture is uploaded under the type
					// "head".
					uploadFile("head");
				}
				break;
			case R.id.btnScaleToLarge://放大，最大不超过原始比例
				// Zoom in is capped at 1.0 because the bitmap is already downsampled. For example,
				// 0.95 * 1.1 = 1.045 is rejected and the scale stays 0.95, but the preview is
				// still redrawn.
				fScale = m_fScale * 1.1f; 
				if(fScale <= 1){
					m_fScale  = fScale;
				}
				drawPreviewImage();
				break;
			case R.id.btnScaleToSmall:
				fScale = m_fScale * 0.9f; 
				// Zoom out is accepted only while either scaled side still exceeds the crop side.
				// For example, with width 1080 and a 1200x900 bitmap at scale 1, the candidate 0.9
				// gives 1080 and 810, neither greater than 1080, so the scale stays 1.
				if( fScale*m_height_source > m_disp_width || fScale*m_width_source > m_disp_width){
					m_fScale  = fScale;
				}
				drawPreviewImage();
				break;
			case R.id.btnCut:
				loadCutPicture();
				break;
			}
		}
	};

	/**
	 * Set by surfaceCreated. drawPreviewImage does nothing until it is true.
	 */
	protected boolean m_bSurfacePrepared = false;

	/**
	 * Current zoom, applied by the same matrix in both the preview and the saved crop.
	 */
	protected float m_fScale = 1.0f;

	/**图片拖拉事件*/
	protected GestureDetector.OnGestureListener m_lOnGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent e) {
			return false;
		}
		public void onShowPress(MotionEvent e) {
		}
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// distanceX/Y are the previous minus the current finger position, so subtracting them
			// moves the image along with the finger.
			int new_x = (int) (m_pos_x - distanceX);
			int new_y = (int) (m_pos_y - distanceY);

			m_pos_x = new_x;
			m_pos_y = new_y;
			drawPreviewImage();
			return false;
		}
		public void onLongPress(MotionEvent e) {
		}
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}
	};
	
	
	/**图片touch事件*/
	protected View.OnTouchListener m_lOnTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event) {
			if(m_GestureDetector != null)
				m_GestureDetector.onTouchEvent(event);
			// Returning false lets the ImageView still receive clicks for the double-click
			// listener, while the GestureDetector sees every event first.
			return false;
		}
	};
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			if(requestCode != 0 && requestCode != 1){
				return;
			}
			if(requestCode == 0) {
				// A null result means the picker was cancelled, so the user is sent back without
				// loading anything.
				if(data == null) {
					onBackPressed();
					return ;
				}
				m_oriUri = data.getData();
			}
			else {
				// The camera result is read from the temp file that the capture intent was told to
				// write to.
				m_oriUri = Uri.fromFile(new File(HomeConstant.getCameraTmpfilename()));
			}
			//变量初始化

			m_nSampleSize = 1;
			m_pos_x = 0;
			m_pos_y = 0;
			m_width_source = 0;
			m_height_source = 0;
			//装载预览图片
			loadPreviewPicture();
			//刷新背景图片
			drawPreviewImage();
		}
		catch(Exception e)
		{
			// Errors are only printed. The hint below is still shown, but the early returns inside
			// the try skip it.
			System.out.println(e.getMessage());
		}
		CommonUI.showHintShort(this, "您如果发现相机返回的照片倒立,请尝试横屏拍照!");
	}
	
	/**
	 * 判断是否有SD卡
	 * @return 返回true有sdcard存在，返回false没有sdcard存在
	 */
	public static boolean isHasSdcard(){
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * @param options 选择项
	 * @param reqWidth 需要的宽 
	 * @param reqHeight 需要的高
	 * @return 读图的缩放比例，最小为1
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    // Takes the smaller of the two rounded-up ratios, so at least one side stays at or above
	    // the requested size. For example, a 4000x3000 image with a 1920 target gives
	    // min(ceil(1.5625)=2, ceil(2.08)=3) = 2.
	    if (height > reqHeight || width > reqWidth) {
	        inSampleSize = (int)Math.min(Math.ceil((float)height / (float)reqHeight), Math.ceil((float)width / (float)reqWidth));
	    }
	    // Clamps the result to at least 1, which is the smallest value the documentation above
	    // allows.
	    if(inSampleSize < 1){
	    	inSampleSize = 1;
	    }
	    
	    return inSampleSize;
	}
	
	/**
	 * 流读取图片并根据所想要的大小，缩放
	 */
	public static Bitmap decodeSampledBitmapFromStream(Resources res, InputStream is, int reqWidth, int reqHeight) {
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The stream is buffered into a byte array because it is decoded twice, first for bounds
	    // and then for pixels, and a stream cannot be rewound.
	    options.inJustDecodeBounds = true;
	    byte[] data = readStreamBytes(is);
	    if(data == null){
	    	return null;
	    }
	    BitmapFactory.decodeByteArray(data, 0, data.length, options);
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    
	    return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
	
	/**
	 * Returns null for a null stream or on an I/O error. It never closes the stream; the caller
	 * owns it.
	 */
	private static byte[] readStreamBytes(InputStream is) {
		if(is == null){
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while((len = is.read(buffer)) != -1){
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Close errors are printed and swallowed, so callers can always go on decoding.
	 */
	private static void closeStream(InputStream is) {
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 装载预览图片
	 */
	protected void loadPreviewPicture(){		
		ContentResolver resolver = getContentResolver();	
		m_nSampleSize = 1;
		try
		{
		    // First decode with inJustDecodeBounds=true to check dimensions		    
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    // The URI is opened twice because the bounds-only pass consumes the first stream. Both
		    // target sides use the larger screen dimension, so a 1080x1920 screen gives a
		    // 1920x1920 target.
		    options.inJustDecodeBounds = true;
		    InputStream bounds_is = resolver.openInputStream(m_oriUri);
		    BitmapFactory.decodeStream(bounds_is, null, options);
		    closeStream(bounds_is);
		    // Calculate inSampleSize
		    m_nSampleSize = calculateInSampleSize(options, Math.max(m_disp_height,m_disp_width), 
		    		Math.max(m_disp_height,m_disp_width));
		}
		catch (FileNotFoundException e) {
			// An unreadable URI returns to the previous window.
			onBackPressed();
			return ;
		}
		//得到缩放像素
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = m_nSampleSize;
		// RGB_565 uses two bytes per pixel instead of four, which halves memory for the preview
		// bitmap.
		option.inPreferredConfig = Bitmap.Config.RGB_565; 
		option.inPurgeable = true;
		option.inInputShareable = true; 
		// The previous bitmap is recycled before the new decode, so two full bitmaps are never
		// held at once.
		if(m_bitmap_source != null && !m_bitmap_source.isRecycled()){
			m_bitmap_source.recycle();
			m_bitmap_source = null;
			//调出系统的回收机制
			System.gc();
		}
		try
		{
			//得到缩放后的Bitmap
			InputStream decode_is = resolver.openInputStream(m_oriUri);
			m_bitmap_source = BitmapFactory.decodeStream(decode_is, null, option);
			closeStream(decode_is);
			
			// A failed decode leaves the window. On success the size is recorded and the position
			// reset; m_fScale keeps its current value.
			if(m_bitmap_source == null){
				onBackPressed();
			}else{
				m_width_source = m_bitmap_source.getWidth();
				m_height_source = m_bitmap_source.getHeight();
				m_pos_x = 0;
				m_pos_y = 0;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 得到原始的过滤文件名
	 * @return 原始的过滤文件名
	 */
	protected String getOriFilename(){
		// Returns null when the photo directory is null or empty; otherwise it returns the fixed
		// name original.jpg inside it.
		String gallery_dir = HomeConstant.getPhotoDir();
		if(gallery_dir==null || gallery_dir.length()<=0){
			return null;
		}
		return String.format("%s/original.jpg", gallery_dir);
	}
	/**
	 * 得到处理完成后的过滤文件名
	 * @return 封面处理完成后过滤文件名
	 */
	protected String getDoneFilename(){
		// The name is fixed, so each crop overwrites the previous one, and it is the same file
		// that uploadFile sends.
		String gallery_dir = HomeConstant.getPhotoDir();
		if(gallery_dir==null || gallery_dir.length()<=0){
			return null;
		}
		return String.format("%s/photo_upload_temp.jpg", gallery_dir);
	}
	
	/**
	 * 剪辑并且存储文件
	 */
	protected void cutSavetoFile(){
		if(m_bitmap_source == null || m_bitmap_source.isRecycled()){
			return;
		}
		//设置处理完成后的宽度和高度
		int dest_width = m_disp_width;
		int dest_height = m_disp_width;
		Bitmap dest_bitmap = Bitmap.createBitmap(dest_width, dest_height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(dest_bitmap);
		int new_x = m_pos_x;
		// Preview coordinates start at the screen top, while the crop frame starts one bar lower.
		// On a 1080x1920 screen the bar is 420, so an image at m_pos_y 420 lands at y 0 in the
		// output.
		int new_y = m_pos_y - (m_disp_height -m_disp_width)/2;
		
		Matrix matrix = new Matrix();  
        // The matrix scales and then translates, in the same order as drawPreviewImage, so the
        // file matches what the frame shows.
        matrix.postScale(m_fScale, m_fScale);  
        matrix.postTranslate(new_x, new_y);  

		// Areas the image does not cover come out white.
		canvas.drawARGB(255,255,255,255);
		
		canvas.drawBitmap(m_bitmap_source, matrix, null);
		String old_filename = getDoneFilename();
		if(old_filename!=null && old_filename.length()>0){
			CommonTools.savaBitmaptoJPGFile(dest_bitmap, old_filename);
		}else{
			CommonUI.showMessage(this, "没有查找到存储卡");
		}
		// The output bitmap is recycled once written, because only the file is kept.
		if(!dest_bitmap.isRecycled()){
			dest_bitmap.recycle();
		}
		//调用系统资源回收器
		System.gc();
	}
	
	/**
	 * 装载被剪切的图片
	 */
	protected void loadCutPicture(){
		//剪切并存储到本地文件
		cutSavetoFile();
		//装载剪切后的图片
		String done_filename = getDoneFilename();
		if(done_filename == null){
			return;
		}
		File file = new File(done_filename);
		if(file.exists()){
			if(m_bitmap_source != null && !m_bitmap_source.isRecycled()){
				m_bitmap_source.recycle();
				m_bitmap_source = null;
			}
			// The cropped file is decoded without a sample size, because it is only one screen
			// width square.
			m_bitmap_source = BitmapFactory.decodeFile(getDoneFilename());
			if(m_bitmap_source != null){
				m_width_source = m_bitmap_source.getWidth();
				m_height_source = m_bitmap_source.getHeight();
			}
			m_pos_x = 0;
			m_pos_y = (m_disp_height-m_disp_width)/2;
	        m_fScale = 1.0f;
			drawPreviewImage();
			//产生一个音效
			Home.getInstance().getHomeController().playSound(this,  R.raw.cut_sound);
		}
	}

	/**
	 * 上传文件
	 */
	protected void uploadFile(String type) {
		// The progress view is hidden again in onHttpRespondContent or onException; this activity
		// is passed as the listener.
		CommonUI.showProgressView(this);
		String filename = getDoneFilename(); 
		//向服务器上传图片文件
		Home.getInstance().getHomeInterface().uploadPicture(Home.getInstance().getHomeModel().getUserId(), type, filename, this);
	}
	
	@Override
	public void onBackPressed() {
		// Returns to the class named by the "class_name" extra, passing a bundle read back by that
		// name. If the class is not found, the error is printed and no window is shown.
		// super.onBackPressed is never called.
		if(m_back_class!=null)
		{
			try {
				Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(this, m_back_class);
				Home.getInstance().getHomeView().showWindow(this, Class.forName(m_back_class), bundle);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		else
		{
			Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
		}
		
	}
	


	/**根据需要剪切的图片大小来摆放相关的图片控件样式
	 * 
	 */
	protected void alterImageFrame(){
		//绘制上限部分挡边
		ImageView up_cover = (ImageView) findViewById(R.id.ivCoverTop);
		// The top cover spans from 0 to the bar height and the bottom cover starts at
		// m_disp_height minus the bar. On a 1080x1920 screen that is 0–420 and 1500–1920, leaving
		// the frame at 420–1500.
		RelativeLayout.LayoutParams param_top = (RelativeLayout.LayoutParams) up_cover.getLayoutParams();
		param_top.topMargin = 0;
		param_top.height = (m_disp_height-m_disp_width)/2;
		up_cover.setLayoutParams(param_top);
	
		//绘制下限部分挡边
		ImageView down_cover = (ImageView) findViewById(R.id.ivCoverBottom);
		RelativeLayout.LayoutParams param_down = (RelativeLayout.LayoutParams) down_cover.getLayoutParams();
		param_down.height = (m_disp_height-m_disp_width)/2;
		param_down.topMargin = m_disp_height-param_top.height;
		down_cover.setLayoutParams(param_down);

		//绘制剪切区域
		ImageView image = (ImageView) findViewById(R.id.ivSetting);
		RelativeLayout.LayoutParams param_source = (RelativeLayout.LayoutParams) image.getLayoutParams();
		param_source.height = m_disp_width;
		param_source.topMargin = (m_disp_height-m_disp_width)/2;
		image.setLayoutParams(param_source);
	}
	/**
	 *设置图片监听事件
	 */
	protected void loadImageListener(){
		// The crop-area ImageView receives both touches (for dragging) and clicks (for the
		// double-click save).
		ImageView image = (ImageView) findViewById(R.id.ivSetting);
		//长按事件
		image.setLongClickable(true);
		//拖拉事件
		image.setOnTouchListener(m_lOnTouchListener);
		//单击事件
		OnScreenDoubleClickListener onScreenTouchListener = new OnScreenDoubleClickListener();
		image.setOnClickListener(onScreenTouchListener);
		//创建操作对象
		m_GestureDetector = new GestureDetector(m_lOnGestureListener);
	}
	
	/**
	 * 适应位置
	 * @param bitmap 需要摆放的图片类
	 */
	protected void adapterPosition(Bitmap bitmap){
		// Clamps the position so that the unscaled bitmap covers the frame horizontally. For
		// example, with width 1080, bitmap width 1500 and m_pos_x -600, 1500 - 600 = 900 < 1080,
		// so m_pos_x becomes -420.
		if(bitmap==null || bitmap.isRecycled()){
			return;
		}
		//左边不能超过0
		if(m_pos_x > 0){
			m_pos_x = 0;
		}
		if(bitmap!=null){
			//右边不能超过边框
			if(bitmap.getWidth()<=m_disp_width){
				m_pos_x = 0;
			}else if((bitmap.getWidth()+m_pos_x) < m_disp_width ){
				m_pos_x = m_disp_width - bitmap.getWidth();
			}
		}
		
		//上面不能超过剪切区域顶部
		if(m_pos_y > (m_disp_height-m_disp_width)/2){
			m_pos_y = (m_disp_height-m_disp_width)/2;
		}
		if(bitmap!=null){
			//高度小于指定高度
			if(bitmap.getHeight()<m_disp_width){
				m_pos_y = (m_disp_height-m_disp_width)/2;
			}
			//下面不能超过指定位置
			else if((bitmap.getHeight()+m_pos_y-(m_disp_height-m_disp_width)/2) < m_disp_width ){
				m_pos_y = (m_disp_height-m_disp_width)/2 - (bitmap.getHeight()-m_disp_width);
			}
		}
		
	}
	/**
	 * 画上预览图片
	 */
	protected void drawPreviewImage(){
		// Drawing waits for both a ready surface and a bitmap. Because surfaceCreated redraws, it
		// does not matter whether loading or surface creation happens first.
		if(m_surfaceHolder==null || !m_bSurfacePrepared){
			return;
		}
		if(m_bitmap_source == null || m_bitmap_source.isRecycled()){
			return ;
		}
		Canvas canvas = m_surfaceHolder.lockCanvas();	
		if(canvas != null){

	        Matrix matrix = new Matrix();  
	        
	        matrix.postScale(m_fScale, m_fScale);  
	        matrix.postTranslate(m_pos_x, m_pos_y);  
	        
	        
			// The whole surface is cleared to white before each draw, so earlier positions leave
			// no trails.
			canvas.drawARGB(255, 255, 255, 255);
			canvas.drawBitmap(m_bitmap_source, matrix, null);
			m_surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Marks the surface usable and draws any bitmap that loaded before the surface existed.
		m_bSurfacePrepared = true;
		drawPreviewImage();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	/**
	 * 监听http协议
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		CommonUI.hideProgressView();
		 // Only upload responses are handled. A parse failure shows the raw content, and a result
		 // of 0 counts as success and returns to the calling window.
		 if(KalaOKProtocol.CMD_UPLOAD_PICTURE == what){
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();
			int nRet = JSONParser.parse(content, rsp);
			if(nRet != 0){
				CommonUI.showMessage(this, this.getString(R.string.error_parser_fail)+content);
			}else{
				CommonUI.showHintShort(this, rsp.result == 0 ? "上传成功!":"上传失败!");
				if(rsp.result == 0){
					this.onBackPressed();
				}
			}
		}
	}
	@Override
	public void onException(int what, Exception exception) {
		CommonUI.hideProgressView();
		// The progress view is hidden for any failed request, but the failure hint is shown only
		// for uploads.
		if(KalaOKProtocol.CMD_UPLOAD_PICTURE == what){
			CommonUI.showHintShort(this, "上传失败!");
		}
	}
	/**
	 * 双击图片剪切保存事件
	 */
	protected class OnScreenDoubleClickListener implements android.view.View.OnClickListener {
		/**
		 * A click within 1000 ms of the previous one saves the crop without reloading the preview.
		 * m_lastClick is updated on every click, so three quick clicks save twice.
		 */
		public void onClick(View v) {
			long curTick = System.currentTimeMillis();
			if((curTick - m_lastClick)<1000){
				cutSavetoFile();
			}
			m_lastClick = curTick;
		}
	}
	/**记录最后一次点击的时间*/
	long m_lastClick = 0;
}

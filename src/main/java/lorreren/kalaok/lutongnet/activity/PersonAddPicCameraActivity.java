/*
 * Shows a camera Preview as the whole content view with the title bar removed, and each tap on the
 * preview calls its takePicture. Pressing back sets RESULT_OK with an empty Intent before the
 * default back handling finishes the activity.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import lorreren.kalaok.lutongnet.model.Preview;

public class PersonAddPicCameraActivity extends Activity{
	
	private Preview preview; 
	ImageView personCameraImage;
	Button personCameraRetakeBtn;
	Button personCameraUseBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		preview = new Preview(this);
	
		setContentView(preview);
		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				preview.takePicture();
			}
		});
		
	
	}
	
	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		this.setResult(RESULT_OK,it);
		super.onBackPressed();
	}
	
	
	

}

package lorreren.kalaok.lutongnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** The device's gallery and camera apps: each answers the picture request an activity started, as on a phone. */
public class DevicePictures {

	static int s_pictures = 0;

	/**
	 * The gallery: the user picks the picture, which the gallery serves through the content resolver as JPEG; the
	 * ACTION_GET_CONTENT request is answered RESULT_OK with its content URI.
	 */
	public static Uri answerGallery(Activity caller, Bitmap picture) {
		Intent request = nextRequest(caller, Intent.ACTION_GET_CONTENT);
		byte[] jpeg = jpeg(picture);
		Uri uri = Uri.parse("content://media/external/images/media/" + (++s_pictures));
		shadowOf(caller.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
		answer(caller, request, new Intent().setData(uri));
		return uri;
	}

	/**
	 * The camera: the user takes the picture, which the camera writes as JPEG to the ACTION_IMAGE_CAPTURE request's
	 * EXTRA_OUTPUT file; the request is answered RESULT_OK with no data.
	 */
	public static void answerCamera(Activity caller, Bitmap picture) throws IOException {
		Intent request = nextRequest(caller, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(jpeg(picture));
		}
		answer(caller, request, null);
	}

	static Intent nextRequest(Activity caller, String action) {
		Intent request = shadowOf(caller).getNextStartedActivity();
		if (request == null || !action.equals(request.getAction())) {
			throw new IllegalStateException("no " + action + " started, but " + request);
		}
		return request;
	}

	static byte[] jpeg(Bitmap picture) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		return jpeg.toByteArray();
	}

	static void answer(Activity caller, Intent request, Intent data) {
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

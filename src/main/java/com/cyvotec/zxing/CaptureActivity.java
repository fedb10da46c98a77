/*
 * Runs a camera preview on the layout's surface and hands frames to a QR reader one at a time.
 * onResume opens and sets up the camera, and surfaceCreated records that the surface exists.
 * Whichever of the two comes second calls startPreview, because the preview needs both the camera
 * and the surface. Each frame is asked for with a one-shot callback, so only one frame is decoded
 * at a time, and a miss asks for the next one. onPause stops and releases the camera and sets the
 * field back to null, so a later surfaceCreated cannot start a released camera.
 */
package com.cyvotec.zxing;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.cyvotec.activity.BaseActivity;
import com.cyvotec.activity.R;
import com.cyvotec.application.SysApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码: decodes the camera's preview frames one at a time until one holds a QR code, then
 * returns its text (the box id) as the extra "code" with result 600.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Null while paused or when the camera could not be opened; onResume sets it and onPause
	 * releases it.
	 */
	private Camera camera;
	/**
	 * Read once per resume; onPreviewFrame takes the frame's width and height from it, so the
	 * preview size must not change after this is read.
	 */
	private Camera.Size previewSize;
	private SurfaceHolder holder;
	/**
	 * Kept apart from camera because the surface can be created before or after onResume opens the
	 * camera.
	 */
	private boolean hasSurface = false;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.scansview);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is busy or cannot be reached,
			// and it returns null when there is no back-facing camera; both cases end up as null
			// here.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// The mode is set only when the camera lists it, because setParameters throws on a focus
		// mode the camera does not support.
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		previewSize = parameters.getPreviewSize();
		// This rotates only what is shown on screen; the bytes given to onPreviewFrame stay in the
		// sensor's orientation and are decoded as they are.
		camera.setDisplayOrientation(90);
		// A one-shot callback gets exactly one frame, so a new request is made only after the
		// previous frame has been decoded.
		camera.setOneShotPreviewCallback(this);
		// The preview starts once the surface exists; the frame callback is already set.
		if (hasSurface) startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame is delivered for
			// a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		finish();
	}

	private void startPreview() {
		try {
			// If the display cannot be attached, the preview is not started; there is no retry
			// until the next resume or the next surfaceCreated.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			return;
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** An NV21 frame: its Y plane is the luminance that is decoded. A frame without a code asks for the next. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop is the whole frame. An NV21 frame starts with its Y plane of width*height
		// bytes, which is what this source reads. For a 640x480 preview that is the first 307200
		// bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				0, 0, previewSize.width, previewSize.height, false);
		try {
			// A frame without a readable code throws a ReaderException subclass here, so the
			// result is only set for a successful decode.
			String code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			Intent intent = new Intent();
			intent.putExtra("code", code);
			setResult(600, intent);
			finish();
		} catch (ReaderException e) {
			// Asks for the next single frame from the camera that delivered this one.
			camera.setOneShotPreviewCallback(this);
		}
	}
}

/*
 * Scans the box's QR code in two places, the login screen and the box list, by running
 * CaptureActivity with Robolectric's camera shadow. scan feeds the camera a blank frame and then a
 * frame with the code drawn in, and returns the scanner's result intent. The caller receives it
 * with result code 600. The login screen fills in the id from the result; the box list opens
 * AddEleBoxActivity with type 2 and the id.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.cyvotec.activity.AddEleBoxActivity;
import com.cyvotec.activity.ElectricBoxActivity;
import com.cyvotec.activity.LoginActivity;
import com.cyvotec.activity.R;
import com.cyvotec.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** A box's QR code scanned from the login screen and from the box list. */
public class ScanTest extends BoxTest {

	@Test
	public void scannedCodeFillsTheLoginIdAndOpensAddBox() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// scansAction starts CaptureActivity; its result is fed back to the login screen as the
		// scanner would return it.
		login.scansAction(null);
		Intent request = shadowOf(login).getNextStartedActivity();
		shadowOf(login).receiveResult(request, 600, scan(request));
		assertEquals(BOX_ID, ((TextView) login.findViewById(R.id.login_deviceId)).getText().toString());

		ElectricBoxActivity boxes = Robolectric.buildActivity(ElectricBoxActivity.class).setup().get();
		boxes.scansAction(null);
		request = shadowOf(boxes).getNextStartedActivity();
		shadowOf(boxes).receiveResult(request, 600, scan(request));
		Intent add = shadowOf(boxes).getNextStartedActivity();
		assertEquals(AddEleBoxActivity.class.getName(), add.getComponent().getClassName());
		// type 2 marks the add-box screen as opened by a scan.
		assertEquals(2, add.getIntExtra("type", 0));
		AddEleBoxActivity addBox = Robolectric.buildActivity(AddEleBoxActivity.class, add).setup().get();
		assertEquals(BOX_ID, ((TextView) addBox.findViewById(R.id.addelebox_deviceId)).getText().toString());
	}

	/** Runs the scanner: a blank preview frame, then one showing the box's QR code; returns its result. */
	private Intent scan(Intent request) throws Exception {
		assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		// The scanner's camera is a private field, read by reflection so the test can drive its
		// preview callback.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame has a full-size luma plane and chroma at half the size. A 640x480
		// preview gives 640*480*3/2 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is the neutral chroma value and 235 is white luma, so the frame is a blank white
		// image.
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, size.width * size.height, (byte) 235);
		// A copy is passed so that drawing the code into frame later cannot change the buffer
		// given to this call.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		// A blank frame decodes to nothing, so the scanner stays open.
		assertFalse(capture.isFinishing());

		BitMatrix qr = new QRCodeWriter().encode(BOX_ID, BarcodeFormat.QR_CODE, 300, 300);
		// The 300x300 code is centred in the preview, which must be at least that size in both
		// directions.
		int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					// Dark modules are set to luma 16, black, in the luma plane only; a 640-wide
					// frame puts pixel (x, y) at y*640+x.
					frame[(top + y) * size.width + left + x] = 16;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(600, shadowOf(capture).getResultCode());
		return shadowOf(capture).getResultIntent();
	}
}

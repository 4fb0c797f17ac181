/*
 * Handles the message menu buttons: it toggles keyboards or text input, or starts the gallery or
 * camera for a picture.
 */
package com.zalrano.lion.message;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.io.File;

public class MenuItemClickListener implements View.OnClickListener {
	final MessageButtonMenuView menuView;

	public MenuItemClickListener(MessageButtonMenuView menuView) {
		this.menuView = menuView;
	}

	private void onLocationClick() {
	}

	private void openGallery(Activity activity) {
		// Needs external storage in the mounted state; otherwise only a short toast is shown.
		if(!Environment.getExternalStorageState().equals("mounted")) {
			Toast.makeText(this.menuView.getContext(), R.string.no_sdcard_error, 0).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// Request code 1 marks a gallery pick and 2 a camera shot; the activity's result
			// handler tells them apart by these codes.
			activity.startActivityForResult(intent, 1);
		}

	}


	private void openCamera(Activity activity) {
		if(!Environment.getExternalStorageState().equals("mounted")) {
			Toast.makeText(this.menuView.getContext(), R.string.no_sdcard_error, 0).show();
		} else {
			String cameraFolderPath = PhoneEngine.getInstance().getConfig().getString(ApiConstants.messageCameraFolderPath);
			// With no configured folder, or one that cannot be made, nothing happens and no toast
			// is shown.
			if(!TextUtils.isEmpty(cameraFolderPath) && PhoneNumberUtils.ensureDirExists(cameraFolderPath)) {
				File photo = new File(cameraFolderPath, System.currentTimeMillis() + ".jpg");
				// The path is stored before the camera starts, so the result handler can find the
				// photo the camera writes to the "output" URI.
				this.menuView.photoPath = photo.getAbsolutePath();
				Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				Uri photoUri = Uri.fromFile(photo);
				cameraIntent.putExtra("output", photoUri);
				activity.startActivityForResult(cameraIntent, 2);
			}
		}

	}

	@Override
	public void onClick(View view) {
		// Both the voice selector and the audio button toggle text input; unknown ids are ignored.
		// Views must sit in an Activity context for the casts below.
		switch(view.getId()) {
		case R.id.iv_sms_type_select:
			// The input takes focus before the extension keyboard is toggled.
			this.menuView.contentEditText.findFocus();
			this.menuView.contentEditText.requestFocus();
			this.menuView.toggleExtendsKeyboard();
			break;
		case R.id.iv_select_voice:
			this.menuView.toggleTextInput();
			break;
		case R.id.bt_albums:
			this.openGallery((Activity)view.getContext());
			break;
		case R.id.bt_camera:
			this.openCamera((Activity)view.getContext());
			break;
		case R.id.bt_audio:
			this.menuView.toggleTextInput();
			break;
		case R.id.bt_location:
			this.onLocationClick();
			break;
		default:
			break;
		}

	}
}

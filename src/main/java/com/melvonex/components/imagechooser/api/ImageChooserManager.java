package com.melvonex.components.imagechooser.api;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.melvonex.components.imagechooser.api.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the gallery (ChooserType.REQUEST_PICK_PICTURE) or the camera
 * (ChooserType.REQUEST_CAPTURE_PICTURE) for a fragment. choose() starts the activity with the type
 * as request code; the fragment hands the result to submit(), which reports a ChosenImage whose
 * file belongs to the chooser, so the caller may delete it. Results are reported on the thread
 * that calls submit().
 */
public class ImageChooserManager {
	private static final String TAG = "ImageChooserManager";

	private final Fragment fragment;
	private final int type;
	private ImageChooserListener listener;
	/**
	 * The file the camera is asked to write, set by choose().
	 */
	private String capturePath;

	public ImageChooserManager(Fragment fragment, int type) {
		this.fragment = fragment;
		this.type = type;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the gallery or the camera for a result from the fragment. Throws when there is no
	 * folder for the picture or no activity to start.
	 */
	public void choose() throws IOException {
		Intent intent;
		if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
			File file = newImageFile();
			capturePath = file.getAbsolutePath();
			Uri output = Uri.fromFile(file);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			// Given as clip data too, so that newer Android versions leave the file Uri as it is
			// instead of trying to turn it into a media store Uri.
			intent.setClipData(ClipData.newRawUri("", output));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}
		fragment.startActivityForResult(intent, type);
	}

	/**
	 * Turns the result of the activity choose() started into a ChosenImage and reports it through
	 * onImageChosen, or reports onError.
	 */
	public void submit(int requestCode, Intent data) {
		ChosenImage image = new ChosenImage();
		try {
			if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
				image.setFilePathOriginal(takeCapturedFile().getAbsolutePath());
			} else {
				Uri uri = data != null ? data.getData() : null;
				if (uri == null) {
					throw new IOException("No picture was chosen");
				}
				image.setFilePathOriginal(copyToOwnFile(uri).getAbsolutePath());
			}
		} catch (IOException | SecurityException e) {
			if (Config.DEBUG) {
				Log.e(TAG, "Could not get the chosen picture", e);
			}
			listener.onError(e.getMessage());
			return;
		}
		listener.onImageChosen(image);
	}

	private File takeCapturedFile() throws IOException {
		File file = capturePath != null ? new File(capturePath) : null;
		if (file == null || !file.isFile() || file.length() == 0) {
			throw new IOException("The camera did not save a picture");
		}
		return file;
	}

	/**
	 * Copies the content at uri into a new file of the chooser's own.
	 */
	private File copyToOwnFile(Uri uri) throws IOException {
		File file = newImageFile();
		try (InputStream in = fragment.getActivity().getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
		return file;
	}

	/**
	 * A new, not yet existing file in the app's pictures folder: the external one, which the camera
	 * can write to, or the internal one when there is no external storage.
	 */
	private File newImageFile() throws IOException {
		Context context = fragment.getActivity();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Could not create the folder " + dir);
		}
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}
}

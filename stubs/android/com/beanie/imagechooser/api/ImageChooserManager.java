// Stand-in for the image chooser library: starts the gallery picker (291) or the camera (294)
// and, from the result, copies the picture into the folder and writes two thumbnails of it.
package com.beanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
	private static final int CAPTURE_PICTURE = 294;

	private final Activity activity;
	private final int type;
	private final File folder;
	private final boolean makeThumbnails;
	private ImageChooserListener listener;
	private String filePath;

	public ImageChooserManager(Activity activity, int type, String folderName, boolean makeThumbnails) {
		this.activity = activity;
		this.type = type;
		this.folder = new File(activity.getExternalFilesDir(null), folderName);
		this.makeThumbnails = makeThumbnails;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/** Starts the picker or the camera; for the camera, returns the path its picture goes to. */
	public String choose() {
		folder.mkdirs();
		Intent intent;
		if (type == CAPTURE_PICTURE) {
			filePath = new File(folder, System.currentTimeMillis() + ".jpg").getPath();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		activity.startActivityForResult(intent, type);
		return filePath;
	}

	/** Keeps the camera's path across the activity being made again. */
	public void reinitialize(String path) {
		filePath = path;
	}

	/**
	 * Runs at once on the caller's thread and calls the listener before returning, whereas the
	 * library does this work on a background thread and reports from there.
	 */
	public void submit(int requestCode, Intent data) {
		try {
			File original;
			if (requestCode == CAPTURE_PICTURE) {
				original = new File(filePath);
			} else {
				folder.mkdirs();
				original = new File(folder, System.currentTimeMillis() + ".jpg");
				copy(activity.getContentResolver().openInputStream(data.getData()), original);
			}
			ChosenImage image = new ChosenImage();
			if (makeThumbnails) {
				image.fileThumbnail = thumbnail(original, 2, "_thumb");
				image.fileThumbnailSmall = thumbnail(original, 4, "_thumb_small");
			}
			listener.onImageChosen(image);
		} catch (IOException e) {
			listener.onError(e.getMessage());
		}
	}

	private static void copy(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}

	private String thumbnail(File original, int sampleSize, String suffix) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(original.getPath(), options);
		if (bitmap == null) {
			throw new IOException("Not a picture: " + original.getPath());
		}
		File file = new File(folder, original.getName().replace(".jpg", suffix + ".jpg"));
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}
}

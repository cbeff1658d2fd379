package com.cylafen.emergencymobile.assetmanagement;

import android.util.Log;

import com.renmelor.DownloadActivity;
import com.cylafen.emergencymobile.utility.MediaFilePackage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the files that the ADC download service stored in its folder, by their path in it.
 */
public class ADCFilehandler implements AssetFilehandler{

	// The service's folder, set when ADCDownloader made its DownloadActivity.
	private File storageDir;

	public ADCFilehandler() {
		storageDir = DownloadActivity.getStorageDir();
	}

	public void init() {
		
	}

	public byte[] getAssetFileContent(String path) {
		File file = new File(storageDir, path);
		if (!file.isFile()) {
			Log.e("NativeLibrary", "File not found: " + path);
			return null;
		}
		byte[] buffer = new byte[(int) file.length()];
		try {
			DataInputStream is = new DataInputStream(new FileInputStream(file));
			is.readFully(buffer);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return buffer;
	}

	public boolean doesAssetFileExists(String path) {
		return new File(storageDir, path).isFile();
	}

	public MediaFilePackage getMediaFilePackage(String shortPath) {
		File file = new File(storageDir, shortPath);
		try {
			// The stream stays open with the package; MediaFilePackage.close closes it.
			FileInputStream is = new FileInputStream(file);
			return new MediaFilePackage(is, is.getFD(), 0, file.length());
		} catch (IOException e) {
			Log.e("downloaderinterface", shortPath +" not found");
		}
		return null;
	}
}

/*
 * Serves asset reads from the Google Play expansion zip, which init opens once and keeps in a
 * static field shared by every instance. Byte reads, existence checks and media descriptors all
 * look up entries in that zip. Byte reads and descriptor lookups log and return null when init has
 * not opened the zip, and missing entries give null or false. The downloader passed in supplies
 * the activity whose application context is used to find the zip.
 */
package com.cylafen.emergencymobile.assetmanagement;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.cylafen.emergencymobile.utility.MediaFilePackage;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class ExpansionAPKFilehandler implements AssetFilehandler{
	
	/**
	 * Only its activity is used, for the application context that init needs to locate the
	 * expansion zip.
	 */
	private GooglePlayDownloader downloader;

	public ExpansionAPKFilehandler(GooglePlayDownloader downloader) {
		this.downloader = downloader;
	}

	//set of all Expansion APK Files
	public static ZipResourceFile expansionFile;
	
	public void init() {
		// Build the full path to the app's expansion files
		try {
			// Opens the zip only when no instance has opened it yet, so later init calls reuse the
			// same static zip.
			if (expansionFile == null) {
				// The same version number is passed for both the main and the patch expansion
				// file.
				expansionFile = APKExpansionSupport.getAPKExpansionZipFile(
						downloader.act.getApplicationContext(), GooglePlayDownloader.expansionChangeVersionNumber,
						GooglePlayDownloader.expansionChangeVersionNumber);
				if(expansionFile == null)
					Log.e("downloaderinterface", "expansionFile still null");
			}
		} catch (IOException e) {
			// After a failure expansionFile stays null, so content and media lookups log and
			// return null, and existence checks report false.
			e.printStackTrace();
		}
	}

	public byte[] getAssetFileContent(String path) {
		byte[] buffer = null;
		try {
			if(expansionFile == null){
				Log.e("downloaderinterface", "expansionFile still null");
				return null;
			}else{
				InputStream is = expansionFile.getInputStream(path);
				if(is == null) {
					Log.e("NativeLibrary", "File not found: " + path);
					return null;
				}
				// Read to the end: a compressed entry's stream may report less than it holds and
				// may fill only part of a buffer per read.
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				for (int n; (n = is.read(chunk)) != -1;)
					content.write(chunk, 0, n);
				buffer = content.toByteArray();
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return buffer;
	}

	public boolean doesAssetFileExists(String path) {
		try {
				// Any exception, including one thrown because the zip was never opened, counts as
				// the file being absent.
				InputStream is = expansionFile.getInputStream(path);
				if(is == null)
					return false;
				is.close();
				return true;
		} catch (Exception e) {
			return false;
		}
	}


	public MediaFilePackage getMediaFilePackage(String shortPath) {
		if (expansionFile == null) {
			Log.e("downloaderinterface", "expansionfile still null");
			return null;
		}
		AssetFileDescriptor assetDescriptor = expansionFile.getAssetFileDescriptor(shortPath);
		if(assetDescriptor == null){
			Log.e("downloaderinterface", shortPath +" not found");
			return null;
		}
		FileDescriptor fd = assetDescriptor.getFileDescriptor();
		long offset = assetDescriptor.getStartOffset();
		long length = assetDescriptor.getLength();
		
		// The offset and length locate the entry inside the file the descriptor refers to, so a
		// reader must seek to the offset rather than start at byte zero.
		return new MediaFilePackage(null, fd, offset, length);
	}
}

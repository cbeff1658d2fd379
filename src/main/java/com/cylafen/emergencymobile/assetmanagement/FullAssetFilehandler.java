/*
 * Reads assets packaged in the APK through the activity's AssetManager, so init has nothing to
 * prepare. Byte reads size their buffer from the descriptor length. Existence checks open a stream
 * and close it at once. Media requests return the descriptor's file, start offset and length.
 */
package com.cylafen.emergencymobile.assetmanagement;

import android.content.res.AssetFileDescriptor;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.utility.MediaFilePackage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads asset files bundled in the APK itself; file names get a ".mp3" suffix appended.
 */

public class FullAssetFilehandler implements AssetFilehandler{
	
	private EmergencyActivity act; 
	
	public FullAssetFilehandler(EmergencyActivity act) {
		this.act = act;
	}

	public void init() {
		
	}

	public byte[] getAssetFileContent(String path) {
		path = path+".mp3";
		byte[] buffer = null;
	    try {
	    	AssetFileDescriptor assetDescriptor = act.getAssets().openFd(path);
	        // The descriptor length is the asset's size in bytes, so the buffer is allocated to
	        // fit the whole file.
	        buffer = new byte[(int) assetDescriptor.getLength()];
	        InputStream is = assetDescriptor.createInputStream();
	        is.read(buffer);
	        is.close();
	        assetDescriptor.close();
	    } catch (IOException e)  {
	        // If openFd fails, the buffer is never allocated and the method returns null.
	        e.printStackTrace();
	    }
		return buffer;
	}
	
	public boolean doesAssetFileExists(String path) {
		try {
			// Only an IOException from opening means the asset is absent.
			act.getAssets().open(path+".mp3").close();
	        return true;
		} catch (IOException e) {
	        return false;
		}
	}


	public MediaFilePackage getMediaFilePackage(String shortPath) {
		AssetFileDescriptor assetDescriptor;
		try {
			assetDescriptor = act.getAssets().openFd(shortPath+".mp3");
			return new MediaFilePackage(null, assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(),
					assetDescriptor.getLength());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when openFd throws, for example when no asset has that name.
		return null;
	}

}

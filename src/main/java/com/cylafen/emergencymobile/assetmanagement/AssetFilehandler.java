/*
 * Defines how assets are read after init: whole contents as bytes, existence checks, or a
 * descriptor package for streaming media.
 */
package com.cylafen.emergencymobile.assetmanagement;

import com.cylafen.emergencymobile.utility.MediaFilePackage;

public interface AssetFilehandler {
	public void init();
	
	public byte[] getAssetFileContent(String path);
	
	public MediaFilePackage getMediaFilePackage(String shortPath);
	
	public boolean doesAssetFileExists(String path);
}

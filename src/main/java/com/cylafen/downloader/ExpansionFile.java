/*
 * Immutable holder describing one expansion file: whether it is the main file, its version number
 * and its expected size.
 */
package com.cylafen.downloader;

public class ExpansionFile {
    public final boolean mIsMain;
    public final int mFileVersion;
    public final long mFileSize;

    public ExpansionFile(boolean isMain, int fileVersion, long fileSize) {
        this.mIsMain = isMain;
        this.mFileVersion = fileVersion;
        this.mFileSize = fileSize;
    }
}

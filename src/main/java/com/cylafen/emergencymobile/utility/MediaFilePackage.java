/*
 * Bundles a file descriptor with the offset and length of a region inside it, plus the Closeable
 * that backs it, so both can be handed on together and released through one close call.
 */
package com.cylafen.emergencymobile.utility;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

public class MediaFilePackage {

	private long offset;
	private long length;
	private FileDescriptor fd;
	private Closeable is;

	public MediaFilePackage(Closeable is,FileDescriptor fd, long offset, long length) {

		this.setFd(fd);
		this.setLength(length);
		this.setOffset(offset);
		this.setIs(is);
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public FileDescriptor getFd() {
		return fd;
	}

	public void setFd(FileDescriptor fd) {
		this.fd = fd;
	}

	public Closeable getIs() {
		return is;
	}

	public void setIs(Closeable is) {
		this.is = is;
	}
	
	/**
	 * A null source is skipped, and an IOException is printed rather than thrown, so callers never
	 * see a failed close.
	 */
	public void close(){
		if(is==null)return;
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

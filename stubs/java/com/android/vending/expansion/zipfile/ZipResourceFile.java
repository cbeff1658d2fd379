// Stand-in for the Play expansion zip-file library (zip_file): reading entries of expansion files.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * The entries of one or more ZIP files as one tree, a later file's entries over an earlier's.
 * Only the central directory and the local headers are read when a file is added (where each
 * entry's data starts in its file); an entry's data only when it is asked for.
 */
public class ZipResourceFile {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int CEN_SIGNATURE = 0x02014b50;
    private static final int LOC_SIGNATURE = 0x04034b50;
    private static final int EOCD_SIZE = 22;
    private static final int CEN_SIZE = 46;
    private static final int LOC_SIZE = 30;

    private static final class Entry {
        File file;
        int method;
        long dataOffset;
        long compressedSize;
        long size;
    }

    private final HashMap<String, Entry> mEntries = new HashMap<>();

    void addPatchFile(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // The end record is the last 22 bytes, or before a comment of up to 65535 bytes.
            long length = raf.length();
            int tailLength = (int) Math.min(length, EOCD_SIZE + 0xFFFF);
            ByteBuffer tail = read(raf, length - tailLength, tailLength);
            int end = tailLength - EOCD_SIZE;
            while (end >= 0 && tail.getInt(end) != EOCD_SIGNATURE) {
                end--;
            }
            if (end < 0) {
                throw new ZipException("No ZIP file: " + file);
            }
            int count = tail.getShort(end + 10) & 0xFFFF;
            int cenLength = tail.getInt(end + 12);
            ByteBuffer cen = read(raf, tail.getInt(end + 16) & 0xFFFFFFFFL, cenLength);

            int pos = 0;
            for (int i = 0; i < count; i++) {
                if (cen.getInt(pos) != CEN_SIGNATURE) {
                    throw new ZipException("Bad central directory: " + file);
                }
                Entry entry = new Entry();
                entry.file = file;
                entry.method = cen.getShort(pos + 10) & 0xFFFF;
                entry.compressedSize = cen.getInt(pos + 20) & 0xFFFFFFFFL;
                entry.size = cen.getInt(pos + 24) & 0xFFFFFFFFL;
                int nameLength = cen.getShort(pos + 28) & 0xFFFF;
                int extraLength = cen.getShort(pos + 30) & 0xFFFF;
                int commentLength = cen.getShort(pos + 32) & 0xFFFF;
                long locOffset = cen.getInt(pos + 42) & 0xFFFFFFFFL;
                String name = new String(cen.array(), pos + CEN_SIZE, nameLength, StandardCharsets.UTF_8);

                // The local header's name and extra field may differ in length from the central
                // directory's; the data follows the local ones.
                ByteBuffer loc = read(raf, locOffset, LOC_SIZE);
                if (loc.getInt(0) != LOC_SIGNATURE) {
                    throw new ZipException("Bad local header of " + name + ": " + file);
                }
                entry.dataOffset = locOffset + LOC_SIZE + (loc.getShort(26) & 0xFFFF) + (loc.getShort(28) & 0xFFFF);
                if (!name.endsWith("/")) {
                    mEntries.put(name, entry);
                }
                pos += CEN_SIZE + nameLength + extraLength + commentLength;
            }
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The entry's bytes, all in memory (available() gives the whole size); null when the path is
     * not an entry.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        Entry entry = mEntries.get(assetPath);
        if (entry == null) {
            return null;
        }
        byte[] data;
        try (RandomAccessFile raf = new RandomAccessFile(entry.file, "r")) {
            // One byte more than the data: the inflater in nowrap mode may need it.
            data = new byte[(int) entry.compressedSize + 1];
            raf.seek(entry.dataOffset);
            raf.readFully(data, 0, data.length - 1);
        }
        if (entry.method == ZipEntry.STORED) {
            return new ByteArrayInputStream(data, 0, data.length - 1);
        }
        if (entry.method != ZipEntry.DEFLATED) {
            throw new ZipException("Unsupported method " + entry.method + ": " + assetPath);
        }
        Inflater inflater = new Inflater(true);
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data), inflater)) {
            return new ByteArrayInputStream(in.readNBytes((int) entry.size));
        } finally {
            inflater.end();
        }
    }

    /**
     * A descriptor of the entry's bytes within its file, for media players; null when the path is
     * not an entry or the entry is compressed.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry entry = mEntries.get(assetPath);
        if (entry == null || entry.method != ZipEntry.STORED) {
            return null;
        }
        try {
            return new AssetFileDescriptor(
                    ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY),
                    entry.dataOffset, entry.size);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}

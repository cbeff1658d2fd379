/*
 * Builds the expansion file as a stored ZIP. Each data file gets a local header and its bytes,
 * while its central record is collected in a buffer. A padding entry is then sized so that it, the
 * central directory and the 22-byte end record end the file exactly at the expected size. The
 * central directory and end record are written last.
 */
package com.cylafen.emergencymobile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

/**
 * Test helper: puts the expansion file where Play would have delivered it. A plain ZIP of the
 * sample game data in stubs/data, every entry stored, then a stored entry of zeros that pads the
 * file to the size EmergencyActivity expects; the zeros are a sparse hole, not written bytes.
 */
public class ObbFile {

	private static final String PADDING = "padding";
	/**
	 * A crcLength of -1 means no CRC is cached yet; the cache is static, so later installs of the
	 * same length reuse it.
	 */
	private static long crcLength = -1, crcValue;

	public static File install(Context context) throws IOException {
		int version = EmergencyActivity.getLastVersionWithExpansionFileChange(BuildConfig.VERSION_CODE);
		long size = EmergencyActivity.getMainExpFileSize(version);
		File obb = new File(context.getObbDir(), "main." + version + "." + context.getPackageName() + ".obb");
		obb.getParentFile().mkdirs();
		Path data = Paths.get("stubs/data");
		List<Path> files;
		try (Stream<Path> walk = Files.walk(data)) {
			// Sorting fixes the order of the entries from one run to the next.
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		// It holds every central record (46 bytes plus the name) and the end record; more than 64
		// KiB overflows it.
		ByteBuffer central = ByteBuffer.allocate(64 * 1024).order(ByteOrder.LITTLE_ENDIAN);
		try (RandomAccessFile out = new RandomAccessFile(obb, "rw")) {
			// Truncates an earlier file, so the gap left by seek() is a fresh hole.
			out.setLength(0);
			for (Path file : files) {
				byte[] bytes = Files.readAllBytes(file);
				CRC32 crc = new CRC32();
				crc.update(bytes);
				// ZIP names use forward slashes, so Windows separators are replaced.
				entry(out, central, data.relativize(file).toString().replace('\\', '/'), bytes.length, crc.getValue());
				out.write(bytes);
			}
			long centralSize = central.position() + 46 + PADDING.length();
			// For example, with size 1000, the pointer at 100 and 51 bytes of records: centralSize
			// is 51 + 46 + 7 = 104, and zeros = 1000 − 100 − 37 − 104 − 22 = 737.
			long zeros = size - out.getFilePointer() - 30 - PADDING.length() - centralSize - 22;
			entry(out, central, PADDING, zeros, zerosCrc(zeros));
			// The write after this seek extends the file, and the skipped range reads back as
			// zeros.
			out.seek(out.getFilePointer() + zeros);
			// The count includes the padding entry.
			int centralStart = (int) out.getFilePointer(), count = files.size() + 1;
			central.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) count)
					.putShort((short) count).putInt((int) centralSize).putInt(centralStart).putShort((short) 0);
			out.write(central.array(), 0, central.position());
		}
		return obb;
	}

	/** Writes the local header at the current position and adds the entry's central record. */
	private static void entry(RandomAccessFile out, ByteBuffer central, String name, long length, long crc) throws IOException {
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		ByteBuffer local = ByteBuffer.allocate(30 + n.length).order(ByteOrder.LITTLE_ENDIAN);
		// The central record points to this header by its offset.
		int offset = (int) out.getFilePointer();
		// Compression method 0 (stored), so the compressed and uncompressed sizes are both length.
		local.putInt(0x04034b50).putShort((short) 10).putShort((short) 0).putShort((short) 0).putShort((short) 0)
				.putShort((short) 0x21).putInt((int) crc).putInt((int) length).putInt((int) length)
				.putShort((short) n.length).putShort((short) 0).put(n);
		out.write(local.array());
		central.putInt(0x02014b50).putShort((short) 10).putShort((short) 10).putShort((short) 0).putShort((short) 0)
				.putShort((short) 0).putShort((short) 0x21).putInt((int) crc).putInt((int) length).putInt((int) length)
				.putShort((short) n.length).putShort((short) 0).putShort((short) 0).putShort((short) 0)
				.putShort((short) 0).putInt(0).putInt(offset).put(n);
	}

	private static long zerosCrc(long length) {
		if (length != crcLength) {
			CRC32 crc = new CRC32();
			byte[] zeros = new byte[1 << 20];
			// The CRC is fed in 1 MiB chunks of zeros, so no buffer of the full length is needed.
			for (long left = length; left > 0; left -= zeros.length)
				crc.update(zeros, 0, (int) Math.min(left, zeros.length));
			crcLength = length;
			crcValue = crc.getValue();
		}
		return crcValue;
	}
}

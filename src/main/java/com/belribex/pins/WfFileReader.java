/*
 * Reads a chunked binary file and returns one decrypted chunk. findChunk checks an 8-byte
 * signature, reads a byte-order flag, skips a 2-byte field and requires a header chunk. It then
 * reads chunks through readChunk until one matches the requested category and id, or the end chunk
 * appears. decryptChunks replaces the match's data according to its type.
 */
package com.belribex.pins;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class WfFileReader {

	public static Chunk findChunk(String filePath, int type, int id) throws IOException {
		File file = new File(filePath);

		List<Chunk> chunks = new ArrayList<Chunk>();

		RandomAccessFile raFile = new RandomAccessFile(file, "r");

		byte[] bs = new byte[8];
		raFile.readFully(bs);
		if (!"5746464f524d4154".equals(CryptoHelper.toHexString(bs))) {
			throw new IOException("Not a WF file.");
		}

		// A flag byte of 0 selects little-endian for all later numbers; any other value selects
		// big-endian.
		boolean littleEndian = raFile.read() == 0;

		// Header field that is skipped
		if (littleEndian) {
			readLeShort(raFile);
		} else {
			raFile.readUnsignedShort();
		}

		Chunk chunk = readChunk(raFile, littleEndian);
		if (chunk.type != 0) {
			throw new IOException("WF file first chunk is not a header");
		}

		while (true) {
			chunk = readChunk(raFile, littleEndian);

			if (chunk.type == -1) {
				break;
			}

			checkChunkType(chunk.type);

			// The hundreds give the category and the last two digits the encryption code:
			// findChunk(path, 3, 7) matches type 305 with id 7, then AES-decrypts it.
			if (chunk.type / 100 == type && chunk.id == id) {
				chunks.add(chunk);
				// The list only ever holds this one chunk, so only the returned chunk is
				// decrypted.
				decryptChunks(chunks);
				raFile.close();
				return chunk;
			}
		}
		raFile.close();
		// Reaching the end chunk without a match yields null.
		return null;
	}

	// The last two decimal digits of the chunk type select how its data is encrypted
	private static void decryptChunks(List<Chunk> chunks) {
		for (Chunk chunk : chunks) {
			switch (chunk.type % 100) {
				// The first 16 bytes are split off and passed with the remainder to xorInPlace;
				// chunk.data becomes that remainder, 16 bytes shorter.
				case 2:
					byte[] iv = new byte[16];
					System.arraycopy(chunk.data, 0, iv, 0, 16);
					byte[] data = new byte[chunk.data.length - 16];
					System.arraycopy(chunk.data, 16, data, 0, data.length);
					CryptoHelper.xorInPlace(iv, data);
					chunk.data = data;
					break;
				case 3:
					// DES and DESede take an 8-byte leading IV and AES a 16-byte one, matching
					// their block sizes; key lengths are 64, 192 and 128 bits.
					iv = new byte[8];
					System.arraycopy(chunk.data, 0, iv, 0, 8);
					data = new byte[chunk.data.length - 8];
					System.arraycopy(chunk.data, 8, data, 0, data.length);
					chunk.data = CryptoHelper.decrypt("DES", CryptoHelper.deriveKey(new String(new byte[]{}), CryptoHelper.fromHexString(new String(new byte[]{})), 64), iv, data);
					break;
				case 4:
					iv = new byte[8];
					System.arraycopy(chunk.data, 0, iv, 0, 8);
					data = new byte[chunk.data.length - 8];
					System.arraycopy(chunk.data, 8, data, 0, data.length);
					chunk.data = CryptoHelper.decrypt("DESede", CryptoHelper.deriveKey(new String(new byte[]{}), CryptoHelper.fromHexString(new String(new byte[]{})), 192), iv, data);
					break;
				case 5:
					iv = new byte[16];
					System.arraycopy(chunk.data, 0, iv, 0, 16);
					data = new byte[chunk.data.length - 16];
					System.arraycopy(chunk.data, 16, data, 0, data.length);
					chunk.data = CryptoHelper.decrypt("AES", CryptoHelper.deriveKey(new String(new byte[]{}), CryptoHelper.fromHexString(new String(new byte[]{})), 128), iv, data);
					break;
				default:
			}
		}
	}

	/**
	 * Layout: length, type and id as 4-byte integers in the file's byte order, then the data, then
	 * 4 bytes kept as a hex checksum that is not verified. A length of 0 or less leaves data null.
	 */
	private static Chunk readChunk(RandomAccessFile raFile, boolean littleEndian) throws IOException {
		Chunk chunk = new Chunk();
		int length = littleEndian ? readLeInt(raFile) : raFile.readInt();
		chunk.type = littleEndian ? readLeInt(raFile) : raFile.readInt();
		chunk.id = littleEndian ? readLeInt(raFile) : raFile.readInt();

		if (length > 0) {
			byte[] data = new byte[length];
			raFile.readFully(data);
			chunk.data = data;
		}

		byte[] hash = new byte[4];
		raFile.readFully(hash);
		chunk.checksum = CryptoHelper.toHexString(hash);

		return chunk;
	}

	private static void checkChunkType(int chunkType) throws IOException {
		if (chunkType == 0) {
			throw new IOException("Data chunk type can not be header chunk type: 0x0");
		} else if (chunkType == -1) {
			throw new IOException("Data chunk type can not be end chunk type: 0xffffffff");
		}
	}

	private static int bytesToShort(byte[] bytes) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(bytes);
		bb.flip();//need flip
		// Masking makes the value unsigned, so bytes FF FF give 65535 rather than -1.
		return bb.getShort() & 0xffff;
	}

	private static int bytesToInt(byte[] bytes) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(bytes);
		// flip resets the position to 0 so getInt reads the four bytes just put.
		bb.flip();//need flip
		return bb.getInt();
	}

	private static int readLeShort(RandomAccessFile raFile) throws IOException {
		byte[] bs = new byte[2];
		raFile.readFully(bs);
		return bytesToShort(bs);
	}

	private static int readLeInt(RandomAccessFile raFile) throws IOException {
		byte[] bs = new byte[4];
		raFile.readFully(bs);
		return bytesToInt(bs);
	}

	/**
	 * Type 0 marks the header and -1 the end; data is replaced by its decrypted form.
	 */
	public static final class Chunk {
		int type;
		public byte[] data;
		int id;
		String checksum;
	}
}

package com.belribex.pins;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * WF read utils.
 */
@SuppressWarnings("unused")
public final class WfReader {

    /**
     * WF file chunk wrapper.
     */
    public static final class WfChunk {
        int chunkType;
        int chunkSubtype;
        public byte[] data;
        String checksum;
    }

    /**
     * Read WF item from assets or local file to get plain data.
     *
     * @param context
     *            Android Context
     * @param wfName
     *            WF asset path, or local file path starting with '/' or 'file://'
     * @param chunkType
     *            Content chunk type
     * @param chunkSubtype
     *            Content chunk subtype
     * @return Matching chunk with decrypted data, or null if not found
     */
    public static WfChunk readChunk(Context context, String wfName, int chunkType, int chunkSubtype) throws IOException {
        if (wfName.startsWith("file://") || wfName.startsWith("/")) {
            return readChunkFromFile(wfName, chunkType, chunkSubtype);
        } else {
            return readChunkFromStream(context.getAssets().open(wfName), chunkType, chunkSubtype);
        }
    }

    private static WfChunk readChunkFromStream(InputStream is, int chunkType, int chunkSubtype) throws IOException {
        List<WfChunk> chunks = new ArrayList<WfChunk>();

        String magic = CryptoHelper.toHexString(readBytes(is, 8));
        if (!"5746464f524d4154".equals(magic)) {
            throw new IOException("Not a WF file.");
        }

        boolean le = readBytes(is, 1)[0] == 0;
        int version = bytesToShort(readBytes(is, 2), le);

        WfChunk header = readNextChunkFromStream(is, le);
        if (header.chunkType != 0) {
            throw new IOException("WF file first chunk is not a header");
        }

        for (;;) {
            WfChunk chunk = readNextChunkFromStream(is, le);
            if (chunk.chunkType == -1) {
                break;
            }

            checkChunkType(chunk.chunkType);

            int mainChunkType = chunk.chunkType / 100;
            if (mainChunkType == chunkType && chunk.chunkSubtype == chunkSubtype) {
                chunks.add(chunk);
                decryptChunks(chunks);
                is.close();
                return chunk;
            }
        }
        is.close();
        return null;
    }

    private static WfChunk readChunkFromFile(String wfPath, int chunkType, int chunkSubtype) throws IOException {
        if (wfPath.startsWith("file://")) {
            wfPath = wfPath.substring("file://".length());
        }

        List<WfChunk> chunks = new ArrayList<>();

        RandomAccessFile raf = new RandomAccessFile(new File(wfPath), "r");
        byte[] magicData = new byte[8];
        raf.readFully(magicData);
        String magic = CryptoHelper.toHexString(magicData);
        if (!"5746464f524d4154".equals(magic)) {
            throw new IOException("Not a WF file.");
        }

        int order = raf.read();
        boolean le = order == 0;
        int version = le ? readShortLE(raf) : raf.readUnsignedShort();

        WfChunk header = readNextChunk(raf, le);
        if (header.chunkType != 0) {
            throw new IOException("WF file first chunk is not a header");
        }

        for (;;) {
            WfChunk chunk = readNextChunk(raf, le);
            if (chunk.chunkType == -1) {
                break;
            }

            checkChunkType(chunk.chunkType);

            int mainChunkType = chunk.chunkType / 100;
            if (mainChunkType == chunkType && chunk.chunkSubtype == chunkSubtype) {
                chunks.add(chunk);
                decryptChunks(chunks);
                raf.close();
                return chunk;
            }
        }
        raf.close();
        return null;
    }

    private static void decryptChunks(List<WfChunk> chunks) {
        for (WfChunk chunk : chunks) {
            int type = chunk.chunkType % 100;
            switch (type) {
                case 2:
                    byte[] key1 = new byte[16];
                    System.arraycopy(chunk.data, 0, key1, 0, key1.length);
                    byte[] value1 = new byte[chunk.data.length - key1.length];
                    System.arraycopy(chunk.data, key1.length, value1, 0, value1.length);
                    CryptoHelper.xorInPlace(key1, value1);
                    chunk.data = value1;
                    break;

                case 3: // DES
                    byte[] ivdes = new byte[8];
                    System.arraycopy(chunk.data, 0, ivdes, 0, ivdes.length);
                    byte[] edes = new byte[chunk.data.length - ivdes.length];
                    System.arraycopy(chunk.data, ivdes.length, edes, 0, edes.length);
                    chunk.data = CryptoHelper.decrypt("DES",
                            CryptoHelper.deriveKey(new String(new byte[]{}),
                                    CryptoHelper.fromHexString(new String(new byte[]{})), 64),
                            ivdes, edes);
                    break;

                case 4: // DESede
                    byte[] ives = new byte[8];
                    System.arraycopy(chunk.data, 0, ives, 0, ives.length);
                    byte[] ees = new byte[chunk.data.length - ives.length];
                    System.arraycopy(chunk.data, ives.length, ees, 0, ees.length);
                    chunk.data = CryptoHelper.decrypt("DESede",
                            CryptoHelper.deriveKey(new String(new byte[]{}),
                                    CryptoHelper.fromHexString(new String(new byte[]{})), 192),
                            ives, ees);
                    break;

                case 5: // AES
                    byte[] ivz = new byte[16];
                    System.arraycopy(chunk.data, 0, ivz, 0, ivz.length);
                    byte[] ez = new byte[chunk.data.length - ivz.length];
                    System.arraycopy(chunk.data, ivz.length, ez, 0, ez.length);
                    chunk.data = CryptoHelper.decrypt("AES",
                            CryptoHelper.deriveKey(new String(new byte[]{}),
                                    CryptoHelper.fromHexString(new String(new byte[]{})), 128),
                            ivz, ez);
                    break;

                default:
                    break;
            }
        }
    }

    private static WfChunk readNextChunk(RandomAccessFile raf, boolean le) throws IOException {
        WfChunk chunk = new WfChunk();
        int length = le ? readIntLE(raf) : raf.readInt();
        chunk.chunkType = le ? readIntLE(raf) : raf.readInt();
        chunk.chunkSubtype = le ? readIntLE(raf) : raf.readInt();
        if (length > 0) {
            byte[] data = new byte[length]; // must lt 2G
            raf.readFully(data);
            chunk.data = data;
        }
        byte[] checkdata = new byte[4];
        raf.readFully(checkdata);
        chunk.checksum = CryptoHelper.toHexString(checkdata);
        return chunk;
    }

    private static WfChunk readNextChunkFromStream(InputStream is, boolean le) throws IOException {
        WfChunk chunk = new WfChunk();
        int length = bytesToInt(readBytes(is, 4), le);
        chunk.chunkType = bytesToInt(readBytes(is, 4), le);
        chunk.chunkSubtype = bytesToInt(readBytes(is, 4), le);
        if (length > 0) {
            chunk.data = readBytes(is, length);
        }
        chunk.checksum = CryptoHelper.toHexString(readBytes(is, 4));
        return chunk;
    }

    private static void checkChunkType(int chunkType) throws IOException {
        if (chunkType == 0)
            throw new IOException("Data chunk type can not be header chunk type: 0x0");
        if (chunkType == 0xffffffff)
            throw new IOException("Data chunk type can not be end chunk type: 0xffffffff");
    }

    private static int bytesToShort(byte[] bytes, boolean le) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.order(le ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        bb.put(bytes);
        ((Buffer) bb).flip();
        int i = bb.getShort();
        return i & 0xffff;
    }

    private static int bytesToInt(byte[] bytes, boolean le) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.order(le ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        bb.put(bytes);
        ((Buffer) bb).flip();
        return bb.getInt();
    }

    private static int readShortLE(RandomAccessFile raf) throws IOException {
        byte[] data = new byte[2];
        raf.readFully(data);
        return bytesToShort(data, true);
    }

    private static int readIntLE(RandomAccessFile raf) throws IOException {
        byte[] data = new byte[4];
        raf.readFully(data);
        return bytesToInt(data, true);
    }

    private static byte[] readBytes(InputStream in, int max) throws IOException {
        skipFully(in, 0);

        ByteArrayOutputStream baos = new ByteArrayOutputStream(max <= 0 ? 32 : max);
        int defBufferSize = 16384;

        int maxBufferSize = defBufferSize;
        if (max <= 0) {
            byte[] buffer = new byte[maxBufferSize];
            int read;
            while ((read = in.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
        } else {
            int bufferSize = max < maxBufferSize ? max : maxBufferSize;
            byte[] buffer = new byte[bufferSize];
            int totalReadSize = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
                totalReadSize += read;
                if (totalReadSize == max) {
                    break;
                }
                int nextReadSize = max - totalReadSize;
                if (nextReadSize < bufferSize) {
                    buffer = new byte[nextReadSize];
                }
            }
        }
        flushQuietly(baos);
        byte[] bytes = baos.toByteArray();
        closeQuietly(baos);
        return bytes;
    }

    // #############################################################################
    // ## IO Utils
    // #############################################################################

    private static void skipFully(InputStream in, long skip) throws IOException {
        while (skip > 0) {
            skip -= in.skip(skip);
        }
    }

    private static void flushQuietly(Flushable... os) {
        for (Flushable o : os) {
            if (o != null) {
                try {
                    o.flush();
                } catch (Exception ignored) {}
            }
        }
    }

    private static void closeQuietly(Closeable... os) {
        for (Closeable o : os) {
            if (o != null) {
                try {
                    o.close();
                } catch (Exception ignored) {}
            }
        }
    }

}

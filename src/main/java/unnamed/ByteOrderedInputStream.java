/*
 * Reads primitive values from a wrapped InputStream through a DataInputStream, and keeps a running
 * count of consumed bytes in bytesRead. Short, int and long values are built by hand from single
 * bytes, so they follow the switchable byteOrder field, which starts as big-endian. Float and
 * double reuse the int and long readers, so they follow byteOrder too. Char, boolean, UTF and
 * full-buffer reads are passed straight to DataInputStream. mark, reset and skipBytes throw, and
 * forward skipping goes through skipFully instead.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class ByteOrderedInputStream extends InputStream implements DataInput {
    public final DataInputStream dataStream;
    /**
     * Scratch space that skipFully uses when skip() makes no progress. It is allocated with 8192
     * bytes on first need and then reused.
     */
    public byte[] buffer;

    /**
     * Total stream length when it is known: the array size for the byte-array constructor, or the
     * value copied from a wrapped instance of this class. Otherwise it is -1.
     */
    public int length;
    public int bytesRead;
    /**
     * Decides how readShort, readUnsignedShort, readInt and readLong put bytes together. It is
     * public, so callers may switch it between reads.
     */
    public ByteOrder byteOrder;

    public ByteOrderedInputStream(InputStream inputStream) {
        this(inputStream, 0);
    }

    public ByteOrderedInputStream(InputStream inputStream, int offset) {
        this.byteOrder = ByteOrder.BIG_ENDIAN;
        this.dataStream = new DataInputStream(inputStream);
        // The mark is set on the underlying DataInputStream. This class's own mark() always
        // throws.
        this.dataStream.mark(0);
        this.bytesRead = 0;
        // Wrapping another instance of this class carries its known length over. Any other stream
        // leaves the length unknown (-1).
        if (inputStream instanceof ByteOrderedInputStream) {
            this.length = ((ByteOrderedInputStream)inputStream).length;
        } else {
            this.length = -1;
        }
    }

    public ByteOrderedInputStream(byte[] bytes) {
        this(new ByteArrayInputStream(bytes), 0);
        // Runs after the delegated constructor, so it replaces the -1 set there with the array
        // size.
        this.length = bytes.length;
    }

    public final void skipFully(int amountBytes) throws IOException {
        int amountBytesSkipped;
        int skippedBytesTotal;
        // skip() may return 0 before end of stream, so it alone cannot tell a stall from EOF. In
        // that case a read into the scratch buffer makes progress or returns -1. Example: skipping
        // 10000 bytes when skip() returns 0 reads 8192 bytes, then 1808.
        for(skippedBytesTotal = 0; skippedBytesTotal < amountBytes; skippedBytesTotal += amountBytesSkipped) {
            amountBytesSkipped = (int)this.dataStream.skip((long)(amountBytes - skippedBytesTotal));
            if (amountBytesSkipped <= 0) {
                if (this.buffer == null) {
                    this.buffer = new byte[8192];
                }

                int amountBytes2Skip = Math.min(8192, amountBytes - skippedBytesTotal);
                amountBytesSkipped = this.dataStream.read(this.buffer, 0, amountBytes2Skip);
                if (amountBytesSkipped == -1) {
                    throw new EOFException("Reached EOF while skipping " + amountBytes + " bytes.");
                }
            }
        }

        // The count is only updated after the whole amount is skipped, so an EOFException leaves
        // bytesRead unchanged.
        this.bytesRead += skippedBytesTotal;
    }

    @Override
    public final int available() throws IOException {
        return this.dataStream.available();
    }

    @Override
    public final void mark(int readLimit) {
        throw new UnsupportedOperationException("Mark is currently unsupported");
    }

    @Override
    public final int read() throws IOException {
        // Counted before reading, so a -1 result at end of stream still adds one.
        ++this.bytesRead;
        return this.dataStream.read();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        length = this.dataStream.read(buffer, offset, length);
        // A -1 result at end of stream adds nothing, because of the max with 0.
        this.bytesRead += Math.max(length, 0);
        return length;
    }

    @Override
    public final boolean readBoolean() throws IOException {
        ++this.bytesRead;
        return this.dataStream.readBoolean();
    }

    @Override
    public final byte readByte() throws IOException {
        ++this.bytesRead;
        int ch = this.dataStream.read();
        if (ch < 0) {
            throw new EOFException();
        } else {
            return (byte)ch;
        }
    }

    @Override
    public final char readChar() throws IOException {
        this.bytesRead += 2;
        // DataInputStream.readChar is always big-endian, whatever byteOrder says.
        return this.dataStream.readChar();
    }

    @Override
    public final double readDouble() throws IOException {
        // Reuses readLong, so the bits follow byteOrder and the 8 bytes are counted there.
        return Double.longBitsToDouble(this.readLong());
    }

    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(this.readInt());
    }

    @Override
    public final void readFully(byte[] buffer) throws IOException {
        this.bytesRead += buffer.length;
        this.dataStream.readFully(buffer);
    }

    @Override
    public final void readFully(byte[] buffer, int offset, int length) throws IOException {
        this.bytesRead += length;
        this.dataStream.readFully(buffer, offset, length);
    }

    @Override
    public final int readInt() throws IOException {
        // The 4 bytes are counted before reading, so the count includes them even when
        // EOFException follows.
        this.bytesRead += 4;
        InputStream in = this.dataStream;
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        // read() returns -1 at end of stream, so OR-ing the four values is negative only if at
        // least one byte was missing.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        } else if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            // Example: bytes 01 02 03 04 give 0x04030201 here and 0x01020304 in the big-endian
            // branch.
            return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
        } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
        } else {
            // ByteOrder has only the two constants, so this branch is reached only when byteOrder
            // is null. The 4 bytes have still been consumed.
            Logger.warn(this.byteOrder, "Invalid byte order: ");
            return 0;
        }
    }

    @Override
    public final String readLine() {
        // Logs to the Android log and returns null without reading anything.
        Log.d("ExifInterface", "Currently unsupported");
        return null;
    }

    @Override
    public final long readLong() throws IOException {
        this.bytesRead += 8;
        InputStream in = this.dataStream;
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        int ch5 = in.read();
        int ch6 = in.read();
        int ch7 = in.read();
        int ch8 = in.read();
        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0) {
            throw new EOFException();
        } else if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            // The two lowest bytes are joined as an int and then widened. Their sum is at most
            // 0xFFFF, so no sign extension occurs.
            return ((long)ch8 << 56) + ((long)ch7 << 48) + ((long)ch6 << 40) + ((long)ch5 << 32) + ((long)ch4 << 24) + ((long)ch3 << 16) + (long)((ch2 << 8) + ch1);
        } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            return ((long)ch1 << 56) + ((long)ch2 << 48) + ((long)ch3 << 40) + ((long)ch4 << 32) + ((long)ch5 << 24) + ((long)ch6 << 16) + (long)((ch7 << 8) + ch8);
        } else {
            Logger.warn(this.byteOrder, "Invalid byte order: ");
            return 0L;
        }
    }

    @Override
    public final short readShort() throws IOException {
        this.bytesRead += 2;
        InputStream in = this.dataStream;
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        } else if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            // The cast makes the result signed. Example: big-endian bytes FF 7F give 0xFF7F, which
            // is 65407, cast to -129.
            return (short)((ch2 << 8) + ch1);
        } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            return (short)((ch1 << 8) + ch2);
        } else {
            Logger.warn(this.byteOrder, "Invalid byte order: ");
            return 0;
        }
    }

    @Override
    public final String readUTF() throws IOException {
        this.bytesRead += 2;
        return this.dataStream.readUTF();
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        ++this.bytesRead;
        return this.dataStream.readUnsignedByte();
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        this.bytesRead += 2;
        InputStream in = this.dataStream;
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        } else if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            // Unlike readShort, there is no cast, so the result stays in the range 0 to 65535.
            return (ch2 << 8) + ch1;
        } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            return (ch1 << 8) + ch2;
        } else {
            Logger.warn(this.byteOrder, "Invalid byte order: ");
            return 0;
        }
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException("Reset is currently unsupported");
    }

    @Override
    public final int skipBytes(int length) {
        // Always throws. Callers that need to skip use skipFully.
        throw new UnsupportedOperationException("skipBytes is currently unsupported");
    }
}

// Stand-in for the Decoder Base64 library (BASE64Encoder), written on java.util.Base64.
package Decoder;

import java.util.Base64;

/**
 * Base64 编码器：输出与旧 sun.misc 编码器相同的 MIME 文本
 */
public class BASE64Encoder {
    /** Bytes per output line: 57 bytes give 76 Base64 characters. */
    private static final int BYTES_PER_LINE = 57;

    /**
     * Encodes the bytes as Base64 text in lines of at most 76 characters, each line (the last
     * one too) ending with "\n". An empty array gives "".
     */
    public String encodeBuffer(byte[] aBuffer) {
        Base64.Encoder encoder = Base64.getEncoder();
        StringBuilder sb = new StringBuilder();
        for (int start = 0; start < aBuffer.length; start += BYTES_PER_LINE) {
            int end = Math.min(start + BYTES_PER_LINE, aBuffer.length);
            byte[] line = new byte[end - start];
            System.arraycopy(aBuffer, start, line, 0, line.length);
            sb.append(encoder.encodeToString(line));
            sb.append('\n');
        }
        return sb.toString();
    }
}

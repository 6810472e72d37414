// Stand-in for the Decoder Base64 library (BASE64Decoder), written on java.util.Base64.
package Decoder;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 解码器：接受带换行的 MIME 文本
 */
public class BASE64Decoder {
    /**
     * Decodes Base64 text. Line breaks (and any other character outside the Base64 alphabet)
     * are skipped. Malformed text, such as misplaced padding, throws IOException.
     */
    public byte[] decodeBuffer(String aBuffer) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(aBuffer);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}

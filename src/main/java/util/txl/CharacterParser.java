/*
 * Builds a string where each two-byte GBK character falling in one of the CODES ranges is replaced
 * by that range's letter and every other character is copied; one shared instance is used through
 * getInstance.
 */
package util.txl;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音（用于通讯录排序和按拼音搜索）：每个常用汉字换成它拼音的首字母（小写），
 * 其他字符原样保留。按 GB2312 一级汉字按拼音排序的区位码范围查首字母，不带大字库。
 */
public class CharacterParser {

    /** 各首字母在 GB2312 一级汉字里的起始区位码，最后一个是一级汉字的结束 */
    private static final int[] CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
            3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * One shorter than CODES, so CODES[i + 1] always exists; letters without an entry here are
     * never produced.
     */
    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
            'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /** 如 "张三a" 得到 "zsa" */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            char letter = firstLetter(c);
            sb.append(letter != 0 ? letter : c);
        }
        return sb.toString();
    }

    /** 一级汉字的拼音首字母，其他字符返回 0 */
    private char firstLetter(char c) {
        // ASCII is kept as is without encoding.
        if (c < 0x80) {
            return 0;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        if (bytes.length != 2) {
            return 0;
        }
        // Turns the two GBK bytes into a zone × 100 + position code: bytes 0xB0 0xA1 give 16 × 100
        // + 1 = 1601, the first CODES entry, so 'a'.
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= CODES[i] && code < CODES[i + 1]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}

/*
 * Guesses a charset name for a byte buffer. A caller-supplied CHARACTER_SET hint wins outright.
 * Otherwise one pass checks the bytes against UTF-8, Shift_JIS and ISO-8859-1 rules at once,
 * dropping each encoding as soon as a byte breaks its rules and counting statistics that later
 * break ties. The only shared state is the platform default charset, read once at class load; it
 * favours SJIS on Japanese-default platforms and is the last-resort answer.
 */
package image.decode;

import com.google.zxing.DecodeHintType;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Guesses the character encoding of decoded byte data.
 */
public final class CharsetDetector {

    /**
     * This is true when the platform default is SJIS or EUC_JP; in that case any input still valid
     * as Shift_JIS is reported as SJIS.
     */
    private static final boolean sjisLikeCharset;
    private static final String defaultCharsetName = Charset.defaultCharset().name(); //获取平台当前所使用的字符集

    //静态代码块在JVM加载类时执行一次
    static {
        sjisLikeCharset = "SJIS".equalsIgnoreCase(defaultCharsetName)
                || "EUC_JP".equalsIgnoreCase(defaultCharsetName);
    }

    /**
     * 猜测字节数据的字符集：hints 中有 CHARACTER_SET 时直接返回它，
     * 否则按 UTF8、SJIS、ISO8859_1 的特征判断，都不符合时返回平台默认字符集
     */
    public static String detectCharset(byte[] bytes, Map<DecodeHintType, ?> hints) {
        // A CHARACTER_SET hint skips all byte inspection, and the hint value's toString is
        // returned as is.
        if (hints != null) {
            DecodeHintType characterEncodingHint = DecodeHintType.CHARACTER_SET;
            if (hints.containsKey(characterEncodingHint)) {
                return hints.get(characterEncodingHint).toString();
            }
        }

        int length = bytes.length;
        boolean canBeISO88591 = true;
        boolean canBeShiftJIS = true;
        boolean canBeUTF8 = true;
        // Counts the continuation bytes still owed by the current UTF-8 sequence; sjisBytesLeft
        // does the same for a Shift_JIS trail byte.
        int utf8BytesLeft = 0;
        int utf8TwoByteChars = 0;
        int utf8ThreeByteChars = 0;
        int utf8FourByteChars = 0;
        int sjisBytesLeft = 0;
        int sjisKatakanaCount = 0;
        int sjisCurrentKatakanaRun = 0;
        int sjisMaxKatakanaRun = 0;
        int sjisCurrentDoubleByteRun = 0;
        int sjisMaxDoubleByteRun = 0;
        int latin1UpperCount = 0;

        //UTF-8 BOM: EF BB BF
        boolean hasUtf8Bom = length > 3
                && bytes[0] == (byte) 0xef
                && bytes[1] == (byte) 0xbb
                && bytes[2] == (byte) 0xbf;

        for (int i = 0;
             i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8);
             i++) {

            int value = bytes[i] & 0xFF;  //无符号值
            //UTF-8 多字节序列：110xxxxx 开头为2字节，1110xxxx 为3字节，11110xxx 为4字节，后续字节为 10xxxxxx
            if (canBeUTF8) {
                if (utf8BytesLeft > 0) {
                    if ((value & 0x80) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft--;
                    }
                } else if ((value & 0x80) != 0) {
                    // A 10xxxxxx byte with no sequence open is a stray continuation. Otherwise
                    // each further leading 1 bit adds one owed byte: C3 owes one, E4 owes two, and
                    // a lead byte of 11111xxx is rejected.
                    if ((value & 0x40) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft++;
                        if ((value & 0x20) == 0) {
                            utf8TwoByteChars++;
                        } else {
                            utf8BytesLeft++;
                            if ((value & 0x10) == 0) {
                                utf8ThreeByteChars++;
                            } else {
                                utf8BytesLeft++;
                                if ((value & 0x08) == 0) {
                                    utf8FourByteChars++;
                                } else {
                                    canBeUTF8 = false;
                                }
                            }
                        }
                    }
                }
            }

            //ISO-8859-1 中 0x80~0x9F 不是可见字符
            if (canBeISO88591) {
                // Bytes 0x80 to 0x9F rule out ISO-8859-1, while bytes 0xA0 to 0xBF, 0xD7 and 0xF7
                // are counted for the final tie-break.
                if (value > 0x7F && value < 0xA0) {
                    canBeISO88591 = false;
                } else if (value > 0x9F && (value < 0xC0 || value == 0xD7 || value == 0xF7)) {
                    latin1UpperCount++;
                }
            }

            if (canBeShiftJIS) {
                if (sjisBytesLeft > 0) {
                    //双字节字符的第二个字节
                    if (value < 0x40 || value == 0x7F || value > 0xFC) {
                        canBeShiftJIS = false;
                    } else {
                        sjisBytesLeft--;
                    }
                } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
                    canBeShiftJIS = false;
                } else if (value > 0xA0 && value < 0xE0) {
                    //半角片假名
                    sjisKatakanaCount++;
                    // Katakana, double-byte and ASCII bytes reset each other's runs, so each
                    // maximum counts consecutive characters of one kind.
                    sjisCurrentDoubleByteRun = 0;
                    sjisCurrentKatakanaRun++;
                    if (sjisCurrentKatakanaRun > sjisMaxKatakanaRun) {
                        sjisMaxKatakanaRun = sjisCurrentKatakanaRun;
                    }
                } else if (value > 0x7F) {
                    //双字节字符的第一个字节
                    sjisBytesLeft++;
                    sjisCurrentKatakanaRun = 0;
                    sjisCurrentDoubleByteRun++;
                    if (sjisCurrentDoubleByteRun > sjisMaxDoubleByteRun) {
                        sjisMaxDoubleByteRun = sjisCurrentDoubleByteRun;
                    }
                } else {
                    sjisCurrentKatakanaRun = 0;
                    sjisCurrentDoubleByteRun = 0;
                }
            }
        }

        //以未完成的多字节字符结尾则排除
        if (canBeUTF8 && utf8BytesLeft > 0) {
            // Input that ends mid-sequence, such as a lone trailing C3, cannot be valid UTF-8; a
            // Shift_JIS lead byte with no trail is dropped the same way.
            canBeUTF8 = false;
        }
        if (canBeShiftJIS && sjisBytesLeft > 0) {
            canBeShiftJIS = false;
        }

        // UTF-8 needs evidence, a BOM or at least one multi-byte sequence, because pure ASCII is
        // valid in all three encodings. The BOM test requires length > 3, so a buffer holding only
        // the three BOM bytes is not flagged.
        if (canBeUTF8 && (hasUtf8Bom || utf8TwoByteChars + utf8ThreeByteChars + utf8FourByteChars > 0)) {
            return "UTF8";
        }
        if (canBeShiftJIS && (sjisLikeCharset || sjisMaxKatakanaRun >= 3 || sjisMaxDoubleByteRun >= 3)) {
            return "SJIS";
        }
        if (canBeISO88591 && canBeShiftJIS) {
            // When both encodings remain, SJIS wins for exactly two katakana forming one run, or
            // when at least a tenth of the bytes are counted Latin-1 bytes. An empty array
            // therefore gives SJIS, since 0 * 10 >= 0, while pure ASCII gives ISO8859_1.
            return (sjisMaxKatakanaRun == 2 && sjisKatakanaCount == 2) ||
                    latin1UpperCount * 10 >= length ? "SJIS" : "ISO8859_1";
        }
        if (canBeISO88591) {
            return "ISO8859_1";
        }
        if (canBeShiftJIS) {
            return "SJIS";
        }
        if (canBeUTF8) {
            return "UTF8";
        }
        // Otherwise, we take a wild guess with platform encoding
        return defaultCharsetName;
    }
}

/*
 * Assorted static helpers. They decode a subtitle block into a ParsedSubtitle, apply small bit
 * masks to integer flag words, build strings for tags and log messages, and run a five-value
 * check. The rest fill a map with a pair of entries and require a null reference.
 */
package app.capture;

import app.callbacks.ValueListener;
import app.common.CommonUtil;
import app.common.Diagnostics;
import app.text.CueParser;
import app.text.ParseOptions;
import app.text.ParsedSubtitle;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;

public abstract class ProtocolUtils {
    public static ParsedSubtitle decodeBlock(CueParser parser, byte[] bArr, int i) {
        ImmutableList.Builder builder = ImmutableList.builder();
        // Parses the first i bytes with default options. The parser's output goes to a
        // ValueListener holding the builder, and whatever the builder collects becomes the
        // subtitle's list.
        parser.parse(bArr, 0, i, ParseOptions.DEFAULT, new ValueListener(3, builder));
        return new ParsedSubtitle(builder.build());
    }

    public static int combineFlags(int i, int i3, int i5, int i7) {
        // Bit 128 is always set in the result; for example, combineFlags(1, 2, 4, 8) gives 143.
        return i | i3 | i5 | 128 | i7;
    }

    public static int extractPriority(int i) {
        // Keeps only bits 128 and 256, since 384 = 128 + 256. For example, 450 gives 384 and 200
        // gives 128.
        return i & 384;
    }

    public static int extractBit6(int i) {
        // Returns 64 when bit 6 is set and 0 otherwise.
        return i & 64;
    }

    /**
     * Low three bits equal to 4 always match; 3 matches only when allowThree is set.
     */
    public static boolean isSpecialType(int flags, boolean allowThree) {
        int type = flags & 7;
        return type == 4 || (allowThree && type == 3);
    }

    public static String formatTag(int number, String prefix) {
        // For example, formatTag(5, "id") gives "id5".
        return new StringBuilder(prefix).append(number).toString();
    }

    public static void checkAll(int i, int i3, int i5, int i7, int i8) {
        CommonUtil.check(i);
        CommonUtil.check(i3);
        CommonUtil.check(i5);
        CommonUtil.check(i7);
        CommonUtil.check(i8);
    }

    public static void logWithPrefix(int i, String str, String str2) {
        // The message text is str followed by the decimal i, and it is passed together with str2.
        Diagnostics.log(str2, new StringBuilder(str).append(i).toString());
    }

    public static void putPair(int i, HashMap hashMap, String str, int i3, String str2) {
        // Stores i under key str and i3 under key str2. If both keys are equal, i3 replaces i.
        hashMap.put(str, Integer.valueOf(i));
        hashMap.put(str2, Integer.valueOf(i3));
    }

    public static void logConcat(String str, String str2, String str3) {
        Diagnostics.log(str3, new StringBuilder(str).append(str2).toString());
    }

    /**
     * Throws ClassCastException for any non-null argument and returns quietly for null.
     */
    public static void requireNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }
}

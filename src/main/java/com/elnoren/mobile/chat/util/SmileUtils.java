/*
 * Turns bracketed smiley codes such as "[:D]" in chat text into inline images, and supplies the
 * ordered list a picker panel shows. A static initializer fills mapAllSmile and listPanelSmile
 * once from a fixed table of codes and drawable resources. addSmiles finds candidate tokens with
 * patternSmile, looks each up in mapAllSmile and sets a WeakDrawableImageSpan over it.
 * getImageSpan decodes and scales each resource at most once per size and keeps the result on its
 * SmileEntry, so every span for the same code shares one bitmap.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileUtils {

    /**
     * Keyed by the bracketed text, e.g. "[:D]"; being a LinkedHashMap, the scans in addSmiles and
     * endIsSmile run in the order initSmileCache added the codes. Holds every code added with
     * smileMap true, which excludes the "[del]" panel entry.
     */
    private static final LinkedHashMap<String, SmileEntry> mapAllSmile = new LinkedHashMap<String, SmileEntry>();

    /**
     * Panel order: only codes added with smilePanel true, plus a "[del]" entry after every 27 of
     * them; the first 35 codes in initSmileCache are recognised in text but never listed here.
     */
    public static final List<SmileEntry> listPanelSmile = new ArrayList<SmileEntry>();

    /**
     * Matches "[" then one to four characters other than "]" then "]". The longest code in the
     * table, "嘘...", is four characters, so every bracketed code fits, while text like "[hello]"
     * never matches. Tokens it matches but the map lacks, such as "[abc]", are left as plain text.
     */
    public static final Pattern patternSmile = Pattern.compile("\\[[^\\]]{1,4}\\]");

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    static {
        initSmileCache();
    }

    /**
     * Puts into the given map, replacing any earlier resource stored for the same smile string.
     */
    private static void addPattern(Map<String, Integer> map, String smile, int resource) {
        map.put(smile, resource);
    }

    /**
     * Works in place on the given spannable: each token patternSmile finds is compared with the
     * map keys, and on the first equal key an image span is set over exactly that token's range.
     * Matches equal to no known code leave the text unchanged.
     */
    public static void addSmiles(Context context, Spannable spannable, boolean useSmallSize) {
        Matcher matcher = patternSmile.matcher(spannable);
        while (matcher.find()) {
            String smileString = matcher.group();
            for (Map.Entry<String, SmileEntry> smileEntry : mapAllSmile.entrySet()) {
                if (smileString.equals(smileEntry.getKey())) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // A span lying wholly inside the token is removed so the new image replaces
                    // it, e.g. when the same text passes through addSmiles twice; a span reaching
                    // outside the token stops the loop, and the token then gets no second,
                    // overlapping image.
                    ImageSpan[] currentSpans = spannable.getSpans(start, end, ImageSpan.class);
                    boolean canSetSpan = true;
                    for (ImageSpan span : currentSpans) {
                        if (spannable.getSpanStart(span) >= start && spannable.getSpanEnd(span) <= end) {
                            spannable.removeSpan(span);
                        }
                        else {
                            canSetSpan = false;
                            break;
                        }
                    }
                    if (canSetSpan) {
                        spannable.setSpan(getImageSpan(context, smileEntry.getValue(), useSmallSize),
                                start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Keys are unique, so the first equal key ends the scan for this token.
                    break;
                }
            }
        }
    }

    /**
     * Decodes the entry's resource on first use for each size, scales it to a 14 dp square (small)
     * or a 20 dp square (large) regardless of its own aspect ratio, and stores it in smallBitmap
     * or largeBitmap; later calls only wrap the stored bitmap in a new span. Because many spans
     * share the stored bitmap, it must not be recycled while text using it can still be drawn.
     */
    private static WeakDrawableImageSpan getImageSpan(Context context, SmileEntry entry, boolean useSmallSize) {
        if (useSmallSize) {
            if (entry.smallBitmap == null) {
                Bitmap src = BitmapFactory.decodeResource(context.getResources(), entry.resourceId);
                int newSize = DisplayUtils.dp2px(context, 14.0f);
                // Scales without filtering. The decoded source is recycled right away because only
                // the scaled copy is kept, unless scaling returned the source itself.
                Bitmap bitmap = Bitmap.createScaledBitmap(src, newSize, newSize, false);
                if (bitmap != src) {
                    src.recycle();
                }
                entry.smallBitmap = bitmap;
            }
            return new WeakDrawableImageSpan(context, entry.smallBitmap);
        }
        else {
            if (entry.largeBitmap == null) {
                Bitmap src = BitmapFactory.decodeResource(context.getResources(), entry.resourceId);
                int newSize = DisplayUtils.dp2px(context, 20.0f);
                Bitmap bitmap = Bitmap.createScaledBitmap(src, newSize, newSize, false);
                if (bitmap != src) {
                    src.recycle();
                }
                entry.largeBitmap = bitmap;
            }
            return new WeakDrawableImageSpan(context, entry.largeBitmap);
        }
    }

    /**
     * Uses the large, 20 dp images.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return getSmiledText(context, text, false);
    }

    /**
     * Spannable.Factory builds a new Spannable from the text before spans are added, so the
     * caller's CharSequence is not the object modified.
     */
    public static Spannable getSmiledText(Context context, CharSequence text, boolean useSmallSize) {
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmiles(context, spannable, useSmallSize);
        return spannable;
    }

    /**
     * Builds the image for one entry, e.g. a panel cell: the whole "[code]" text is covered by a
     * plain ImageSpan from the resource at its own size, not by the scaled bitmaps cached in
     * getImageSpan.
     */
    public static Spannable getSmiledText(Context context, SmileEntry entry) {
        Spannable spannable = spannableFactory.newSpannable(entry.text);
        spannable.setSpan(new ImageSpan(context, entry.resourceId), 0,
                entry.text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Checks the end of the text against every code in mapAllSmile, such as "[:D]" or "[微笑]".
     */
    public static boolean endIsSmile(CharSequence str) {
        // Returns true when the text ends with a full bracketed code, e.g. "hi[:D]"; "hi:D" or an
        // empty string gives false because every key starts with "[" and ends with "]".
        for (String key : mapAllSmile.keySet()) {
            if (str.toString().endsWith(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from the static initializer; the early return makes a second call do nothing once
     * mapAllSmile holds entries.
     */
    private static void initSmileCache() {
        if (!mapAllSmile.isEmpty()) {
            return;
        }

        // These codes go into mapAllSmile only, so they render in text but do not appear on the
        // panel.
        addToSmileMap("):", R.drawable.ee_1, true, false);
        addToSmileMap(":D", R.drawable.ee_2, true, false);
        addToSmileMap(";)", R.drawable.ee_3, true, false);
        addToSmileMap(":-o", R.drawable.ee_4, true, false);
        addToSmileMap(":p", R.drawable.ee_5, true, false);
        addToSmileMap("(H)", R.drawable.ee_6, true, false);
        addToSmileMap(":@", R.drawable.ee_7, true, false);
        addToSmileMap(":s", R.drawable.ee_8, true, false);
        addToSmileMap(":$", R.drawable.ee_9, true, false);
        addToSmileMap(":(", R.drawable.ee_10, true, false);
        addToSmileMap(":'(", R.drawable.ee_11, true, false);
        addToSmileMap(":|", R.drawable.ee_12, true, false);
        addToSmileMap("(a)", R.drawable.ee_13, true, false);
        addToSmileMap("8o|", R.drawable.ee_14, true, false);
        addToSmileMap("8-|", R.drawable.ee_15, true, false);
        addToSmileMap("+o(", R.drawable.ee_16, true, false);
        addToSmileMap("<o)", R.drawable.ee_17, true, false);
        addToSmileMap("|-)", R.drawable.ee_18, true, false);
        addToSmileMap("*-)", R.drawable.ee_19, true, false);
        addToSmileMap(":-#", R.drawable.ee_20, true, false);
        addToSmileMap(":-*", R.drawable.ee_21, true, false);
        addToSmileMap("^o)", R.drawable.ee_22, true, false);
        addToSmileMap("8-)", R.drawable.ee_23, true, false);
        addToSmileMap("(|)", R.drawable.ee_24, true, false);
        addToSmileMap("(u)", R.drawable.ee_25, true, false);
        addToSmileMap("(S)", R.drawable.ee_26, true, false);
        addToSmileMap("(*)", R.drawable.ee_27, true, false);
        addToSmileMap("(#)", R.drawable.ee_28, true, false);
        addToSmileMap("(R)", R.drawable.ee_29, true, false);
        addToSmileMap("({)", R.drawable.ee_30, true, false);
        addToSmileMap("(})", R.drawable.ee_31, true, false);
        addToSmileMap("(k)", R.drawable.ee_32, true, false);
        addToSmileMap("(F)", R.drawable.ee_33, true, false);
        addToSmileMap("(W)", R.drawable.ee_34, true, false);
        addToSmileMap("(D)", R.drawable.ee_35, true, false);

        // These go into both collections; their call order is the panel order, so expression_091
        // to expression_096 appear before expression_056, and a "[del]" entry is inserted after
        // each 27th of them.
        addToSmileMap("微笑", R.drawable.expression_001, true, true);
        addToSmileMap("撇嘴", R.drawable.expression_002, true, true);
        addToSmileMap("色", R.drawable.expression_003, true, true);
        addToSmileMap("发呆", R.drawable.expression_004, true, true);
        addToSmileMap("得意", R.drawable.expression_005, true, true);
        addToSmileMap("流泪", R.drawable.expression_006, true, true);
        addToSmileMap("害羞", R.drawable.expression_007, true, true);
        addToSmileMap("闭嘴", R.drawable.expression_008, true, true);
        addToSmileMap("睡觉", R.drawable.expression_009, true, true);
        addToSmileMap("大哭", R.drawable.expression_010, true, true);
        addToSmileMap("尴尬", R.drawable.expression_011, true, true);
        addToSmileMap("发怒", R.drawable.expression_012, true, true);
        addToSmileMap("调皮", R.drawable.expression_013, true, true);
        addToSmileMap("呲牙", R.drawable.expression_014, true, true);
        addToSmileMap("惊讶", R.drawable.expression_015, true, true);
        addToSmileMap("难过", R.drawable.expression_016, true, true);
        addToSmileMap("酷", R.drawable.expression_017, true, true);
        addToSmileMap("冷汗", R.drawable.expression_018, true, true);
        addToSmileMap("抓狂", R.drawable.expression_019, true, true);
        addToSmileMap("吐", R.drawable.expression_020, true, true);
        addToSmileMap("偷笑", R.drawable.expression_021, true, true);
        addToSmileMap("可爱", R.drawable.expression_022, true, true);
        addToSmileMap("白眼", R.drawable.expression_023, true, true);
        addToSmileMap("傲慢", R.drawable.expression_024, true, true);
        addToSmileMap("饥饿", R.drawable.expression_025, true, true);
        addToSmileMap("困", R.drawable.expression_026, true, true);
        addToSmileMap("惊恐", R.drawable.expression_027, true, true);
        addToSmileMap("流汗", R.drawable.expression_028, true, true);
        addToSmileMap("憨笑", R.drawable.expression_029, true, true);
        addToSmileMap("大兵", R.drawable.expression_030, true, true);
        addToSmileMap("奋斗", R.drawable.expression_031, true, true);
        addToSmileMap("咒骂", R.drawable.expression_032, true, true);
        addToSmileMap("疑问", R.drawable.expression_033, true, true);
        addToSmileMap("嘘...", R.drawable.expression_034, true, true);
        addToSmileMap("晕", R.drawable.expression_035, true, true);
        addToSmileMap("折磨", R.drawable.expression_036, true, true);
        addToSmileMap("衰", R.drawable.expression_037, true, true);
        addToSmileMap("骷髅", R.drawable.expression_038, true, true);
        addToSmileMap("敲打", R.drawable.expression_039, true, true);
        addToSmileMap("再见", R.drawable.expression_040, true, true);
        addToSmileMap("擦汗", R.drawable.expression_041, true, true);
        addToSmileMap("抠鼻", R.drawable.expression_042, true, true);
        addToSmileMap("鼓掌", R.drawable.expression_043, true, true);
        addToSmileMap("糗大了", R.drawable.expression_044, true, true);
        addToSmileMap("坏笑", R.drawable.expression_045, true, true);
        addToSmileMap("左哼哼", R.drawable.expression_046, true, true);
        addToSmileMap("右哼哼", R.drawable.expression_047, true, true);
        addToSmileMap("哈欠", R.drawable.expression_048, true, true);
        addToSmileMap("鄙视", R.drawable.expression_049, true, true);
        addToSmileMap("委屈", R.drawable.expression_050, true, true);
        addToSmileMap("快哭了", R.drawable.expression_051, true, true);
        addToSmileMap("阴险", R.drawable.expression_052, true, true);
        addToSmileMap("亲亲", R.drawable.expression_053, true, true);
        addToSmileMap("吓", R.drawable.expression_054, true, true);
        addToSmileMap("可怜", R.drawable.expression_055, true, true);
        addToSmileMap("嘿哈", R.drawable.expression_091, true, true);
        addToSmileMap("捂脸", R.drawable.expression_092, true, true);
        addToSmileMap("奸笑", R.drawable.expression_093, true, true);
        addToSmileMap("机智", R.drawable.expression_094, true, true);
        addToSmileMap("皱眉", R.drawable.expression_095, true, true);
        addToSmileMap("耶", R.drawable.expression_096, true, true);
        addToSmileMap("菜刀", R.drawable.expression_056, true, true);
        addToSmileMap("西瓜", R.drawable.expression_057, true, true);
        addToSmileMap("啤酒", R.drawable.expression_058, true, true);
        addToSmileMap("篮球", R.drawable.expression_059, true, true);
        addToSmileMap("乒乓", R.drawable.expression_060, true, true);
        addToSmileMap("咖啡", R.drawable.expression_061, true, true);
        addToSmileMap("饭", R.drawable.expression_062, true, true);
        addToSmileMap("猪头", R.drawable.expression_063, true, true);
        addToSmileMap("玫瑰", R.drawable.expression_064, true, true);
        addToSmileMap("凋谢", R.drawable.expression_065, true, true);
        addToSmileMap("示爱", R.drawable.expression_066, true, true);
        addToSmileMap("爱心", R.drawable.expression_067, true, true);
        addToSmileMap("心碎", R.drawable.expression_068, true, true);
        addToSmileMap("蛋糕", R.drawable.expression_069, true, true);
        addToSmileMap("闪电", R.drawable.expression_070, true, true);
        addToSmileMap("炸弹", R.drawable.expression_071, true, true);
        addToSmileMap("刀", R.drawable.expression_072, true, true);
        addToSmileMap("足球", R.drawable.expression_073, true, true);
        addToSmileMap("瓢虫", R.drawable.expression_074, true, true);
        addToSmileMap("便便", R.drawable.expression_075, true, true);
        addToSmileMap("月亮", R.drawable.expression_076, true, true);
        addToSmileMap("太阳", R.drawable.expression_077, true, true);
        addToSmileMap("礼物", R.drawable.expression_078, true, true);
        addToSmileMap("拥抱", R.drawable.expression_079, true, true);
        addToSmileMap("强", R.drawable.expression_080, true, true);
        addToSmileMap("弱", R.drawable.expression_081, true, true);
        addToSmileMap("握手", R.drawable.expression_082, true, true);
        addToSmileMap("胜利", R.drawable.expression_083, true, true);
        addToSmileMap("抱拳", R.drawable.expression_084, true, true);
        addToSmileMap("勾引", R.drawable.expression_085, true, true);
        addToSmileMap("拳头", R.drawable.expression_086, true, true);
        addToSmileMap("差劲", R.drawable.expression_087, true, true);
        addToSmileMap("爱你", R.drawable.expression_088, true, true);
        addToSmileMap("NO", R.drawable.expression_089, true, true);
        addToSmileMap("OK", R.drawable.expression_090, true, true);
        addToSmileMap("开心", R.drawable.expression_097, true, true);
        addToSmileMap("生病", R.drawable.expression_098, true, true);
        addToSmileMap("笑哭", R.drawable.expression_099, true, true);
        addToSmileMap("吐舌头", R.drawable.expression_100, true, true);
        addToSmileMap("无辜", R.drawable.expression_101, true, true);
        addToSmileMap("惊吓", R.drawable.expression_102, true, true);
        addToSmileMap("伤心", R.drawable.expression_103, true, true);
        addToSmileMap("斜眼", R.drawable.expression_104, true, true);
        addToSmileMap("开心鬼", R.drawable.expression_105, true, true);
        addToSmileMap("祈祷", R.drawable.expression_106, true, true);
        addToSmileMap("力量", R.drawable.expression_107, true, true);
        addToSmileMap("喝彩", R.drawable.expression_108, true, true);
        addToSmileMap("钱", R.drawable.expression_109, true, true);
    }

    /**
     * Wraps the code in brackets to form the key and entry text, e.g. ":D" becomes "[:D]". The
     * pattern is compiled from the quoted text, so characters such as "(", "*", "|", "$" or "^" in
     * codes are matched literally. A later call with the same code replaces the map value but
     * still appends to the panel list.
     */
    private static void addToSmileMap(String code, int resourceId, boolean smileMap, boolean smilePanel) {
        SmileEntry smileEntry = new SmileEntry();
        smileEntry.text = "[" + code + "]";
        smileEntry.pattern = Pattern.compile(Pattern.quote(smileEntry.text));
        smileEntry.resourceId = resourceId;

        if (smileMap) {
            mapAllSmile.put(smileEntry.text, smileEntry);
        }

        if (smilePanel) {
            listPanelSmile.add(smileEntry);
            // every panel page ends with a delete button
            if ((listPanelSmile.size() + 1) % 28 == 0) {
                // Counting after the add: when the list reaches 27, "[del]" becomes item 28, and
                // at 55 it becomes item 56. The recursive call leaves size 28, and (28 + 1) % 28
                // is 1, so it does not recurse again.
                addToSmileMap("del", R.drawable.delete_expression, false, true);
            }
        }
    }

    /**
     * Holds one code's bracketed text, the literal pattern for it, its drawable resource and the
     * two scaled bitmaps getImageSpan fills lazily; each bitmap stays null until a span of that
     * size is first requested.
     */
    public static class SmileEntry {

        public String text;
        public Pattern pattern;
        public int resourceId;
        public Bitmap smallBitmap;
        public Bitmap largeBitmap;
    }
}

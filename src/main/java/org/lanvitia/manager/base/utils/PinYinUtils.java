/*
 * Converts Chinese text to lowercase, toneless pinyin one character at a time with pinyin4j,
 * keeping characters it cannot convert.
 */
package org.lanvitia.manager.base.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinYinUtils {

    /**
     * 汉字转为全拼（小写、无声调），其他字符原样保留
     */
    public static String converterToSpell(String chines) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder result = new StringBuilder();
        // Characters are converted one by one and joined with no separator, so 中国 becomes
        // zhongguo.
        for (char c : chines.toCharArray()) {
            String[] spell = null;
            try {
                spell = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // 保留原字符
            }
            // A character with several readings uses only the first. A null or empty array, as
            // pinyin4j returns for non-Chinese characters, keeps the character, so a1 stays a1.
            result.append(spell != null && spell.length > 0 ? spell[0] : String.valueOf(c));
        }
        return result.toString();
    }
}

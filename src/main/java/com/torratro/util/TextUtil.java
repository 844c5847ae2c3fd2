/*
 * Text helpers: one-decimal kilometre formatting, escaping and unescaping of five XML entities, a
 * short "Name L." form of a user name, and choosing a string resource for the word that follows an
 * answer count.
 */
package com.torratro.util;

import android.content.Context;

import com.torratro.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TextUtil {

    /**
     * For example, 1250 becomes 1.25, which rounds HALF_UP to "1.3". 1249 gives "1.2".
     */
    private static String toKilometers(int meter){
        BigDecimal bigDecimal = new BigDecimal((double)meter / 1000);
        BigDecimal roundVal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
        return roundVal.toString();
    }

    /**
     * "&" must be replaced first. Otherwise the "&" in entities added by later steps would be
     * escaped again, turning "&lt;" into "&amp;lt;". Throws on null text.
     */
    public static String replaceAllToSpecialSymbols(String text){
        String replacedText = text.replaceAll("&" , "&amp;");
        replacedText = replacedText.replaceAll("<" , "&lt;");
        replacedText = replacedText.replaceAll(">" , "&gt;");
        replacedText = replacedText.replaceAll("'"  , "&apos;");
        replacedText = replacedText.replaceAll("\"" , "&quot;");
        return replacedText;
    }

    public static String replaceAllFromSpecialSymbols(String text){

        if (text == null){
            return null;
        }

        // When none of the five entities is present, the same string instance is returned
        // untouched.
        if(text.indexOf("&amp;") != -1 || text.indexOf("&lt;") != -1 || text.indexOf("&gt;") != -1 || text.indexOf("&apos;") != -1 || text.indexOf("&quot;") != -1) {
            String replacedText = text;
            replacedText = replacedText.replaceAll("&lt;", "<");
            replacedText = replacedText.replaceAll("&gt;", ">");
            replacedText = replacedText.replaceAll("&apos;", "'");
            replacedText = replacedText.replaceAll("&quot;", "\"");
            // "&amp;" goes last, so "&amp;lt;" gives back "&lt;" and not "<".
            replacedText = replacedText.replaceAll("&amp;", "&");
            return replacedText;
        }

        return text;
    }

    /**
     * For example, ("Anna", "Smith") gives "Anna S." and ("Anna", "") gives "Anna". A null or
     * empty first name gives "" even when a last name is given.
     */
    public static String getCompactUsername(String name, String lastName){
        String compactName = "";
        if(name!=null && name.length()>0){
            if (lastName != null && lastName.length()>0) {
                compactName = name + " " + lastName.substring(0, 1) + ".";
            }else{
                compactName = name;
            }
        }
        return compactName;
    }

    /**
     * Numbers ending in 1, except those ending in 11, get ending_answer; for example, 21 passes
     * (20 % 10 == 0 and 10 % 100 != 0). Numbers ending in 2 to 4, except 12 to 14, get
     * ending_answer_a; for example, 3 gives ending_answer_a. All others, such as 111, 12 or 0, get
     * ending_answer_ov.
     */
    public static String generateCorrectAnswersText(Context context, int numberOfAnswer) {
        String ending;
        if (((numberOfAnswer-1) % 10 == 0) && ((numberOfAnswer-11) % 100 != 0)) {
            ending = context.getString(R.string.ending_answer);
        } else if ((numberOfAnswer-11) % 100 == 0) {
            ending = context.getString(R.string.ending_answer_ov);
        } else if (((numberOfAnswer-2) % 10 == 0) && ((numberOfAnswer-12) % 100 != 0)) {
            ending = context.getString(R.string.ending_answer_a);
        } else if ((numberOfAnswer-12) % 100 == 0) {
            ending = context.getString(R.string.ending_answer_ov);
        } else if (((numberOfAnswer-3) % 10 == 0) && ((numberOfAnswer-13) % 100 != 0)) {
            ending = context.getString(R.string.ending_answer_a);
        } else if ((numberOfAnswer-13) % 100 == 0) {
            ending = context.getString(R.string.ending_answer_ov);
        } else if (((numberOfAnswer-4) % 10 == 0) && ((numberOfAnswer-14) % 100 != 0)) {
            ending = context.getString(R.string.ending_answer_a);
        } else if ((numberOfAnswer-14) % 100 == 0) {
            ending = context.getString(R.string.ending_answer_ov);
        } else {
            ending = context.getString(R.string.ending_answer_ov);
        }

        // When the language code is "en", the earlier choice is replaced: exactly 1 gives
        // ending_answer and every other count gives ending_answer_ov.
        if(CurrentUserUtil.getLang().equals("en")){
            if(numberOfAnswer==1){
                ending = context.getString(R.string.ending_answer);
            } else {
                ending = context.getString(R.string.ending_answer_ov);
            }
        }

        return ending;
    }

}

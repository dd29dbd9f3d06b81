/*
 * Normalizes Arabic text once, at construction, and getNormalized returns that stored result.
 * entityReplace first deletes a set of marks and then maps several letter forms onto one letter
 * each. Two spellings that differ only in those marks or forms therefore normalize to the same
 * string.
 */
package com.callalia.tarakeeb1;

/**
 * This class normalizes Arabic text by removing diacritics and marks
 * and unifying some letter forms.
 */

public class ArabicNormalizer {

    /**
     * Computed in the constructor; a null input makes the first replaceAll throw, so no instance
     * is created for null text.
     */
    private final String normalized;

    public String getNormalized() {
        return normalized;
    }

    private String text;

    public ArabicNormalizer(String text) {
        this.text = text;
        normalized = normalize();
    }

    /**
     * Also overwrites the text field with the result, so after construction text and normalized
     * hold the same string.
     */
    private String normalize() {
        text = entityReplace(text);
        return text;
    }

    /**
     * @param text The text for replacing
     * @return the text with its characters replaced
     */
    private String entityReplace(String text) {

        //Removing diacritics and marks
        text = text.replaceAll("\u0610","");
        // replaceAll takes a regular expression, but each pattern here is a single non-meta
        // character, so it matches that code point literally and deletes every occurrence. The
        // deleted set is U+0610 to U+061A, U+06D6 to U+06ED, U+0640, U+064B to U+065F and U+0670.
        text = text.replaceAll("\u0611","");
        text = text.replaceAll("\u0612","");
        text = text.replaceAll("\u0613","");
        text = text.replaceAll("\u0614","");
        text = text.replaceAll("\u0615","");
        text = text.replaceAll("\u0616","");
        text = text.replaceAll("\u0617","");
        text = text.replaceAll("\u0618","");
        text = text.replaceAll("\u0619","");
        text = text.replaceAll("\u061a","");
        text = text.replaceAll("\u06d6","");
        text = text.replaceAll("\u06d7","");
        text = text.replaceAll("\u06d8","");
        text = text.replaceAll("\u06d9","");
        text = text.replaceAll("\u06da","");
        text = text.replaceAll("\u06db","");
        text = text.replaceAll("\u06dc","");
        text = text.replaceAll("\u06dd","");
        text = text.replaceAll("\u06de","");
        text = text.replaceAll("\u06df","");
        text = text.replaceAll("\u06e0","");
        text = text.replaceAll("\u06e1","");
        text = text.replaceAll("\u06e2","");
        text = text.replaceAll("\u06e3","");
        text = text.replaceAll("\u06e4","");
        text = text.replaceAll("\u06e5","");
        text = text.replaceAll("\u06e6","");
        text = text.replaceAll("\u06e7","");
        text = text.replaceAll("\u06e8","");
        text = text.replaceAll("\u06e9","");
        text = text.replaceAll("\u06ea","");
        text = text.replaceAll("\u06eb","");
        text = text.replaceAll("\u06ec","");
        text = text.replaceAll("\u06ed","");
        text = text.replaceAll("\u0640","");
        text = text.replaceAll("\u064b","");
        text = text.replaceAll("\u064c","");
        text = text.replaceAll("\u064d","");
        text = text.replaceAll("\u064e","");
        text = text.replaceAll("\u064f","");
        text = text.replaceAll("\u0650","");
        text = text.replaceAll("\u0651","");
        text = text.replaceAll("\u0652","");
        text = text.replaceAll("\u0653","");
        text = text.replaceAll("\u0654","");
        text = text.replaceAll("\u0655","");
        text = text.replaceAll("\u0656","");
        text = text.replaceAll("\u0657","");
        text = text.replaceAll("\u0658","");
        text = text.replaceAll("\u0659","");
        text = text.replaceAll("\u065a","");
        text = text.replaceAll("\u065b","");
        text = text.replaceAll("\u065c","");
        text = text.replaceAll("\u065d","");
        text = text.replaceAll("\u065e","");
        text = text.replaceAll("\u065f","");
        text = text.replaceAll("\u0670","");

        // Replacements
        text = text.replaceAll("\u0624", "\u0648");
        // Runs only after every deletion, so a mark cannot sit between a letter and its
        // replacement; for example, U+0623 U+064E first loses U+064E and then becomes U+0627. No
        // target here is also a source, so the order of these seven replacements does not change
        // the result.
        text = text.replaceAll("\u0629", "\u0647");
        // U+064A and U+0626 both become U+0649, so all three compare equal after normalization.
        text = text.replaceAll("\u064a", "\u0649");
        text = text.replaceAll("\u0626", "\u0649");

        text = text.replaceAll("\u0622", "\u0627");
        text = text.replaceAll("\u0623", "\u0627");
        text = text.replaceAll("\u0625", "\u0627");

        return text;
    }
}

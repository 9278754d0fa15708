/*
 * Pairs a tag, checked by Validator on construction, with an unchecked value that may be null.
 */
package app.billing2;

import validation.Validator;

public final class TaggedString {
    public final String tag;
    public final String value;

    public TaggedString(String tag, String value) {
        Validator.checkParam(tag, "tag");
        this.tag = tag;
        this.value = value;
    }
}

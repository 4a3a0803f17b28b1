/*
 * Wraps one StringBuilder, seeded with the given text, so that int and string appends can be
 * chained: each append returns this same object, and toString reads out all the text added so far.
 */
package app.text;

/**
 * Chained text building, for example TextBuilder.start("{").append(3).append("}") gives "{3}".
 */
public final class TextBuilder {
    public final StringBuilder builder;

    public TextBuilder(String text) {
        this.builder = new StringBuilder(text);
    }

    public static TextBuilder start(String text) {
        return new TextBuilder(text);
    }

    public TextBuilder append(int value) {
        this.builder.append(value);
        return this;
    }

    public TextBuilder append(String text) {
        this.builder.append(text);
        return this;
    }

    @Override
    public String toString() {
        return this.builder.toString();
    }
}

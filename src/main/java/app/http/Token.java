/*
 * Represents one header token as an integer type and its text, with shared constants for the fixed
 * punctuation and end tokens. HeaderTokenizer returns these constants and builds new instances for
 * words (type 0) and quoted strings (type 5).
 */
package app.http;

import app.util.ChartUtil;

/**
 * A header token. Types: 0 word, 1 colon, 2 semicolon, 3 comma, 4 equals,
 * 5 quoted string, 6 end of header.
 */
public final class Token
{
    public static final Token END =
        new Token(6, "");
    public static final Token SEMICOLON =
        new Token(2, ";");
    public static final Token COMMA =
        new Token(3, ",");
    public static final Token EQUALS =
        new Token(4, "=");
    public static final Token COLON =
        new Token(1, ":");

    private final int type;
    private final String text;

    /**
     * The text may be empty but not null, and the type is not checked against the documented
     * range.
     */
    public Token(int type, String value)
    {
        ChartUtil.checkNotNull(value, "value");
        this.type = type;
        this.text = value;
    }


    public final int getType()
    {
        return type;
    }


    public final String getText()
    {
        return text;
    }
}

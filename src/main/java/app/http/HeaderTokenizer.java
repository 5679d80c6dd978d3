package app.http;

import app.util.ChartUtil;

/**
 * Splits a header string into Token objects one at a time, skipping whitespace and reporting
 * punctuation, words and quoted strings. position is a cursor that nextChar advances, and reading
 * past the end yields '\0', which nextToken turns into the END token. ParsedHeader switches
 * allowSeparators on around reading an attribute value so that ':' and '=' become part of a word
 * there.
 */
public final class HeaderTokenizer
{
    private final String header;
    /**
     * One past the index of the last character read; nextChar returns header.charAt(position - 1).
     */
    private int position = 0;
    private boolean allowSeparators = false;


    public HeaderTokenizer(String headerString)
    {
        ChartUtil.checkNotNull(headerString, "header");
        header = headerString;
    }


    public final Token nextToken() throws HttpException
    {
        char c = nextChar();

        while (Character.isWhitespace(c))
            c = nextChar();

        // While allowSeparators is set, ':' and '=' fall through to the word handling below
        // instead of becoming their own tokens.
        switch (c) {
        case '\0':
            return Token.END;

        case ';':
            return Token.SEMICOLON;

        case ',':
            return Token.COMMA;

        case ':':
            if (! allowSeparators)
                return Token.COLON;
            // else fall through

        case '=':
            if (! allowSeparators)
                return Token.EQUALS;
            // else fall through

        default:
            break;
        }

        // Single and double quotes both open a string, and only the same character closes it; the
        // other kind is kept inside the text.
        if (c == '"' || c == '\'') {
            // starting a quoted string
            char quoteChar = c;
            int startPos = position;
            c = nextChar();

            while (c != '\0' && c != quoteChar) {
                c = nextChar();
            }

            if (c == '\0') {
                throw new HttpException("Header has open quote that " +
                    "has no matching end quote:\n" + header);
            }

            // CURRENT char is a quote char, so leave it out of the substring
            String str = header.substring(startPos, position-1);
            // Type 5 is a quoted string, with both quotes excluded. Example: for 'ab' the opening
            // quote leaves position at 1 and the closing one at 4, so substring(1, 3) gives ab.
            return new Token(5, str);
        }

        if (isTokenChar(c)) {
            int startPos = position - 1;
            c = nextChar();

            while (isTokenChar(c))
                c = nextChar();

            // The loop reads one character past the word, and stepping back leaves that character
            // for the next call. Example: for ab; position is 3 after reading ';', drops to 2, and
            // substring(0, 2) gives ab.
            --position;
            String str = header.substring(startPos, position);
            return new Token(0, str);
        }

        throw new HttpException("Non alphanumeric character [" +
            String.valueOf(c) + "] found in header, not inside quotes:\n" +
            header);
    }


    public final void setAllowSeparators(boolean allow)
    {
        this.allowSeparators = allow;
    }


    /**
     * Whitespace, quotes, ';', ',' and '\0' always end a word; ':' and '=' end it only while
     * separators are not allowed.
     */
    private boolean isTokenChar(char c)
    {
        if (Character.isWhitespace(c))
            return false;

        if (c == ':' || c == '=')
            return allowSeparators;

        if (c == '"' || c == '\'' || c == ';' || c == ',' || c == '\0')
            return false;

        return true;
    }


    // returns '\0' once past the end of the header
    private char nextChar()
    {
        ++position;

        if (position > header.length())
            return '\0';
        else
            return header.charAt(position - 1);
    }
}

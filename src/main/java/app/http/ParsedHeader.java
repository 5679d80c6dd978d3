/*
 * Parses a header line of the form Name: attr=value; attr2, next into a name and a list of
 * HeaderElement objects, pulling tokens from HeaderTokenizer. Within an element, attributes are
 * separated by semicolons and a comma closes the element. The finished lists are wrapped in a
 * HeaderElement when the next attribute begins, or after the end token. Malformed input raises
 * HttpException.
 */
package app.http;

import app.util.ChartUtil;

import java.util.ArrayList;

public final class ParsedHeader
{
    private final String name;
    private final ArrayList elements = new ArrayList(4);


    public ParsedHeader(String headerString) throws HttpException
    {
        ChartUtil.checkNotNull(headerString, "header");
        Token currentToken;
        HeaderTokenizer tk = new HeaderTokenizer(headerString);
        // The header must start with a word (type 0) followed by a colon (type 1).
        Token token = tk.nextToken();

        // token types are listed in Token
        if (token.getType() != 0) {
            throw new HttpException("Header does not start with valid " +
                "characters\n" + headerString);
        }

        name = token.getText();
        token = tk.nextToken();

        if (token.getType() != 1) {
            throw new HttpException("Header does not have colon after " +
                "first word\n" + headerString);
        }

        currentToken = tk.nextToken();
        ArrayList attNames = new ArrayList(4);
        ArrayList attValues = new ArrayList(4);

        boolean endOfElement = false;

        // Type 6 is the end token. endOfElement delays closing an element until another attribute
        // follows, so a trailing comma adds no empty element.
        while (currentToken.getType() != 6)
        {
            if (endOfElement) {
                HeaderElement element = new HeaderElement(attNames, attValues,
                    name, elements.size());
                elements.add(element);
                attNames = new ArrayList(4);
                attValues = new ArrayList(4);
                endOfElement = false;
            }

            int type = currentToken.getType();
            token = currentToken;

            if (type != 0) {
                throw new HttpException("Header not formed as expected upon " +
                    "reaching \"" + token.getText() + "\" in:\n" +
                    headerString);
            }

            String attName = token.getText();
            token = tk.nextToken();

            int tokenType = token.getType();
            // A semicolon, comma or end right after the name marks a bare attribute, which is
            // stored with an empty value.
            if (tokenType == 2 ||
                tokenType == 3 ||
                tokenType == 6)
            {
                attNames.add(attName);
                attValues.add("");
                if (tokenType == 3)
                    endOfElement = true;

                // When tokenType is 6 this reads past the end, and the tokenizer keeps returning
                // END there.
                currentToken = tk.nextToken();
            }
            else if (tokenType == 4) {
                // Separators are allowed only while the value is read, so a=b:c gives the value
                // b:c. They are switched off again so that later '=' and ':' count as punctuation.
                tk.setAllowSeparators(true);
                token = tk.nextToken();
                tk.setAllowSeparators(false);
                type = token.getType();
                currentToken = token;
                
                // A word or quoted string is the value, and a semicolon or comma right after it is
                // consumed here. Any other token stays in currentToken for the next pass.
                if (type == 0 || type == 5) {
                    // add name and value and move on to next attribute
                    attNames.add(attName);
                    attValues.add(token.getText());
                    token = tk.nextToken();
                    currentToken = token;
                    if (token.getType() == 2 ||
                        token.getType() == 3)
                    {
                        if (token.getType() == 3)
                            endOfElement = true;
                        currentToken = tk.nextToken();
                    }
                }
                else if (type == 2 || type == 3 ||
                    type == 6)
                {
                    // missing value
                    attNames.add(attName);
                    attValues.add("");
                    if (type == 3)
                        endOfElement = true;
                    currentToken = tk.nextToken();
                }
            }
            else {
            throw new HttpException("Header not formed as expected upon " +
                    "reaching \"" + token.getText() + "\" in:\n" +
                    headerString);
            }
        }

        // Closes the last element, since no later attribute triggered it.
        if (attNames.size() > 0) {
            HeaderElement element = new HeaderElement(attNames, attValues,
                name, elements.size());
            elements.add(element);
        }
    }

    
    public final int getSize()
    {
        return elements.size();
    }


    /**
     * Elements are in header order; an out-of-range index throws IndexOutOfBoundsException.
     */
    public final HeaderElement getElement(int index)
    {
        return (HeaderElement) elements.get(index);
    }
}

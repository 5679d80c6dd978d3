package app.http;

import app.util.ChartUtil;

import java.util.ArrayList;

/**
 * Holds one comma-separated element of a parsed header as parallel lists of attribute names and
 * values, built by ParsedHeader. The first attribute name serves as the element's name, and values
 * are found by a linear search over the names.
 */
public final class HeaderElement
{
    private final ArrayList attNames;
    private final ArrayList attValues;
    private final String headerName;
    private final int index;


    public HeaderElement(ArrayList attNames, ArrayList attValues,
        String headerName, int index)
    {
        ChartUtil.checkNotNull(attNames, "attNames");
        ChartUtil.checkNotNull(attValues, "attValues");

        // The two lists are read by a shared index, so their sizes must match; ParsedHeader always
        // adds a name and a value together.
        if (attNames.size() != attValues.size())
        {
            throw new IllegalArgumentException("attNames has size " +
                String.valueOf(attNames.size()) + " but attValues has size " +
                String.valueOf(attValues.size()));
        }

        ChartUtil.checkNotBlank(headerName, "headerName");
        this.attNames = attNames;
        this.attValues = attValues;
        this.headerName = headerName;
        this.index = index;
    }


    /**
     * Throws when the element has no attributes, which ParsedHeader avoids by only building
     * elements that hold at least one.
     */
    public final String getName()
    {
        if (attNames.size() == 0) {
            throw new RuntimeException("HTTP Header '" + headerName +
                "' has no text after colon.");
        }

        return (String) attNames.get(0);
    }


    public final String getValue(String attName, boolean ignoreCase)
    {
        ChartUtil.checkNotBlank(attName, "name");

        // Returns the value of the first name that matches without regard to case, or null when
        // none matches; an empty string means the attribute was present with no value.
        for (int i = 0; i < attNames.size(); ++ i) {
            String attName2 = (String) attNames.get(i);

            if (attName.equalsIgnoreCase(attName2))
                return (String) attValues.get(i);
        }

        return null;
    }
}

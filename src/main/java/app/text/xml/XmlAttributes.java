package app.text.xml;

import java.util.ArrayList;
import java.util.Map;

/**
 * The attributes of one start tag, in document order, with the namespace declarations (prefix to
 * URI) in scope at that tag.
 */
public class XmlAttributes
{
    final ArrayList<String> iNames = new ArrayList<String>();
    final ArrayList<String> iValues = new ArrayList<String>();
    Map<String, String> iNamespaces;

    /**
     * Value of the attribute with this qualified name, ignoring case, or null when it is absent.
     */
    public String getValue(String aName)
    {
        for (int i = 0; i < iNames.size(); i++)
        {
            if (iNames.get(i).equalsIgnoreCase(aName))
                return iValues.get(i);
        }
        return null;
    }
}

/*
 * Parses command-line arguments against flags registered beforehand with defineFlag, which stores
 * one FlagSpec per name. parse walks the arguments once, recording flag values and collecting
 * other words as positional, then checks that every required flag was seen; getValue reads the
 * results. parse clears the results of any earlier run first, so one parser can be reused.
 */
package app.flags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class FlagParser
{
  private final HashMap specs;
  private final ArrayList positional;
  private final HashMap values;

  public FlagParser ()
  {
    specs = new HashMap();
    positional = new ArrayList();
    values = new HashMap();
  }

  public final void defineFlag(String name, boolean takesValue,
                               boolean required)
  {
    // Defining the same name again replaces the earlier spec.
    specs.put(name, new FlagSpec(takesValue, required));
  }

  public final void parse(String[] args) throws Exception
  {
    FlagSpec spec;

    positional.clear();
    values.clear();

    for (int i = 0; i < args.length; ++i)
    {
      if (args[i].startsWith("-"))
      {
        // Only the first '-' is stripped, so "--v" is looked up as "-v".
        String name = args[i].substring(1);
        if ((spec = (FlagSpec) specs.get(name)) == null)
        {
          throw new Exception("flag " + args[i] + " not recognized.");
        }
        
        if (spec.isTakesValue())
        {
          if (args.length <= i+1)
          {
            throw new Exception("value missing for " + args[i]);
          }
          // The value is the next argument, so the loop index skips past it and it is not counted
          // as positional.
          ++i;
          // A value may not begin with '-', so "-n -5" fails here rather than storing "-5".
          if (args[i].startsWith("-"))
          {
            throw new Exception("value missing for " + args[i]);
          }
          // Repeating a flag keeps its last value.
          values.put(name, args[i]);
        }
        else
        {
          // Switch flags are stored as "", so getValue gives "" when present and null when absent.
          values.put(name, "");
        }
      }
      else
      {
        positional.add(args[i]);
      }
    }

    // Required flags are checked only after all arguments are read, so flag order does not matter.
    Iterator it = specs.keySet().iterator();
    while (it.hasNext())
    {
      String name = (String) it.next();
      spec = (FlagSpec) specs.get(name);
      if (spec.isRequired())
      {
        Object value = values.get(name);
        if (value == null)
        {
          throw new Exception("flag -" + name + " required.");
        }
      }
    }
  }

  public final String getValue(String name)
  {
    return (String) values.get(name);
  }
}

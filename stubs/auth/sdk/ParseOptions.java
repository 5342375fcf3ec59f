/*
 * Stand-in for the host's SDK (package auth.sdk), which can't be had here.
 * Written from what the module calls.
 */
package auth.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses a module's option string with a getopt-style spec such as
 * "npa:r:s:d:". A letter followed by ':' takes a value: the rest of its
 * own word, else the next word. The other letters are switches. A letter
 * that the spec doesn't name is still returned, so that the caller can
 * reject it.
 */

public class ParseOptions
{
  private Vector keys = new Vector();
  private Hashtable values = new Hashtable();

  public ParseOptions(String args, String spec)
  {
    if (args == null) { return; }
    StringTokenizer st = new StringTokenizer(args);
    while (st.hasMoreTokens()) {
      String word = st.nextToken();
      // Words that are not options are skipped.
      for (int i = 1; word.startsWith("-") && i < word.length(); i++) {
        Character flag = Character.valueOf(word.charAt(i));
        Object value = Boolean.TRUE;
        if (spec.indexOf(word.charAt(i) + ":") >= 0) {
          if (i + 1 < word.length()) {
            value = word.substring(i + 1);
          } else {
            value = st.hasMoreTokens() ? st.nextToken() : "";
          }
          i = word.length();
        }
        if (!keys.contains(flag)) { keys.addElement(flag); }
        values.put(flag, value);
      }
    }
  }

  /**
   * @return the option letters given, as Characters, in order.
   */
  public Enumeration keys()
  {
    return keys.elements();
  }

  /**
   * @return the value of a letter that takes one, Boolean.TRUE for a switch.
   */
  public Object getValue(Character flag)
  {
    return values.get(flag);
  }
}

/*
 * Example host: stands in for the authentication manager, which can't be
 * had here. It loads a module by class name and feeds it token events
 * read from standard input, one a line.
 *
 *   java -cp target/classes auth.host.Host <file.properties>
 */
package auth.host;

import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The file holds the token store (see auth.sdk.AccessControl) and
 * module.class, module.name and module.options. A line of input is either
 * a command for the current client, "<command>Req [<event> ...]", or a
 * token event, "<event> [<type> <id> [<rawType> <rawId>]]".
 */

public class Host
{
  private static final String[] KEYS =
    { "event", "type", "id", "rawType", "rawId" };

  public static void main(String[] args) throws Exception
  {
    Properties store = new Properties();
    FileInputStream in = new FileInputStream(args[0]);
    store.load(in);
    in.close();
    AccessControl access = new AccessControl(store);

    Method factory = Class.forName(store.getProperty("module.class"))
      .getMethod("getAuthenticationObject",
                 new Class[] { String.class, String.class });
    Authentication module = (Authentication)factory.invoke(null,
      new Object[] { store.getProperty("module.name"),
                     store.getProperty("module.options", "") });
    System.out.println("module " + module.getName() + " " + module.getVersion());

    AuthenticationClient client = null;
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = reader.readLine()) != null) {
      StringTokenizer st = new StringTokenizer(line);
      if (!st.hasMoreTokens()) { continue; }
      String word = st.nextToken();
      boolean command = word.endsWith("Req");
      Hashtable event = parse(st, command ? 0 : 1);
      if (!command) { event.put("event", word); }
      boolean result;
      if (command) {
        if (client == null) {
          System.out.println("no client");
          continue;
        }
        result = client.message(word, event);
        System.out.println(word + " " + result);
      } else if (client != null) {
        result = client.message("infoReq", event);
        System.out.println("infoReq " + result);
      } else {
        client = module.isMyTokenType(event, access);
        if (client == null) {
          System.out.println("declined " + event.get("type") + "." + event.get("id"));
          continue;
        }
        System.out.println("claimed by " + client.getModuleName() + ": "
                           + client.getLocalName());
        result = client.connReq(event);
        System.out.println("connReq " + result);
        if (result) {
          System.out.println("global name " + client.getGlobalName());
          System.out.println("session manager " + client.getSessionManagerId());
          System.out.println("start command " + client.getServiceInitCommand());
        }
      }
      if (!result) { client = null; }
    }
    module.fini();
  }

  /**
   * Puts the remaining words under KEYS, starting at the given key.
   */
  private static Hashtable parse(StringTokenizer st, int first)
  {
    Hashtable params = new Hashtable();
    for (int i = first; i < KEYS.length && st.hasMoreTokens(); i++) {
      params.put(KEYS[i], st.nextToken());
    }
    return params;
  }
}

/*
 * Stand-in for the host's SDK (package auth.sdk), which can't be had here.
 * Written from what the module calls. It answers look-ups from a token
 * store, and prints the session calls on standard output.
 *
 * The token store (Properties keys):
 *   raw.<type>.<id> = <status>          "allowed", or another word such as "disabled"
 *   global.<type>.<id> = <globalName>
 *   logical.<globalName> = <sessionType>[,<server>,<port>]
 *   service.<sessionType> = <start command>
 *   session.host, session.port          the default session host and port
 */
package auth.sdk;

import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The host's side of a claimed token.
 */

public class AccessControl
{
  private Properties store;

  public AccessControl(Properties store)
  {
    this.store = store;
  }

  /**
   * @param rawName  "<type>.<id>".
   * @return the raw token, or null if it is not registered.
   */
  public RawToken getRawToken(String rawName)
  {
    String status = store.getProperty("raw." + rawName);
    if (status == null) { return null; }
    int dot = rawName.indexOf('.');
    return new RawToken(rawName.substring(dot + 1), null,
                        rawName.substring(0, dot), null, status, null, null);
  }

  public String mapModuleToGlobalName(String rawName)
  {
    return store.getProperty("global." + rawName);
  }

  /**
   * @return the logical token stored for the global name, or null.
   */
  public LogicalToken getLogicalToken(String globalName)
  {
    if (globalName == null) { return null; }
    String record = store.getProperty("logical." + globalName);
    if (record == null) { return null; }
    StringTokenizer st = new StringTokenizer(record, ",");
    LogicalToken token = new LogicalToken();
    token.id = globalName;
    if (st.hasMoreTokens()) { token.sessionType = st.nextToken(); }
    if (st.hasMoreTokens()) { token.serverName = st.nextToken(); }
    if (st.hasMoreTokens()) { token.serverPort = st.nextToken(); }
    return token;
  }

  public String getServiceStartCommand(String sessionType)
  {
    if (sessionType == null) { return null; }
    return store.getProperty("service." + sessionType);
  }

  public String getDefaultSessionHost()
  {
    return store.getProperty("session.host");
  }

  public String getDefaultSessionPort()
  {
    return store.getProperty("session.port");
  }

  public boolean connect(String sessionType)
  {
    System.out.println("connect " + sessionType);
    return true;
  }

  public void disconnect(String reason)
  {
    System.out.println("disconnect " + reason);
  }

  public void send(String command, Hashtable args)
  {
    System.out.println("send " + command + " " + args);
  }
}

/*
 * Stand-in for the host's SDK (package auth.sdk), which can't be had here.
 * Written from what the module calls.
 */
package auth.sdk;

/**
 * A logical token: the global name and the session it gets.
 */

public class LogicalToken
{
  public String id;
  public String sessionType;
  public String serverName;
  public String serverPort;

  public String toString()
  {
    return id + "=" + sessionType + "," + serverName + "," + serverPort;
  }
}

/*
 * Stand-in for the host's SDK (package auth.sdk), which can't be had here.
 * Written from what the module calls.
 */
package auth.sdk;

import java.util.Hashtable;

/**
 * The client that a module returns for a claimed token.
 */

public interface AuthenticationClient
{
  public boolean connReq(Hashtable param);

  public boolean message(String command, Hashtable param);

  public String getGlobalName();

  public String getLocalName();

  public String getModuleName();

  public String getServiceInitCommand();

  public String getSessionManagerId();
}

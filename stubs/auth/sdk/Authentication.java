/*
 * Stand-in for the host's SDK (package auth.sdk), which can't be had here.
 * Written from what the module calls.
 */
package auth.sdk;

import java.util.Hashtable;

/**
 * An authentication module, as the host drives it.
 */

public interface Authentication
{
  public String getName();

  public String getVersion();

  /**
   * @return a client if the module claims the event, otherwise null.
   */
  public AuthenticationClient isMyTokenType(Hashtable attrib,
                                            AccessControl access);

  public void fini();
}

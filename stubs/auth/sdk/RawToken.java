/*
 * Stand-in for the host's SDK (package auth.sdk), which can't be had here.
 * Written from what the module calls.
 */
package auth.sdk;

/**
 * A raw token: the token as a reader sees it, with its status.
 */

public class RawToken
{
  public String id;
  private String type;
  private String status;

  /**
   * Only the id, the type and the status are known here; the other
   * arguments are named from their place.
   */
  public RawToken(String id, String second, String type, String fourth,
                  String status, String sixth, String seventh)
  {
    this.id = id;
    this.type = type;
    this.status = status;
  }

  /**
   * @return true when the status is "allowed".
   */
  public boolean enabled()
  {
    return "allowed".equals(status);
  }

  public String toString()
  {
    return type + "." + id + "=" + status;
  }
}

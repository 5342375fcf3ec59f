/*
 * Stand-in for the host's SDK (package auth.sdk), which can't be had here.
 * Written from what the module calls.
 */
package auth.sdk;

/**
 * The host's log: one line on standard error, starting with its level.
 */

public class Log
{
  public static void debug(String message) { write("debug", message); }

  public static void notice(String message) { write("notice", message); }

  public static void configError(String message) { write("configError", message); }

  public static void unexpectedError(String message) { write("unexpectedError", message); }

  private static void write(String level, String message)
  {
    System.err.println(level + ": " + message);
  }
}

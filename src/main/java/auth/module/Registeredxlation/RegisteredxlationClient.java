package auth.module.Registeredxlation;

import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;
import auth.sdk.Log;
import auth.sdk.LogicalToken;
import auth.sdk.RawToken;

import java.util.Hashtable;

/**
 * Perform authentication.
 * There is one authentication client instance for every token
 * claimed by the Registeredxlation module.
 */

public class RegisteredxlationClient implements AuthenticationClient
{
  private AccessControl access = null;
  private String localName;
  private RawToken rawToken;
  private Authentication module;
  private LogicalToken ltoken;
  private String sessionType = null;
  private String allowSession = null;
  private String denySession = null;
  private String options = null;
  private String startCmd = null;

  /**
   * The options are trimmed. Blank options become null, so the start command gets no " -- "
   * suffix.
   */
  RegisteredxlationClient(AccessControl access,   
                          Authentication module,   
                          String rawTokenName,
                          RawToken rtoken,
                          LogicalToken ltoken,
		          String allowSession,
		          String denySession,
			  String options)
  {
    this.access = access;
    this.module = module;
    this.localName = rawTokenName;
    this.rawToken = rtoken;
    this.ltoken = ltoken;
    this.allowSession = allowSession;
    this.denySession = denySession;
    this.options = options;
    if (this.options != null) {
      this.options = this.options.trim();
      if (this.options.length() == 0) {
        this.options = null;
      }
    }
  }


    /* Called when the module shuts down; only logs. */

  public void close() {
    // Does not disconnect the session.
    Log.notice("RegisteredxlationClient close");
  }


  /**
    * Choose the session type and connect.
    * Access is denied if the raw token is not enabled, the logical token
    * has no session type, or no valid start command exists for the
    * chosen session type.
    * 
    * @param param A hashtable containing the request parameters.
    *
    * @return                If false, the user is denied.
    */

  public boolean connReq(Hashtable param)
  {
    String cause = null;

    Log.debug("RegisteredxlationClient.connReq::checking enabled : " + 
              rawToken.enabled());
    Log.debug("RegisteredxlationClient.connReq::rawToken : " + rawToken);
    Log.debug("RegisteredxlationClient.connReq::logicalToken : " + ltoken);
    // For a disabled raw token, the logical id is replaced by "bogus" plus the raw id. For
    // example, raw id "42" makes getGlobalName return "bogus42".
    if (!rawToken.enabled()) {
      sessionType = denySession;
      cause = "raw token is not enabled";
      ltoken.id = "bogus" + rawToken.id;
      Log.notice(cause);
    } else if (ltoken.sessionType == null) {
      sessionType = denySession;
      cause = "no session type in logical token record";
      Log.notice(cause);
    } else if (ltoken.sessionType.equals("default")) {
      /* default processing requested */
      sessionType = allowSession;
      cause = "default session";
    } else {
      sessionType = ltoken.sessionType;
      cause = "session type specified in logical token record";
    }

    // check session type is valid
    startCmd = access.getServiceStartCommand(sessionType);
    // An unknown session type falls back to the deny session once. If the deny session has no
    // start command either, the request is denied below.
    if (startCmd == null && !sessionType.equals(denySession)) {
      cause = "session type \"" + sessionType + "\" is not valid";
      sessionType = denySession;
      startCmd = access.getServiceStartCommand(sessionType);
    }
    if (sessionType == null  ||  startCmd == null) {
      Hashtable arg = new Hashtable(3);
      arg.put("access", "denied");
      if (startCmd == null) {
        // The cause reports the logical token's session type, not the type that was looked up
        // last.
        arg.put("cause", "invalidSessionType:" + ltoken.sessionType);
      } else {
        arg.put("cause", "noSessionType");
      }
      access.send("discInf", arg);
      return false;
    }

    return access.connect(sessionType);
  }


  /** 
   * Get the global name of the user.
   *
   * @return The logical token id, or null if there is no logical token.
   */

  public String getGlobalName() {
    if (ltoken != null) {
      return ltoken.id;
    }
    return null;
  }


  /** 
   * Get the identifier for this local end.
   *
   * @return The raw token name.
   */

  public String getLocalName() {
    return localName;
  }


  /** 
   * Name of the authentication module.
   *
   * @return The name of the module that is implementing the
   * authentication client.
   */

  public String getModuleName()
  {
    return module.getName();
  }


  /**
   * Get the service start command.
   *
   * @return The start command, followed by " -- " and the session
   * options if there are any.
   */

  public String getServiceInitCommand()
  {
    if (options != null) {
      // For example, start command "svc" with options "-p" gives "svc -- -p".
      return startCmd + " -- " + options.trim();
    }
    return startCmd;
  }


  /** 
   * Session manager id for this client.
   *
   * @return                "server:port" of the logical token, or the
   * default session host and port.
   */

  public String getSessionManagerId()
  {
    // The logical token's server and port are used only when it names a server. Otherwise the
    // access control's defaults are used.
    if (ltoken != null  &&  ltoken.serverName != null) {
      return ltoken.serverName + ":" + ltoken.serverPort;
    }
    return access.getDefaultSessionHost() + ":" + access.getDefaultSessionPort();
  }


  /** 
   * Handle a message for this client.
   *
   * @param command            The command received.
   * @param param              The parameters to the given command.
   *
   * @return                   false once the client has disconnected,
   *                           true otherwise.
   */

  public boolean message(String command, Hashtable param)
  {
    boolean retval = true;
    String event;

    if (command.equals("infoReq")) {
      event = (String)param.get("event");
      // Both "remove" and an unexpected "insert" disconnect and return false. Any other event is
      // only logged.
      if (event != null && event.equals("remove")) {
          access.disconnect("token removed: " + localName + ":" + ltoken.id);
          retval = false;
      } else if (event != null && event.equals("insert")) {
        Log.notice("RegisteredxlationClient: Why am I seeing \"insert\"? Goodbye.");
        access.disconnect("token removed: " + localName + ":" + ltoken.id);
        retval = false;
      } else {
        Log.notice("RegisteredxlationClient message: ignored " +
                "event=" + ((event == null) ? "(null)" : event));
      }
    } else if (command.equals("discReq")) {
      Log.debug("RegisteredxlationClient.message: disconnecting");
      // An explicit disconnect request always ends the client.
      access.disconnect("discReq-or-terminated");
      retval = false;
    } else {
      Log.notice("RegisteredxlationClient message: ignored " + command);
    }
    return retval;
  }
}

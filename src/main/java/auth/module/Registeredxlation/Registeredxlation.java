package auth.module.Registeredxlation;

import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;
import auth.sdk.Log;
import auth.sdk.LogicalToken;
import auth.sdk.ParseOptions;
import auth.sdk.RawToken;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Registered xlation authentication module.
 * Looks up the raw token of an "insert" event and its mapping to a
 * logical token. Registered tokens are translated to their global name
 * and left to other modules; tokens that are disabled, or unregistered
 * tokens when -n is given, are claimed by this module.
 * Configuration options:
 *    -a t1,...      Token types to claim.
 *    -r t1,...      Token types not to claim.
 *    -s session     The session type used for unregistered tokens and for
 *                   logical tokens with the "default" session type.
 *    -d session     The session type used when access is denied.
 *    -n             Allow processing of unregistered tokens. Otherwise, unregistered
 *                   tokens are noted in the log file and then ignored.
 *    -p             Adds "-p" to the session options.
 */

public class Registeredxlation implements Authentication
{

  /* instance data */
  private String instanceName;
  /**
   * Maps a token type, or the key "default", to CLAIM or DONTCLAIM. If a type is named more than
   * once, the value set last wins, because put replaces the earlier one.
   */
  private Hashtable policy = new Hashtable();
  /** Allow processing of unregistered tokens.  Otherwise, unregistered
   *  tokens are noted in the log file and then ignored.
   */
  private boolean unregistered = false;
  /**
   * The session type used for unregistered tokens and for logical
   * tokens whose session type is "default".
   */
  public String defaultAllowSessionType = "default";
  /**
   * The session type used when access is denied.
   */
  public String defaultDenySessionType = "noentry";
  /**
   * Options appended to the service start command of every client.
   */
  public String sessionOptions = "";
  private static String version =
    "@(#) Registeredxlation.java 1.3@(#)";
  private static String name =
    "Registeredxlation";
  private static final String DONTCLAIM = "dontclaim";
  private static final String CLAIM = "claim";
  private Hashtable clients = new Hashtable(4);


  /**
   * Leaves the instance unconfigured, with a placeholder name and the built-in defaults, and logs
   * an unexpected error. Only the two-argument constructor reads options.
   */
  public Registeredxlation() {
    instanceName = "--BOGUS--";
    Log.unexpectedError("AuthmoduleOK BOGUS constructor called");
  }


  public Registeredxlation(String instanceName,
                       String arg) {
    this.instanceName = instanceName;
    boolean specifiedAccept = false;
    String type;

    // In this option string a letter followed by ':' takes a value (a, r, s, d). The letters n and
    // p are plain switches.
    ParseOptions options = new ParseOptions(arg, "npa:r:s:d:");
    for (Enumeration e = options.keys() ; e.hasMoreElements() ;) {
      Character flag = (Character)e.nextElement();
      Object value = options.getValue(flag);
      switch (flag.charValue()) {
        case 'a':
          specifiedAccept = true;
          // The list is split on commas. StringTokenizer skips empty entries, so "a,,b" claims
          // only "a" and "b".
          StringTokenizer st = new StringTokenizer((String)value, ",");
          while (st.hasMoreTokens()) {
            type = st.nextToken();
            policy.put(type, CLAIM);
            Log.debug("Registeredxlation policy " + type + "=claim");
          }
          break;

        case 'n':
	  unregistered = true;
          break;

        case 'r':
          st = new StringTokenizer((String)value, ",");
          while (st.hasMoreTokens()) {
            type = st.nextToken();
            policy.put(type, DONTCLAIM);
            Log.debug("Registeredxlation policy " + type + "=dontclaim");
          }
          break;

        case 's':
	  defaultAllowSessionType = (String)value;
          break;

        case 'd':
	  defaultDenySessionType = (String)value;
          break;

        case 'p':
	    // The leading space is dropped later, when the client trims its options.
	    sessionOptions = sessionOptions + " -p";
	    break;
          

        default:
          // usage() ends the process, so an unknown option stops startup.
          usage(instanceName + ": invalid option: '" + flag + "'");
      }
    }

    Log.debug("Registeredxlation policy=" + policy);
    // Sets the fallback for types not listed. If any -a was given, only the listed types are
    // claimed; otherwise every unlisted type is claimed. "-a default" or "-r default" sets the
    // fallback explicitly.
    if (! policy.containsKey("default")) {
      Log.debug("Registeredxlation !policy.containsKey(\"default\") is true");
      if (specifiedAccept) {
        policy.put("default", DONTCLAIM);
        Log.debug("Registeredxlation DEFAULT policy default=dontclaim");
      } else {
        policy.put("default", CLAIM);
        Log.debug("Registeredxlation DEFAULT policy default=claim");
      }
    }
  }

  public void fini()
  {
    RegisteredxlationClient client;
    String name;

    // Closes each client and removes it from the table, so the table is empty afterwards.
    for (Enumeration e = clients.keys() ; e.hasMoreElements() ;) {
      name = (String)e.nextElement();
      client = (RegisteredxlationClient)clients.get(name);
      client.close();
      clients.remove(name);
    }
  }
  /**
   * Generic authentication module constructor.
   * This method instantiates an instance of the authentication module.
   *
   * @param instanceName  Name of the module instance.
   * @param opt           String containing options, if any.
   *
   * @return              An object implementing the auth.sdk.Authentication
   *                      interface.
   */
  public static Authentication getAuthenticationObject(String instanceName,
                                                       String opt)
  {
    return new Registeredxlation(instanceName, opt);
  }

  public String getName()
  {
    return instanceName;
  }


  public String getVersion()
  {
    if (version.equals("%A%")) {
      version = "Development";
    }
    return version;
  }


  /**
   * Decides whether this module claims an "insert" event.
   *
   * @return a new client if the event is claimed, otherwise null.
   */

  /*
   * @param attrib        A hashtable describing the event.
   * @param access        An instance of auth.sdk.AccessControl.
   */
  public AuthenticationClient isMyTokenType(Hashtable attrib,
                                            AccessControl access)
  {
    RegisteredxlationClient client;
    String action = null;
    String type, gname, id, event, rawType, rawId, rawname;
    RawToken rtoken;
    LogicalToken ltoken;

    event = (String)attrib.get("event");
    // Only "insert" events can be claimed; any other event, or none, returns null.
    if (event == null || ! event.equals("insert")) { return null; }

    type = (String)attrib.get("type");
    // Missing type and id get placeholder values, so later lookups and names never contain null.
    if (type == null) { type = "noType"; }
    id = (String)attrib.get("id");
    if (id == null) { id = "noId"; }
    Log.debug("Registeredxlation: isMyTokenType: type=" + type + ", id=" + id);

    // A policy entry for the exact type takes precedence over the "default" entry.
    action = (String)policy.get(type);
    if (action == null) {
      action = (String)policy.get("default");
    }
    if (action == null || action.equals(DONTCLAIM)) {
      return null;
    }

    // The raw type and raw id fall back to type and id. For example, type "card" and id "42" give
    // rawname "card.42".
    rawType = (String)attrib.get("rawType");
    if (rawType == null) { rawType = type; }
    rawId = (String)attrib.get("rawId");
    if (rawId == null) { rawId = id; }
    rawname = rawType + "." + rawId;
    gname = null;

    /* Look for the Raw Token */
    
    ltoken = null;
    rtoken = access.getRawToken(rawname);
    Log.debug("Registeredxlation: rtoken: " + rtoken);

    // For an unregistered raw token: without -n the event is not claimed; with -n an "allowed" raw
    // token is built and the event is claimed.
    if (rtoken == null) 
    {
      if (!unregistered) 
      {
	action = DONTCLAIM;
	/* Rawtoken not registered */
      }
      else 
      {
	/* Raw token not registered, create an "allowed" one and mark for accept. */
	rtoken = new RawToken(rawId, null, rawType, null, "allowed", null, null);
	action = CLAIM;
      }
    }
    
    /* Look for the Logical Token */

    if (action.equals(CLAIM)) 
    {

      gname = access.mapModuleToGlobalName(rawname);
      Log.debug("Registeredxlation: gname: " + gname);
      // Without -n, a raw token that has no global name is not claimed.
      if (gname == null && !unregistered) 
      {
	Log.notice("Registeredxlation: No mapping for " + rawname);
	action = DONTCLAIM;
      } else 
      {
	ltoken = access.getLogicalToken(gname);

	if (ltoken == null) 
	{
	  if (!unregistered) 
	  {
	    Log.notice("Registeredxlation: no LogicalToken for RawToken=" + gname);
	    action = DONTCLAIM;
	  }
	  else 
	  {
	    // Without a stored record, the logical token is built with the configured allow session
	    // type and uses the raw name as its id.
	    ltoken = new LogicalToken();
	    ltoken.sessionType = defaultAllowSessionType;
	    ltoken.id = rawname;
	  }
	  
	}
	else 

	  /* registered token: translate the name below and leave the event to others */
	  action = DONTCLAIM;
      }
    }

    // A disabled raw token is always claimed, whatever was decided above, so that the client can
    // send it to the deny session. Without a logical token it gets an empty one.
    if (rtoken != null && !rtoken.enabled()) 
    {
      action = CLAIM;
      if (ltoken == null) { ltoken = new LogicalToken(); }
    }

    Log.debug("Registeredxlation: isMyTokenType: action=" + action);
    if (! action.equals(CLAIM)) 
    {
      // Rewrites the event to the global name so that later modules see the translated token. For
      // example, gname "user.alice" sets type "user" and id "alice".
      if (gname != null && ! gname.equals(rawname)) 
      {
        StringTokenizer st = new StringTokenizer(gname, ".");
        attrib.put("type", st.nextToken());
        attrib.put("id", st.nextToken());
      }
      // type and id still hold the values from before the rewrite.
      Log.debug(instanceName + ": ignore " + type + "." + id);
      return null;
    }
    client = new RegisteredxlationClient(access,
                                            this, 
                                            rawname,
                                            rtoken, 
                                            ltoken,
                                            defaultAllowSessionType,
                                            defaultDenySessionType,
                                            sessionOptions);
    if (client == null) {
      Log.notice("Registeredxlation: could not instantiate client");
      return null;
    }
    // Clients are keyed by raw name. A later claim for the same raw name replaces the earlier
    // entry, so fini closes only the latest one.
    clients.put(client.getLocalName(), client);
    return client;
  }


  private static void usage(String message)
  {
    Log.configError(message);
    Log.configError("usage: [-a acceptTokenType[,type,...]]" +
      "[-r rejectTokenType[,type,...]] " +
      "[-s sessionType] " +
      "[-d sessionType] " +
      "[-n]");
    // Exits the JVM with status 1.
    System.exit(1);
  }
}

/*
 * Exercises the Registeredxlation module the way Host drives it, against the stub SDK: each test
 * fills a shared Properties token store, asks the module to claim insert events, then checks the
 * returned client's answers. Session effects are read back from standard output, where the
 * AccessControl stub prints connect, disconnect and send lines, and log lines from standard error.
 * Because setUp swaps both streams and tearDown restores them, each test sees only its own output.
 */
package auth.module.Registeredxlation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the module as the host does: getAuthenticationObject, then
 * isMyTokenType over a token store, then the client that comes back.
 */

public class RegisteredxlationTest
{
  /**
   * AccessControl keeps this same Properties object, so properties set later inside a test are
   * seen by every look-up that follows.
   */
  private Properties store = new Properties();
  private AccessControl access = new AccessControl(store);
  private ByteArrayOutputStream out = new ByteArrayOutputStream();
  private ByteArrayOutputStream err = new ByteArrayOutputStream();
  private PrintStream stdout = System.out;
  private PrintStream stderr = System.err;

  @Before
  public void setUp()
  {
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    // Card 7 is allowed and maps to user.alice, whose logical token gives session type desktop.
    // Card 13 is disabled and maps to user.bob, whose record also names server bobhost and port
    // 7001.
    store.setProperty("session.host", "localhost");
    store.setProperty("session.port", "7000");
    store.setProperty("service.default", "defaultcmd");
    store.setProperty("service.kiosk", "kioskcmd");
    store.setProperty("service.noentry", "noentrycmd");
    store.setProperty("raw.card.7", "allowed");
    store.setProperty("global.card.7", "user.alice");
    store.setProperty("logical.user.alice", "desktop");
    store.setProperty("raw.card.13", "disabled");
    store.setProperty("global.card.13", "user.bob");
    store.setProperty("logical.user.bob", "desktop,bobhost,7001");
  }

  @After
  public void tearDown()
  {
    System.setOut(stdout);
    System.setErr(stderr);
  }

  /**
   * Builds the attribute table Host would pass, with the event name, token type and id.
   */
  private Hashtable event(String name, String type, String id)
  {
    Hashtable attrib = new Hashtable();
    attrib.put("event", name);
    attrib.put("type", type);
    attrib.put("id", id);
    return attrib;
  }

  private AuthenticationClient claim(Authentication module, String type, String id)
  {
    return module.isMyTokenType(event("insert", type, id), access);
  }

  private Authentication module(String options)
  {
    // The name "regx" is what getModuleName is expected to return.
    return Registeredxlation.getAuthenticationObject("regx", options);
  }

  @Test
  public void optionsDecideWhichTypesAreClaimed()
  {
    // With -n every type is claimed on insert, but a remove event is declined.
    Authentication all = module("-n");
    assertNotNull(claim(all, "card", "1"));
    assertNotNull(claim(all, "badge", "1"));
    assertNull(all.isMyTokenType(event("remove", "card", "1"), access));

    Authentication accept = module("-n -a card");
    assertNotNull(claim(accept, "card", "1"));
    assertNull(claim(accept, "badge", "1"));

    Authentication reject = module("-n -r card");
    assertNull(claim(reject, "card", "1"));
    assertNotNull(claim(reject, "badge", "1"));
  }

  @Test
  public void registeredTokenIsDeclinedAndTranslated()
  {
    Hashtable attrib = event("insert", "card", "7");
    // A registered, mapped token is declined, yet attrib is rewritten in place from its global
    // name. For example, "user.alice" becomes type "user" and id "alice".
    assertNull(module("-n").isMyTokenType(attrib, access));
    assertEquals("user", attrib.get("type"));
    assertEquals("alice", attrib.get("id"));
  }

  @Test
  public void unregisteredTokenIsClaimedOnlyWithN()
  {
    Hashtable attrib = event("insert", "card", "99");
    // Without -n an unregistered token is declined and attrib is left as it was. With -n it is
    // claimed under the global name "card.99", that is, type.id.
    assertNull(module("").isMyTokenType(attrib, access));
    assertEquals("card", attrib.get("type"));
    assertEquals("99", attrib.get("id"));
    assertEquals("card.99", claim(module("-n"), "card", "99").getGlobalName());

    // Without -n, a raw token with no mapping, or a mapping with no logical token, is declined.
    store.setProperty("raw.card.8", "allowed");
    assertNull(claim(module(""), "card", "8"));
    store.setProperty("global.card.8", "user.carol");
    assertNull(claim(module(""), "card", "8"));
  }

  @Test
  public void connReqChoosesTheSessionType()
  {
    // The expected output traces each case. -n alone gives default, -s kiosk gives kiosk, and
    // disabled card 13 with -d kiosk gives kiosk under the global name "bogus13". A -s naming an
    // unknown type falls back to noentry.
    assertTrue(claim(module("-n"), "card", "99").connReq(new Hashtable()));
    assertTrue(claim(module("-n -s kiosk"), "card", "99").connReq(new Hashtable()));
    AuthenticationClient disabled = claim(module("-d kiosk"), "card", "13");
    assertTrue(disabled.connReq(new Hashtable()));
    assertEquals("bogus13", disabled.getGlobalName());
    assertTrue(claim(module("-n -s nosuch"), "card", "99").connReq(new Hashtable()));
    assertEquals("connect default\nconnect kiosk\nconnect kiosk\nconnect noentry\n",
                 out.toString());

    // A disabled raw token with no global name goes to the deny session too.
    store.setProperty("raw.card.14", "disabled");
    AuthenticationClient unmapped = claim(module(""), "card", "14");
    assertTrue(unmapped.connReq(new Hashtable()));
    assertEquals("bogus14", unmapped.getGlobalName());

    // With no service entry for noentry either, connReq must fail. It sends discInf carrying
    // access=denied and never connects.
    store.remove("service.noentry");
    assertFalse(claim(module("-n -s nosuch"), "card", "99").connReq(new Hashtable()));
    assertTrue(out.toString().contains("send discInf {")
               && out.toString().contains("access=denied"));
    assertFalse(out.toString().contains("connect nosuch"));
  }

  @Test
  public void hostReadsBackStartCommandAndSessionManager()
  {
    AuthenticationClient plain = claim(module("-n -s kiosk"), "card", "99");
    plain.connReq(new Hashtable());
    // The start command comes from service.<session type>, and the session manager is the default
    // host:port.
    assertEquals("kioskcmd", plain.getServiceInitCommand());
    assertEquals("localhost:7000", plain.getSessionManagerId());

    // Bob's record overrides host and port, and -p appends " -- -p" to the deny command.
    AuthenticationClient disabled = claim(module("-p"), "card", "13");
    disabled.connReq(new Hashtable());
    assertEquals("noentrycmd -- -p", disabled.getServiceInitCommand());
    assertEquals("bobhost:7001", disabled.getSessionManagerId());
    assertEquals("regx", disabled.getModuleName());
  }

  @Test
  public void messageEndsTheClientOnRemoveInsertAndDiscReq()
  {
    AuthenticationClient client = claim(module("-n"), "card", "99");
    client.connReq(new Hashtable());
    // message returns true to keep the client. Remove, insert and discReq end it, and both token
    // events give the same disconnect reason.
    assertTrue(client.message("infoReq", event("status", "card", "99")));
    assertTrue(client.message("pingReq", new Hashtable()));
    assertFalse(client.message("infoReq", event("remove", "card", "99")));
    assertFalse(client.message("infoReq", event("insert", "card", "99")));
    assertFalse(client.message("discReq", new Hashtable()));
    assertEquals("connect default\n"
                 + "disconnect token removed: card.99:card.99\n"
                 + "disconnect token removed: card.99:card.99\n"
                 + "disconnect discReq-or-terminated\n", out.toString());
  }

  @Test
  public void finiClosesEveryClient()
  {
    Authentication module = module("-n");
    // Card 13 is disabled, yet -n still claims it, so three clients are open.
    claim(module, "card", "1");
    claim(module, "card", "2");
    claim(module, "card", "13");
    module.fini();
    // A limit of -1 keeps trailing empty pieces, so three occurrences give four pieces and a count
    // of 3.
    assertEquals(3, err.toString().split("RegisteredxlationClient close", -1).length - 1);
  }
}

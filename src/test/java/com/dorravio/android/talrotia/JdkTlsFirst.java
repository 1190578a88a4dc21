package com.dorravio.android.talrotia;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Initializes the JDK's TLS tables (named groups, signature schemes) before any test, while only the JDK's
 * providers are installed. The stand-in server and the app's HTTPS calls run on the JDK's TLS in this JVM; if its
 * tables were first built while Robolectric's Conscrypt provider stands first, they fail on curves Conscrypt does
 * not know and TLS stays broken for the rest of the JVM. Registered as a surefire listener in pom.xml.
 */
public class JdkTlsFirst extends RunListener {
  @Override
  public void testRunStarted(Description description) throws Exception {
    Class.forName("sun.security.ssl.SSLSessionImpl", true, null);
  }
}

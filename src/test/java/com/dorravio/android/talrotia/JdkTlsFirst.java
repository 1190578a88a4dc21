package com.dorravio.android.talrotia;

import crypto.TextCipher;
import java.nio.file.Path;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import stubserver.StubServer;

/**
 * Readies the JDK's TLS before any test, whatever order the tests run in. The stand-in server and the app's HTTPS
 * calls run on the JDK's TLS in this JVM, and both of its one-time steps must come first:
 * its tables (named groups, signature schemes) are built while only the JDK's providers are installed (built first
 * under Robolectric's Conscrypt they fail on curves Conscrypt does not know, and TLS stays broken for the JVM), and
 * the stand-in's trust store is made (a start and stop of the stand-in) before the app's first HTTPS call (the
 * Crashlytics start in BsApplication) fixes the JVM's default trust. Registered as a surefire listener in pom.xml.
 * It also hands the stand-in, for every start in this JVM, the app's own decoding of the 3DES request bodies
 * (crypto.TextCipher), so that it reads the login's password, the binding's passcode and the like with the app's code.
 */
public class JdkTlsFirst extends RunListener {
  @Override
  public void testRunStarted(Description description) throws Exception {
    Class.forName("sun.security.ssl.SSLSessionImpl", true, null);
    StubServer.decodeBodiesWith(TextCipher.getInstance()::decode);
    StubServer.start(Path.of("stubs/server/data")).stop();
  }
}

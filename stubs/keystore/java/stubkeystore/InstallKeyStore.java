// Installs the AndroidKeyStore stand-in (see AndroidKeyStoreProvider) before any test of the JVM runs, so that the
// app's start (BsApplication.onCreate) finds the device key store. Registered as a surefire listener in pom.xml.
package stubkeystore;

import java.security.Security;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class InstallKeyStore extends RunListener {
  static {
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
  }

  @Override
  public void testRunStarted(Description description) {}
}

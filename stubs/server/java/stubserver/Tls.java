/*
 * Stand-in server: TLS for the broker's https hosts. At start-up it makes (once, with the JDK's
 * keytool) a self-signed key pair whose certificate names every host of stubs/hosts, and a trust
 * store holding that certificate for the app's tests: -Djavax.net.ssl.trustStore=<dir>/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit. The stores are made again when the host list changes.
 */
package stubserver;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Tls {
    static final String PASSWORD = "changeit";
    final Path keyStore;
    final Path trustStore;

    Tls(Path dir, Path hostsFile, String webAddress) throws IOException {
        Files.createDirectories(dir);
        keyStore = dir.resolve("server.p12");
        trustStore = dir.resolve("truststore.p12");
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(hostsFile, StandardCharsets.UTF_8)) {
            String l = line.replaceAll("#.*", "").trim();
            if (l.isEmpty()) continue;
            String[] p = l.split("\\s+");
            for (int i = 1; i < p.length; i++) names.add(p[i]);
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,ip:" + webAddress);
        for (String n : names) san.append(",dns:").append(n);
        Path stamp = dir.resolve("san.txt");
        if (Files.exists(keyStore) && Files.exists(trustStore) && Files.exists(stamp)
                && Files.readString(stamp).equals(san.toString())) return;
        Files.deleteIfExists(keyStore);
        Files.deleteIfExists(trustStore);
        Path cer = dir.resolve("stub.cer");
        Files.deleteIfExists(cer);
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in server", "-ext", san.toString(), "-keystore", keyStore.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "stub", "-keystore", keyStore.toString(), "-storepass", PASSWORD, "-file", cer.toString());
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cer.toString(), "-keystore", trustStore.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD);
        Files.writeString(stamp, san.toString());
    }

    private static void keytool(String... args) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    SSLContext context() throws IOException {
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}

/*
 * Turns a project's res folder and its AAR dependencies into the R classes, binary resource
 * package and Robolectric config that the Maven compile and test phases read. main fills the
 * shared opt map from the arguments, then runs the stages in a fixed order. Each stage reads what
 * the one before wrote: ResCompat fills aar-res and FrameworkStub makes stub.apk, both before aapt
 * runs; aapt's R.txt must exist before RTxt can copy its ids into each library or source-used
 * package found by SourceRUses. Every path comes from the target option, except the app's
 * manifest, res and sources, which come from their own options.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android resource step of the Maven build (run by exec-maven-plugin with `java AndroidResources.java`):
 *  1. puts the classes of every unpacked AAR (classes.jar, libs/*.jar) into target/classes
 *     (target/aar/main) or target/test-classes (target/aar/test);
 *  2. builds a stub 'android' package with the SDK-35 public resources that API-29 framework-res lacks;
 *  3. rewrites the AAR res/ trees for aapt 10 (ResCompat);
 *  4. runs aapt 10: R.java for the app package, the binary resources target/app.ap_ and R.txt;
 *  5. writes R.java for every library package (its own R.txt symbols) and for each other package whose
 *     sources use an R of their own or import one (the symbols they use), with the app's ids;
 *  6. writes com/android/tools/test_config.properties for Robolectric.
 */
public class AndroidResources {
  /**
   * Options shared by every stage, filled once by main and then only read through o.
   */
  static Map<String, String> opt = new HashMap<>();
  /**
   * Fetches a required option, so a missing one fails at the first stage that needs it, e.g.
   * o("res") with no --res=... throws "missing --res".
   */
  static String o(String k) { String v = opt.get(k); if (v == null) throw new IllegalArgumentException("missing --" + k); return v; }

  public static void main(String[] args) throws Exception {
    long t0 = System.currentTimeMillis();
    // Each argument is split at its first '=' after its first two characters are dropped, so
    // "--target=out" stores target -> out; an argument with no '=' makes substring throw, and a
    // repeated key keeps its last value.
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(2, i), a.substring(i + 1)); }
    Path target = Paths.get(o("target"));
    Path aarMain = target.resolve("aar/main"), aarTest = target.resolve("aar/test");
    // AARs already unpacked on an earlier run are skipped, so a rebuild only unpacks new files.
    extractAars(target.resolve("aar/main-files"), aarMain);
    extractAars(target.resolve("aar/test-files"), aarTest);
    // Both lists are sorted, so jar copying and the aapt -S order are the same on every run; for a
    // class file found in two AARs, the later one wins.
    List<Path> mainAars = dirs(aarMain), testAars = dirs(aarTest);

    // 1. AAR classes onto the class paths
    int jars = unzipClasses(mainAars, target.resolve("classes")) + unzipClasses(testAars, target.resolve("test-classes"));

    // 2. framework stub
    Path stubDir = target.resolve("android-framework-stub");
    Path stubApk = stubDir.resolve("stub.apk");
    // stub.apk is built only when absent, so android-all and framework-res are read only then;
    // deleting android-framework-stub forces a rebuild.
    if (!Files.exists(stubApk)) FrameworkStub.build(Paths.get(o("android-all")), Paths.get(o("framework-res")), stubDir);

    // 3. AAR resources, rewritten for aapt 10
    Path aarRes = target.resolve("aar-res");
    // aar-res is rebuilt from scratch, so res trees of AARs dropped since the last run never reach
    // aapt.
    deleteTree(aarRes);
    // The first element is ResCompat's output directory; each res directory follows it.
    List<String> rc = new ArrayList<>(List.of(aarRes.toString()));
    // Sorted by AAR directory name, so when two AARs declare the same package, step 5 takes the
    // first one by name.
    Map<String, String> libPackages = new TreeMap<>(); // aar dir name -> package
    for (Path aar : mainAars) {
      String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
      // An AAR with no manifest or no package attribute still gives its classes and res, but no R
      // class.
      if (pkg != null) libPackages.put(aar.getFileName().toString(), pkg);
      if (Files.isDirectory(aar.resolve("res"))) rc.add(aar.resolve("res").toString());
    }
    ResCompat.run(rc.toArray(new String[0]));

    // 4. aapt
    Path gen = target.resolve("generated-sources/r");
    // Cleared so R.java files of packages no longer present are not compiled.
    deleteTree(gen);
    Files.createDirectories(gen);
    Path symbols = target.resolve("aapt");
    Files.createDirectories(symbols);
    Path apk = target.resolve("app.ap_");
    // -m with -J makes aapt write the app's R.java; both the real framework-res and the stub are
    // -I includes, so references to either resolve; the app's res comes first, then each AAR tree.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", o("manifest"), "-I", o("framework-res"), "-I", stubApk.toString(),
        "-S", o("res")));
    // One subdirectory per AAR res tree, as named by ResCompat.
    for (Path d : dirs(aarRes)) { cmd.add("-S"); cmd.add(d.toString()); }
    // Resolved against the working directory, not the target option.
    if (Files.isDirectory(Path.of("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
    cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", symbols.toString(), "-F", apk.toString()));
    // Saved so a failing aapt run can be repeated by hand.
    Files.writeString(target.resolve("aapt/command.txt"), String.join(" ", cmd) + "\n");
    // stderr is merged into stdout and read to the end before waitFor, so aapt cannot block on a
    // full pipe.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rcode = p.waitFor();
    // Known warning patterns and blank lines are dropped; any other output is printed, even when
    // aapt succeeds.
    String shown = Arrays.stream(out.split("\n"))
        .filter(l -> !l.contains("ResourceType W") && !l.contains("nothing matches overlay file")
                     && !l.contains("Package not found for resource #01") && !l.isBlank())
        .collect(Collectors.joining("\n"));
    if (!shown.isEmpty()) System.out.println(shown);
    if (rcode != 0) throw new IllegalStateException("aapt failed (" + rcode + "), see above; command in target/aapt/command.txt");

    // 5. R classes of the library packages and of --extra-packages
    RTxt all = RTxt.read(symbols.resolve("R.txt"));
    String app = o("package");
    // The app's package starts as done because aapt already wrote its R.java; add returns false
    // for a package met again, so each package is written once.
    Set<String> done = new HashSet<>(Set.of(app));
    int libs = 0;
    for (Map.Entry<String, String> e : libPackages.entrySet()) {
      if (!done.add(e.getValue())) continue;
      Path rtxt = aarMain.resolve(e.getKey()).resolve("R.txt");
      // A library's own R.txt supplies only the names it keeps; the values come from all. With no
      // R.txt the set is empty and the class R has no members.
      Set<String> wanted = Files.exists(rtxt) ? RTxt.read(rtxt).keys() : Set.of();
      all.writeJava(gen, e.getValue(), wanted);
      libs++;
    }
    // Source-scanned packages come after the libraries, so a package that is both keeps the
    // library's full symbol set.
    for (Map.Entry<String, Set<String>> e : SourceRUses.scan(Paths.get(o("sources")), app).entrySet())
      if (done.add(e.getKey())) all.writeJava(gen, e.getKey(), e.getValue());

    // 6. Robolectric's build-system API file
    Path cfg = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Path manifestCopy = target.resolve("aapt/AndroidManifest.xml");
    // The properties file points at this copy inside target.
    Files.copy(Paths.get(o("manifest")), manifestCopy, StandardCopyOption.REPLACE_EXISTING);
    // Absolute paths, so Robolectric can find them from any working directory.
    Files.writeString(cfg, "android_merged_manifest=" + manifestCopy.toAbsolutePath() + "\n"
        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_custom_package=" + app + "\n");
    System.out.printf("AndroidResources: %d AAR class jars unpacked, %d library R classes, %s written in %d ms%n",
        jars, libs, target.relativize(apk), System.currentTimeMillis() - t0);
  }

  /**
   * Immediate subdirectories in sorted order; a missing directory gives an empty list.
   */
  static List<Path> dirs(Path d) throws IOException {
    if (!Files.isDirectory(d)) return List.of();
    try (Stream<Path> s = Files.list(d)) { return s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
  }

  /** target/aar/main-files/g.a-v.aar -> target/aar/main/g.a-v/ (skipped when already there) */
  static void extractAars(Path files, Path dest) throws IOException {
    if (!Files.isDirectory(files)) return;
    try (Stream<Path> s = Files.list(files)) {
      for (Path aar : s.filter(x -> x.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
        Path d = dest.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        if (Files.isDirectory(d)) continue;
        // Unpacks the whole archive, META-INF included.
        unzip(aar, d, false);
      }
    }
  }

  /**
   * Copies each file entry to the same relative path under dest, replacing files already there, so
   * a later archive overwrites an earlier one.
   */
  static void unzip(Path zip, Path dest, boolean classesOnly) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory()) continue;
        // keep META-INF/*.kotlin_module (Kotlin finds top-level functions through it) and services
        if (classesOnly && e.getName().startsWith("META-INF/") && !e.getName().startsWith("META-INF/services/")
            && !e.getName().endsWith(".kotlin_module")) continue;
        Path t = dest.resolve(e.getName()).normalize();
        // An entry whose normalized path leaves dest, e.g. "../x", is skipped without error.
        if (!t.startsWith(dest)) continue;
        Files.createDirectories(t.getParent());
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Returns the number of jars unpacked, e.g. one AAR with classes.jar and libs/a.jar plus one
   * with only classes.jar gives 3.
   */
  static int unzipClasses(List<Path> aars, Path dest) throws IOException {
    int n = 0;
    for (Path aar : aars) {
      List<Path> jars = new ArrayList<>();
      if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
      if (Files.isDirectory(aar.resolve("libs")))
        try (Stream<Path> s = Files.list(aar.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add); }
      for (Path jar : jars) { n++; unzip(jar, dest, true); }
    }
    return n;
  }

  /**
   * Takes the first package="..." anywhere in the raw text; a missing file or no match gives null.
   */
  static String manifestPackage(Path m) throws IOException {
    if (!Files.exists(m)) return null;
    Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
    return x.find() ? x.group(1) : null;
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    // Reverse path order deletes children before their parents, so each directory is empty when it
    // is deleted.
    try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
  }
}

/**
 * The R classes the sources ask for besides the app's: a file that uses R.type.name without importing an R uses
 * its own package's R; a file that imports x.y.R, or writes x.y.R.type.name, uses that one. Result: package ->
 * the "type/name" keys used there.
 */
class SourceRUses {
  /**
   * Anchored to a whole line ending in .R with an optional semicolon, so it matches both Java and
   * Kotlin imports; group 1 is the package.
   */
  static final Pattern IMPORT = Pattern.compile("(?m)^import\\s+([\\w.]+)\\.R;?\\s*$");
  static final Pattern PACKAGE = Pattern.compile("(?m)^package\\s+([\\w.]+)");
  /**
   * Only lowercase-led segments count as package, and the lookbehind keeps names like MyR.id.x
   * from matching; "com.lib.R.string.title" gives "com.lib.", "string", "title", while "R.id.ok"
   * gives an empty group 1.
   */
  static final Pattern USE = Pattern.compile("(?<![\\w$])((?:[a-z_][\\w]*\\.)*)R\\.(\\w+)\\.(\\w+)");

  static Map<String, Set<String>> scan(Path root, String app) throws IOException {
    Map<String, Set<String>> uses = new TreeMap<>();
    List<Path> files;
    try (Stream<Path> s = Files.walk(root)) {
      files = s.filter(f -> f.toString().endsWith(".java") || f.toString().endsWith(".kt")).collect(Collectors.toList());
    }
    for (Path f : files) {
      String text = Files.readString(f);
      Matcher pm = PACKAGE.matcher(text);
      // A file with no package line gets "", and its bare R uses are then skipped.
      String own = pm.find() ? pm.group(1) : "";
      Matcher im = IMPORT.matcher(text);
      // Only the first R import in a file counts; with none, a bare R means the file's own
      // package.
      String imported = im.find() ? im.group(1) : own;
      Matcher u = USE.matcher(text);
      while (u.find()) {
        // The trailing dot is cut from a written-out package, e.g. "com.lib." becomes com.lib.
        String pkg = u.group(1).isEmpty() ? imported : u.group(1).substring(0, u.group(1).length() - 1);
        // The app's R comes from aapt and android's from the framework; neither is generated here.
        if (pkg.equals(app) || pkg.equals("android") || pkg.isEmpty()) continue;
        uses.computeIfAbsent(pkg, k -> new HashSet<>()).add(u.group(2) + "/" + u.group(3));
      }
    }
    return uses;
  }
}

/** aapt's R.txt ("int attr foo 0x7f010000", "int[] styleable Foo { 0x.., 0x.. }"), written back as R.java. */
class RTxt {
  /**
   * Types are sorted; names keep their R.txt order, and a name repeated within a type takes the
   * later value but keeps its first place.
   */
  final Map<String, Map<String, String[]>> byType = new TreeMap<>(); // type -> name -> {javaType, value}
  static RTxt read(Path f) throws IOException {
    RTxt r = new RTxt();
    for (String line : Files.readAllLines(f)) {
      // The limit of 4 keeps an array value whole, e.g. "int[] styleable Foo { 0x1, 0x2 }" splits
      // into int[], styleable, Foo and "{ 0x1, 0x2 }"; shorter lines are skipped.
      String[] p = line.split(" ", 4);
      if (p.length < 4) continue;
      r.byType.computeIfAbsent(p[1], k -> new LinkedHashMap<>()).put(p[2], new String[] {p[0], p[3]});
    }
    return r;
  }
  /**
   * Keys use the same "type/name" form that SourceRUses produces, so the sets compare directly.
   */
  Set<String> keys() {
    Set<String> s = new HashSet<>();
    byType.forEach((t, m) -> m.keySet().forEach(n -> s.add(t + "/" + n)));
    return s;
  }
  /**
   * A null set keeps every symbol; otherwise only listed keys are written, and a type left with
   * none gets no nested class.
   */
  void writeJava(Path genRoot, String pkg, Set<String> only) throws IOException {
    StringBuilder sb = new StringBuilder("/* generated by tools/AndroidResources.java from aapt's R.txt */\npackage " + pkg + ";\n\npublic final class R {\n");
    for (Map.Entry<String, Map<String, String[]>> t : byType.entrySet()) {
      StringBuilder cls = new StringBuilder();
      for (Map.Entry<String, String[]> e : t.getValue().entrySet()) {
        if (only != null && !only.contains(t.getKey() + "/" + e.getKey())) continue;
        String v = e.getValue()[1].trim();
        // The outer braces are removed and put back with one space inside, e.g. "{0x1,0x2}"
        // becomes "{ 0x1,0x2 }".
        if (e.getValue()[0].equals("int[]")) v = "{ " + v.replaceAll("^\\{|\\}$", "").trim() + " }";
        cls.append("    public static final ").append(e.getValue()[0]).append(' ').append(e.getKey()).append(" = ").append(v).append(";\n");
      }
      if (cls.length() > 0) sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(cls).append("  }\n");
    }
    sb.append("}\n");
    // The package gives the path, e.g. com.lib writes genRoot/com/lib/R.java.
    Path f = genRoot.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb.toString());
  }
}

/**
 * A stub 'android' package (id 0x01) that declares, at their SDK-35 ids, the public framework resources that
 * framework-res.apk of API 29 lacks (android:lStar, @android:color/system_*, ...). aapt 10 takes it as a
 * second -I; at run time Robolectric uses the real SDK-35 framework, so only the ids matter.
 */
class FrameworkStub {
  static void build(Path androidAll, Path frameworkRes, Path out) throws Exception {
    Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
    String dump = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) throw new IllegalStateException("aapt dump failed on " + frameworkRes + ":\n" + dump);
    Set<String> have = new HashSet<>();
    // Collects the "type/name" keys that framework-res already defines, taken from aapt's spec
    // lines.
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\S+):").matcher(dump);
    while (m.find()) have.add(m.group(1) + "/" + m.group(2));
    // Only these types are stubbed, in this order; each template takes the resource name.
    Map<String, String> fmt = new LinkedHashMap<>();
    fmt.put("attr", "<attr name=\"%s\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>");
    fmt.put("color", "<color name=\"%s\">#ff000000</color>");
    fmt.put("dimen", "<dimen name=\"%s\">0dp</dimen>");
    fmt.put("string", "<string name=\"%s\">stub</string>");
    fmt.put("style", "<style name=\"%s\"/>");
    fmt.put("id", "<item type=\"id\" name=\"%s\"/>");
    fmt.put("integer", "<integer name=\"%s\">0</integer>");
    fmt.put("bool", "<bool name=\"%s\">false</bool>");
    fmt.put("drawable", "<drawable name=\"%s\">#00000000</drawable>");
    fmt.put("array", "<array name=\"%s\"/>");
    StringBuilder pub = new StringBuilder(), val = new StringBuilder();
    int n = 0;
    // A null parent loads android.R only from the android-all jar, not from this tool's class
    // path.
    try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null)) {
      for (String type : fmt.keySet()) {
        Class<?> c;
        // A type with no nested R class in android-all is skipped.
        try { c = Class.forName("android.R$" + type, false, cl); } catch (ClassNotFoundException e) { continue; }
        for (java.lang.reflect.Field f : c.getFields()) {
          if (f.getType() != int.class) continue;
          // skip flagged APIs still in the staged-public id ranges (0x01b7...., set in <clinit>)
          if (((f.getInt(null) >> 16) & 0xff) >= 0x20) continue;
          // Style fields use '_' where resource names use '.', e.g. Theme_Material becomes
          // Theme.Material; both spellings are checked against have.
          String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
          if (have.contains(type + "/" + name) || have.contains(type + "/" + f.getName())) continue;
          // %08x writes all eight hex digits of the id.
          pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, f.getInt(null)));
          val.append("  ").append(String.format(fmt.get(type), name)).append('\n');
          n++;
        }
      }
    }
    Path values = out.resolve("res/values");
    Files.createDirectories(values);
    Files.writeString(values.resolve("public.xml"), "<resources>\n" + pub + "</resources>\n");
    Files.writeString(values.resolve("stubs.xml"), "<resources>\n" + val + "</resources>\n");
    Files.writeString(out.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    // The stub is packaged from the two values files written above, and aapt's output goes
    // straight to this process's console.
    Process a = new ProcessBuilder("aapt", "package", "-f", "-x", "-M", out.resolve("AndroidManifest.xml").toString(),
        "-S", out.resolve("res").toString(), "-F", out.resolve("stub.apk").toString()).inheritIO().start();
    if (a.waitFor() != 0) throw new IllegalStateException("aapt failed on the framework stub");
    System.out.println("FrameworkStub: " + n + " SDK-35 framework resources stubbed for aapt");
  }
}

/**
 * Copies each res tree under one output directory and rewrites the XML forms that aapt 10 rejects.
 * Macros are gathered from all trees first, then expanded in every XML file written.
 */
class ResCompat {
  /**
   * Only macros whose body is plain text match; the leading whitespace is part of the match, so
   * removing a macro also removes its indentation.
   */
  static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  /**
   * Covers both <id .../> and <id ...></id>; group 1 keeps the attributes, e.g. <id name="x"/>
   * becomes <item type="id" name="x"/>.
   */
  static final Pattern ID_TAG = Pattern.compile("<id(\\s[^>]*?)(/>|>\\s*</id>)");
  static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*/>");
  static final Pattern FORMAT = Pattern.compile("\\sformat=\"[^\"]*\"");
  /**
   * e.g. <dimen name="w">30%</dimen> becomes <item type="dimen" format="fraction"
   * name="w">30%</item>; numbers without % match too.
   */
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen(\\s+name=\"[^\"]+\")\\s*>(\\s*-?[0-9.]+%p?\\s*)</dimen>");
  static final Pattern ID_REF = Pattern.compile("\"@id/");

  static void run(String[] args) throws IOException {
    // args: outDir srcRes1 [srcRes2 ...]; each srcRes is copied to outDir/<index>-<parent dir name>
    Path out = Paths.get(args[0]);
    List<Path> srcs = new ArrayList<>();
    for (int i = 1; i < args.length; i++) srcs.add(Paths.get(args[i]));
    // Gathered from every tree before any file is written, so a macro from one AAR expands in
    // another; for a repeated name, the last tree wins.
    Map<String, String> macros = new HashMap<>();
    for (Path src : srcs) {
      for (Path f : xmlFiles(src)) {
        // Macros are read only from values* directories.
        if (!f.getParent().getFileName().toString().startsWith("values")) continue;
        Matcher m = MACRO.matcher(read(f));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    }
    // Each round resolves at least one more level of nesting, so nesting up to five deep ends
    // fully expanded; deeper chains may keep @macro/ text.
    for (int round = 0; round < 5; round++) // macros may name macros
      for (Map.Entry<String, String> e : macros.entrySet()) e.setValue(expand(e.getValue(), macros));
    int n = 0;
    for (Path src : srcs) {
      // Named after the res directory's parent, e.g. target/aar/main/g.a-v/res goes to out/g.a-v;
      // trees with the same parent name share one directory.
      Path dst = out.resolve(src.getParent().getFileName().toString());
      for (Path f : walk(src)) {
        Path t = dst.resolve(src.relativize(f).toString());
        Files.createDirectories(t.getParent());
        // Non-XML files such as images are copied byte for byte.
        if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
        String s = read(f), o = s;
        if (f.getParent().getFileName().toString().startsWith("values")) {
          s = MACRO.matcher(s).replaceAll("");
          s = ID_TAG.matcher(s).replaceAll("<item type=\"id\"$1/>");
          // aapt2 lets a <dimen> hold a fraction ("30%"); aapt 10 wants the format spelled out
          s = FRACTION_DIMEN.matcher(s).replaceAll("<item type=\"dimen\" format=\"fraction\"$1>$2</item>");
          // <attr name="android:x" format="..."/> inside a declare-styleable: aapt 10 reads a redefinition
          Matcher m = ATTR_TAG.matcher(s);
          StringBuilder sb = new StringBuilder();
          while (m.find()) {
            String tag = m.group();
            // Only framework attributes (android: names) lose their format; the library's own
            // attrs keep it.
            if (tag.contains("name=\"android:")) tag = FORMAT.matcher(tag).replaceAll("");
            // quoteReplacement keeps any $ or \ in the tag literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
          }
          m.appendTail(sb);
          s = sb.toString();
        } else {
          // aapt2 accepts a forward reference @id/x to an id declared later with @+id/x; aapt 10 does not
          s = ID_REF.matcher(s).replaceAll("\"@+id/");
        }
        // Macro references are expanded in every XML file, values or not, after the rewrites
        // above.
        s = expand(s, macros);
        // Counts only files whose text changed; unchanged files are still written, so the output
        // is a full copy.
        if (!s.equals(o)) n++;
        Files.write(t, s.getBytes(StandardCharsets.UTF_8));
      }
    }
    System.out.println("ResCompat: " + srcs.size() + " res dirs, " + macros.size() + " macros, " + n + " files rewritten");
  }

  static String expand(String s, Map<String, String> macros) {
    Matcher m = MACRO_REF.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
    m.appendTail(sb);
    return sb.toString();
  }
  static String read(Path f) throws IOException { return new String(Files.readAllBytes(f), StandardCharsets.UTF_8); }
  /**
   * Regular files only, sorted, so copying and macro gathering follow a fixed order.
   */
  static List<Path> walk(Path d) throws IOException {
    try (Stream<Path> s = Files.walk(d)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
  }
  static List<Path> xmlFiles(Path d) throws IOException {
    return walk(d).stream().filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
  }
}

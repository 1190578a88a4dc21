import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/**
 * The build's choice of sources (run by exec-maven-plugin before the compilers): links every file of
 * src/main/java into target/selected-src, less the paths that the list file names. Each list line is
 * "path<TAB>reason", the path relative to src/main/java: a file, or a folder ending in '/'. Neither kotlinc
 * nor the Kotlin plugin takes excludes, hence the copy.
 */
public class SelectSources {
  public static void main(String[] args) throws IOException {
    Path src = Paths.get(args[0]), list = Paths.get(args[1]), out = Paths.get(args[2]);
    Set<String> files = new HashSet<>();
    List<String> folders = new ArrayList<>();
    for (String line : Files.readAllLines(list)) {
      if (line.isBlank() || line.startsWith("#")) continue;
      String path = line.split("\t", 2)[0].trim();
      if (path.endsWith("/")) folders.add(path); else files.add(path);
    }
    if (Files.exists(out)) {
      try (Stream<Path> s = Files.walk(out)) {
        for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
      }
    }
    int taken = 0, left = 0;
    try (Stream<Path> s = Files.walk(src)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        String rel = src.relativize(f).toString().replace('\\', '/');
        if (files.contains(rel) || folders.stream().anyMatch(rel::startsWith)) { left++; continue; }
        Path to = out.resolve(rel);
        Files.createDirectories(to.getParent());
        try {
          Files.createLink(to, f.toAbsolutePath());
        } catch (IOException | UnsupportedOperationException e) {
          Files.copy(f, to);
        }
        taken++;
      }
    }
    System.out.printf("SelectSources: %d files compiled, %d left out (%s)%n", taken, left, list.getFileName());
  }
}

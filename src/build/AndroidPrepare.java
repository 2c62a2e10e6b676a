import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android build step, run by exec-maven-plugin in generate-sources as a single-file program
 * (java AndroidPrepare.java basedir buildDir appPackage extraPackages). JDK + Debian aapt only.
 * 1. unpacks each AAR listed by dependency:build-classpath: classes.jar and libs/*.jar into
 *    target/classes (test-scope AARs into target/test-classes), res/ into target/aar/NNN-name/res
 * 2. rewrites the AARs' values XML (made for aapt2) so aapt (aapt1) takes it: one definition
 *    per attr, no attr twice in a styleable, no format on android: attrs, <id> -> <item type="id">,
 *    and @id/ -> @+id/ in layouts (forward references)
 * 3. aapt: target/resources.ap_ and the app's R.java; R of every AAR package and of the extra
 *    packages = subclasses of the app's R (same ids), except packages with an R.java in the sources
 * 4. writes com/android/tools/test_config.properties (Robolectric binary resources)
 * AARs built on the old support library's AppCompat (JETIFY) are translated to androidx as Android's
 * build does (Jetifier): their classes' and layouts' support names become the androidx ones, so they
 * run on the androidx AppCompat whose resources (decor layouts) the app links.
 * Steps 1-2 are skipped when the AAR list is unchanged; R files are rewritten only on change.
 */
public class AndroidPrepare {
  static final String FW = "/usr/share/android-framework-res/framework-res.apk";

  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]), t = Paths.get(a[1]);
    String pkg = a[2], extra = a.length > 3 ? a[3].trim() : "";
    if (!Files.exists(Paths.get(FW)) || !onPath("aapt"))
      fail("aapt or framework-res.apk missing: apt-get install -y aapt android-framework-res");
    Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
    Path aarDir = t.resolve("aar"), stamp = aarDir.resolve("stamp.txt");
    List<String> main = list(t.resolve("aar-main.txt")), all = list(t.resolve("aar-all.txt"));

    // attrs that the app's own res defines win over the AARs' definitions
    Set<String> appDefs = new TreeSet<>();
    if (Files.isDirectory(appRes))
      try (var s = Files.walk(appRes)) {
        for (Path f : (Iterable<Path>) s::iterator)
          if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml"))
            for (Element at : attrs(parse(Files.newInputStream(f)))) if (isDef(at)) appDefs.add(at.getAttribute("name"));
      }
    String key = String.join("\n", all) + "\n--\n" + String.join("\n", main) + "\n--\n" + appDefs + "\n--\n" + JETIFY;
    boolean fresh = Files.exists(stamp) && Files.readString(stamp).equals(key);

    TreeSet<String> pkgs = new TreeSet<>();
    List<String> resArgs = new ArrayList<>();
    Path extracted = t.resolve("aar-classes.txt");        // class files unpacked last time
    Set<Path> written = new LinkedHashSet<>();
    int dups = 0;
    if (!fresh) {
      deleteTree(aarDir);
      if (Files.exists(extracted)) for (String f : Files.readAllLines(extracted)) Files.deleteIfExists(Paths.get(f));
    }
    Map<Path, Document> values = new LinkedHashMap<>();
    int i = 0;
    for (String aar : all) {
      Path d = aarDir.resolve(String.format("%03d-%s", ++i, Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "")));
      Path classDest = t.resolve(main.contains(aar) ? "classes" : "test-classes");
      boolean jetify = JETIFY.stream().anyMatch(Paths.get(aar).getFileName().toString()::startsWith);
      try (ZipFile z = new ZipFile(aar)) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("AndroidManifest.xml")) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
            if (m.find()) pkgs.add(m.group(1));
          }
          if (fresh) continue;
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            dups += unjar(z.getInputStream(e), classDest, written, jetify);
          } else if (n.startsWith("res/")) {
            Path out = d.resolve(n);
            Files.createDirectories(out.getParent());
            if (n.matches("res/values[^/]*/[^/]+\\.xml")) values.put(out, parse(z.getInputStream(e)));
            else if (n.matches("res/layout[^/]*/[^/]+\\.xml"))   // aapt1 takes no forward @id reference
              Files.writeString(out, jetify(new String(z.getInputStream(e).readAllBytes(), "UTF-8").replace("=\"@id/", "=\"@+id/"), jetify, '.'));
            else try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
          }
        }
      }
      if (Files.isDirectory(d.resolve("res"))) { resArgs.add("-S"); resArgs.add(d.resolve("res").toString()); }
    }
    if (!fresh) {
      Set<String> defined = new HashSet<>(appDefs), kept = new HashSet<>();
      for (Document doc : values.values()) for (Element at : attrs(doc)) if (isDef(at)) defined.add(at.getAttribute("name"));
      for (Map.Entry<Path, Document> v : values.entrySet()) write(fix(v.getValue(), appDefs, defined, kept), v.getKey());
      Files.write(extracted, written.stream().map(Path::toString).toList());
      Files.writeString(stamp, key);
    }

    // aapt: -S order = priority (app res first), --auto-add-overlay lets the AARs add resources
    Path tmpR = t.resolve("aapt-r");
    deleteTree(tmpR);
    Files.createDirectories(tmpR);
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", FW, "-J", tmpR.toString(), "-F", t.resolve("resources.ap_").toString()));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    cmd.addAll(resArgs);
    if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
    if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) fail("aapt failed");

    Map<Path, String> gen = new HashMap<>();
    String r = Files.readString(tmpR.resolve(pkg.replace('.', '/') + "/R.java"))
        .replace("public final class R {", "public class R {")
        .replaceAll("public static final class (\\w+) \\{", "public static class $1 {");
    gen.put(Paths.get(pkg.replace('.', '/'), "R.java"), r);
    List<String> inner = new ArrayList<>();
    for (Matcher m = Pattern.compile("public static class (\\w+) \\{").matcher(r); m.find(); ) inner.add(m.group(1));
    if (!extra.isEmpty()) pkgs.addAll(Arrays.asList(extra.split(":")));
    pkgs.remove(pkg);
    // a package whose R.java stands in the sources keeps that file and its numeric ids
    pkgs.removeIf(q -> Files.exists(base.resolve("src/main/java").resolve(q.replace('.', '/')).resolve("R.java")));
    for (String q : pkgs) {
      Path rel = Paths.get(q.replace('.', '/'), "R.java");
      StringBuilder sb = new StringBuilder("package " + q + ";\n\n/** Same ids as " + pkg + ".R. */\npublic class R extends " + pkg + ".R {\n");
      for (String c : inner) sb.append("  public static class ").append(c).append(" extends ").append(pkg).append(".R.").append(c).append(" {}\n");
      gen.put(rel, sb.append("}\n").toString());
    }
    sync(t.resolve("generated-sources/r"), gen);

    Path cfg = t.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + t.resolve("resources.ap_")
        + "\nandroid_custom_package=" + pkg + "\n");
    System.out.printf("android-prepare: %d AARs%s, R for %d packages%n", all.size(),
        fresh ? " (unchanged)" : ", " + written.size() + " files unpacked, " + dups + " duplicates skipped", gen.size());
  }

  static boolean isDef(Element attr) {
    if (attr.hasAttribute("format")) return true;
    for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return true;
    return false;
  }

  static List<Element> attrs(Document doc) {
    List<Element> r = new ArrayList<>();
    NodeList nl = doc.getElementsByTagName("attr");
    for (int k = 0; k < nl.getLength(); k++) r.add((Element) nl.item(k));
    return r;
  }

  /** kept: attrs whose one definition has been kept already (first in -S order wins). */
  static Document fix(Document doc, Set<String> appDefs, Set<String> defined, Set<String> kept) {
    for (Element at : attrs(doc)) {
      String n = at.getAttribute("name");
      Element parent = (Element) at.getParentNode();
      boolean inStyleable = parent.getTagName().equals("declare-styleable");
      boolean keep = n.startsWith("android:") ? !isDef(at)
          : isDef(at) ? !appDefs.contains(n) && kept.add(n)
          : inStyleable || (!defined.contains(n) && kept.add(n));
      if (keep) continue;
      if (!inStyleable) { parent.removeChild(at); continue; }        // top-level duplicate
      at.removeAttribute("format");                                  // styleable: keep a reference
      while (at.getFirstChild() != null) at.removeChild(at.getFirstChild());
    }
    NodeList st = doc.getElementsByTagName("declare-styleable");
    for (int k = 0; k < st.getLength(); k++) {
      Set<String> seen = new HashSet<>();
      for (Node c = st.item(k).getFirstChild(); c != null; ) {
        Node next = c.getNextSibling();
        if (c instanceof Element && !seen.add(((Element) c).getAttribute("name"))) st.item(k).removeChild(c);
        c = next;
      }
    }
    NodeList ids = doc.getDocumentElement().getElementsByTagName("id");
    List<Node> idList = new ArrayList<>();
    for (int k = 0; k < ids.getLength(); k++) idList.add(ids.item(k));
    for (Node n : idList) ((Element) doc.renameNode(n, null, "item")).setAttribute("type", "id");
    return doc;
  }

  static Document parse(InputStream in) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setIgnoringComments(true);
    try (in) { return f.newDocumentBuilder().parse(in); }
  }

  static void write(Document doc, Path out) throws Exception {
    Transformer tr = TransformerFactory.newInstance().newTransformer();
    tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    tr.transform(new DOMSource(doc), new StreamResult(out.toFile()));
  }

  /** Writes only changed files (keeps the compiler's incremental check quiet), drops stale ones. */
  static void sync(Path dir, Map<Path, String> files) throws IOException {
    if (Files.exists(dir))
      try (var s = Files.walk(dir)) {
        for (Path f : (Iterable<Path>) s::iterator)
          if (Files.isRegularFile(f) && !files.containsKey(dir.relativize(f))) Files.delete(f);
      }
    for (Map.Entry<Path, String> e : files.entrySet()) {
      Path out = dir.resolve(e.getKey());
      if (Files.exists(out) && Files.readString(out).equals(e.getValue())) continue;
      Files.createDirectories(out.getParent());
      Files.writeString(out, e.getValue());
    }
  }

  /** AARs (file name prefix) built on the support library's AppCompat, and their support -> androidx names. */
  static final List<String> JETIFY = List.of("ucrop-");
  static final String[][] ANDROIDX = {
      {"android/support/annotation/", "androidx/annotation/"},
      {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
      {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
      {"android/support/v7/app/", "androidx/appcompat/app/"},
      {"android/support/v7/widget/Toolbar", "androidx/appcompat/widget/Toolbar"}};

  static String jetify(String text, boolean jetify, char sep) {
    if (jetify) for (String[] m : ANDROIDX) text = text.replace(m[0].replace('/', sep), m[1].replace('/', sep));
    return text;
  }

  /** A class file with the support names in its constant pool's UTF-8 entries replaced. */
  static byte[] jetify(byte[] c) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(c.length + 256);
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeLong(in.readLong());                              // magic, minor, major
    int count = in.readUnsignedShort();
    out.writeShort(count);
    for (int k = 1; k < count; k++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1: out.writeUTF(jetify(in.readUTF(), true, '/')); break;
        case 5: case 6: out.writeLong(in.readLong()); k++; break;   // takes two slots
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        default: out.writeInt(in.readInt());                   // 3, 4, 9-12, 17, 18
      }
    }
    in.transferTo(out);
    return bytes.toByteArray();
  }

  /** Unpacks a jar; a class that an earlier AAR brought already is kept (first on the list wins). */
  static int unjar(InputStream in, Path dest, Set<Path> written, boolean jetify) throws IOException {
    int dups = 0;
    ZipInputStream z = new ZipInputStream(new BufferedInputStream(in));
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      String name = e.getName();
      if (e.isDirectory() || name.startsWith("META-INF/") || name.endsWith("module-info.class")) continue;
      Path out = dest.resolve(name);
      if (!written.add(out)) { dups++; continue; }
      Files.createDirectories(out.getParent());
      if (jetify && name.endsWith(".class")) Files.write(out, jetify(z.readAllBytes()));
      else Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
    }
    return dups;
  }

  static List<String> list(Path f) throws IOException {
    List<String> r = new ArrayList<>();
    for (String s : Files.readString(f).trim().split(File.pathSeparator)) if (!s.isEmpty()) r.add(s);
    return r;
  }

  static boolean onPath(String exe) {
    for (String d : System.getenv("PATH").split(File.pathSeparator)) if (Files.isExecutable(Paths.get(d, exe))) return true;
    return false;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
  }

  static void fail(String msg) { System.err.println("android-prepare: " + msg); System.exit(1); }
}

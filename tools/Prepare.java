/*
 * Copies sources on every run, but skips all the AAR, aapt and R work while a stamp key built from
 * the inputs still matches. The steps share static state: loadFrameworkNames fills frameworkNames
 * and extractRes fills macros, and fixXml reads both. So the framework dump must come before any
 * AAR is extracted, and macros from earlier AARs stay in effect for later ones. aapt's
 * target/R.txt is the source for the library and prefixed R classes, which compileRs builds
 * together with aapt's own R files.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by pom.xml in generate-sources (single-file launch):
 * 1. copies src/main/java and stubs/ into target/app-src, leaving out the pom's exclusion list;
 * 2. unpacks each resolved AAR's classes into target/classes (test-only AARs into target/test-classes);
 * 3. copies each AAR's res/ with the fixes Debian's aapt v1 needs, runs aapt over src/main/res and them,
 *    and writes and compiles R for the app's packages and for each library package;
 * 4. writes Robolectric's test_config.properties.
 * Args: basedir target framework-res.apk excluded-list
 */
public class Prepare {
    /**
     * Set once by main from its arguments; every other path is resolved against them.
     */
    static Path base, target;
    /**
     * Keys of the form "type/name", such as "attr/textColor", taken from the framework APK's
     * resource dump; fixXml drops android: attributes and items whose key is not here.
     */
    static Set<String> frameworkNames = new HashSet<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        Path framework = Paths.get(args[2]);
        // An entry ending in "/" excludes every source under that prefix; any other entry must
        // equal the relative path exactly (see copySources).
        List<String> excluded = Arrays.stream(args[3].split("\\s+")).filter(s -> !s.isEmpty()).collect(Collectors.toList());

        Path src = target.resolve("app-src");
        // Clearing first keeps a deleted or newly excluded source from lingering in app-src.
        deleteTree(src);
        copySources(base.resolve("src/main/java"), src, excluded);
        // Stubs are copied after the app sources, so a stub at the same relative path replaces the
        // app's file.
        copySources(base.resolve("stubs"), src, List.of());

        List<Path> runtime = readList(target.resolve("aar-runtime.txt"));
        List<Path> test = readList(target.resolve("aar-test.txt"));
        Path stamp = target.resolve("aar-stamp.txt");
        // Any change in either AAR list, the res tree's newest time or top-level entry count, the
        // manifest time or this tool's own time makes the key differ and redoes everything below.
        String key = runtime + "|" + test + "|" + lastModified(base.resolve("src/main/res")) + "|"
                + Files.getLastModifiedTime(base.resolve("src/main/AndroidManifest.xml")) + "|"
                + Files.getLastModifiedTime(base.resolve("tools/Prepare.java"));
        Path gen = target.resolve("r-src");
        // This return comes after the source copy, so sources are refreshed even when the stamp
        // matches.
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)) return;
        // n runs across both lists, so every unpacked AAR gets its own kotlin_module suffix.
        int n = 0;
        for (Path aar : runtime) unpackClasses(aar, target.resolve("classes"), n++);
        // An AAR in both lists goes only into target/classes.
        for (Path aar : test) if (!runtime.contains(aar)) unpackClasses(aar, target.resolve("test-classes"), n++);

        // Must run before extractRes, because fixXml reads frameworkNames while extracting.
        loadFrameworkNames(framework);
        Path resRoot = target.resolve("aar-res");
        deleteTree(resRoot);
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        int i = 0;
        for (Path aar : runtime) {
            // Numbered folders (aar-res/0, aar-res/1, ...) keep same-named files of different AARs
            // apart.
            Path dir = resRoot.resolve(String.valueOf(i++));
            String pkg = extractRes(aar, dir);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            // When two AARs declare one package, putIfAbsent keeps the first one's R.txt.
            if (pkg != null && Files.exists(dir.resolve("R.txt"))) libraryRTxt.putIfAbsent(pkg, dir.resolve("R.txt"));
        }
        Path ids = resRoot.resolve("ids/res/values");
        Files.createDirectories(ids);
        writeForwardIds(resDirs, ids.resolve("ids.xml"));
        // The parent (aar-res/ids/res) is the resource root that holds values/ids.xml.
        resDirs.add(ids.getParent());

        deleteTree(gen);
        Files.createDirectories(gen);
        // -J writes aapt's R.java files into r-src, --output-text-symbols writes target/R.txt for
        // the later R writers, and --extra-packages has aapt write the same R for each of the
        // app's other packages.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework.toString(), "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", target.toString(), "--min-sdk-version", "21", "--target-sdk-version", "34",
                "--extra-packages", String.join(":", appRPackages()),
                "-S", base.resolve("src/main/res").toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Failing here leaves the stamp unwritten, so the next run repeats every step.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Both writers read target/R.txt, which aapt has just written.
        writeLibraryRs(target.resolve("R.txt"), libraryRTxt, gen);
        writePrefixedRs(target.resolve("R.txt"), gen);
        compileRs(gen, target.resolve("classes"));

        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.fenvaro.hdvideoplayer4\n");
        // Written last, so the stamp matches only after every step above succeeded.
        Files.writeString(stamp, key);
    }

    /** The program's own R packages beside the manifest's: those the sources import. */
    static List<String> appRPackages() {
        return List.of("power.hd.videoplayer", "com.fenvaro.stringslibrary", "com.fenvaro.promotiongame",
                "net.fenvaro.promotionsdk", "com.fenvaro.videostorecompat", "skin.support.design", "com.fenvaro.iab",
                "com.fenvaro.promotion.ads.helper");
    }

    /** R packages whose one-letter names would clash with another package's in the one resource set: their
     *  resources carry a prefix in src/main/res, and their R gives each such name without it. */
    static Map<String, String> prefixedRPackages() {
        return Map.of("fenvaro.iab.lib.vip", "iab_vip_", "fenvaro.iab.lib.core", "iab_core_",
                "com.fenvaro.promotion.ads.admob", "admob_", "fenvaro.weather.lib.ui.progress", "weather_progress_");
    }

    /** The R classes are compiled once here, so kotlinc and javac find them on the class path. */
    static void compileRs(Path gen, Path out) throws IOException {
        // All .java files under gen go to one javac call through the JDK's compiler API, with
        // classes written to target/classes.
        List<String> args = new ArrayList<>(List.of("-nowarn", "--release", "17", "-d", out.toString()));
        try (Stream<Path> s = Files.walk(gen)) {
            s.filter(f -> f.toString().endsWith(".java")).forEach(f -> args.add(f.toString()));
        }
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("javac failed on the R classes");
        }
    }

    static List<Path> readList(Path file) throws IOException {
        if (!Files.exists(file)) return new ArrayList<>();
        String s = Files.readString(file).trim();
        if (s.isEmpty()) return new ArrayList<>();
        // The list file holds paths joined by the platform path separator; a missing or blank file
        // gives an empty list.
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static String lastModified(Path dir) throws IOException {
        if (!Files.exists(dir)) return "";
        try (Stream<Path> s = Files.walk(dir)) {
            // Gives e.g. "12345/3": the newest modification time of any file under dir, then the
            // number of direct entries, so removing a top-level entry also changes the key.
            return String.valueOf(s.mapToLong(f -> f.toFile().lastModified()).max().orElse(0) + "/"
                    + dir.toFile().list().length);
        }
    }

    static void copySources(Path from, Path to, List<String> excluded) throws IOException {
        if (!Files.exists(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                // Separators become "/" so paths compare with the exclusion entries on any
                // platform.
                String rel = from.relativize(f).toString().replace(File.separatorChar, '/');
                if (!(rel.endsWith(".java") || rel.endsWith(".kt"))) continue;
                boolean skip = false;
                // E.g. "a/b/" skips every file under a/b, while "a/C.java" skips only that file.
                for (String e : excluded) if (e.endsWith("/") ? rel.startsWith(e) : rel.equals(e)) skip = true;
                if (skip) continue;
                Path t = to.resolve(rel);
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order lists children before their directory, so each directory is empty when
            // deleted.
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }

    /** Unzips classes.jar and libs/*.jar; kotlin_module files are renamed apart so none overwrites another. */
    static void unpackClasses(Path aar, Path out, int n) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                // The inner jars are read as nested zip streams without being written to disk.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                        ZipEntry c;
                        while ((c = in.getNextEntry()) != null) {
                            if (c.isDirectory()) continue;
                            String cn = c.getName();
                            if (cn.startsWith("META-INF/") && cn.endsWith(".kotlin_module")) {
                                // E.g. META-INF/x.kotlin_module from the AAR with n = 2 becomes
                                // META-INF/x_aar2.kotlin_module.
                                cn = cn.replace(".kotlin_module", "_aar" + n + ".kotlin_module");
                            } else if (cn.startsWith("META-INF/") && !cn.startsWith("META-INF/services/")) {
                                // Other META-INF files are dropped; services files are kept, and a
                                // later AAR's replaces an earlier one with the same name.
                                continue;
                            }
                            Path t = out.resolve(cn);
                            Files.createDirectories(t.getParent());
                            // A class present in two AARs ends up as the later AAR's copy.
                            Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    static void loadFrameworkNames(Path framework) throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", framework.toString()).start();
        // A dump line like "spec resource 0x... android:attr/textAppearance: ..." yields
        // "attr/textAppearance".
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\S+?):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (m.find()) frameworkNames.add(m.group(1) + "/" + m.group(2));
            }
        }
        // The output is read to its end before waiting, so the process cannot stall on a full
        // pipe.
        p.waitFor();
    }

    /** Extracts res/ and R.txt; returns the AAR's package from its manifest. */
    static String extractRes(Path aar, Path dir) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // A first pass collects every macro definition before any file is written, because
                // fixXml inlines macros while the second pass copies.
                if (e.getName().startsWith("res/values") && e.getName().endsWith(".xml")) {
                    Matcher mm = MACRO.matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
                }
            }
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (name.equals("R.txt") || name.startsWith("res/")) {
                    // name.split("/")[1] is the folder, e.g. "values-v31", which tooNew rejects.
                    if (name.startsWith("res/") && tooNew(name.split("/")[1])) continue;
                    Path t = dir.resolve(name);
                    Files.createDirectories(t.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (name.endsWith(".xml") && name.startsWith("res/")) {
                        // Only res XML is rewritten; R.txt and binary files are copied byte for
                        // byte.
                        data = fixXml(name, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(t, data);
                }
            }
        }
        return pkg;
    }

    /** Resource folders for API levels past the framework's (29) are left out. */
    static boolean tooNew(String folder) {
        Matcher m = Pattern.compile("-v(\\d+)").matcher(folder);
        // "drawable-v31" gives 31 > 29 and is skipped; "values-v21" and folders without -vN are
        // kept.
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    /**
     * The trailing \s* lets removing a definition also remove the whitespace after it.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
    static final Pattern ANDROID_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");
    static final Pattern ANDROID_ITEM = Pattern.compile("<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>");
    static final Pattern ANDROID_REF = Pattern.compile("@android:(\\w+)/(\\w+)");
    static final Map<String, String> macros = new HashMap<>();

    static String fixXml(String name, String xml) {
        // Macro definitions are removed and each @macro/name reference is replaced by the macro's
        // text.
        xml = MACRO.matcher(xml).replaceAll("");
        for (Map.Entry<String, String> e : macros.entrySet()) xml = xml.replace("@macro/" + e.getKey(), e.getValue());
        // Bare <id name="x"/> tags become <item type="id" name="x"/>; the next line removes
        // whitespace before "/>".
        xml = xml.replaceAll("<id name=\"", "<item type=\"id\" name=\"");
        xml = xml.replaceAll("(<item type=\"id\" name=\"[^\"]+\")\\s*/>", "$1/>");
        // A dimen whose value ends in "%" is rewritten as an item of type dimen.
        xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        // An android: attr reference loses any format attribute, whether it comes before or after
        // the name.
        xml = xml.replaceAll("<attr (format=\"[^\"]*\" )?name=\"android:(\\w+)\"( format=\"[^\"]*\")?", "<attr name=\"android:$2\"");
        // lStar is turned into an app attribute named android_lStar with float format, and its
        // uses move to the app: namespace.
        xml = xml.replace("name=\"android:lStar\"", "name=\"android_lStar\" format=\"float\"");
        xml = xml.replace("android:lStar=", "app:android_lStar=");
        xml = ANDROID_ITEM.matcher(xml).replaceAll(r -> frameworkNames.contains("attr/" + r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
        xml = ANDROID_ATTR.matcher(xml).replaceAll(r -> frameworkNames.contains("attr/" + r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
        // An @android: reference stays if the framework has it or its type is id; an unknown color
        // becomes grey #ff808080, and any other unknown reference stays unchanged.
        xml = ANDROID_REF.matcher(xml).replaceAll(r -> frameworkNames.contains(r.group(1) + "/" + r.group(2)) || r.group(1).equals("id")
                ? Matcher.quoteReplacement(r.group()) : (r.group(1).equals("color") ? "#ff808080" : Matcher.quoteReplacement(r.group())));
        return xml;
    }

    /** Ids referenced as @id/x before any @+id/x declares them. */
    static void writeForwardIds(List<Path> resDirs, Path out) throws IOException {
        Set<String> ids = new TreeSet<>();
        // Only an exact quoted value "@id/x" matches; the TreeSet removes duplicates and sorts the
        // output.
        Pattern ref = Pattern.compile("\"@id/(\\w+)\"");
        for (Path d : resDirs) {
            try (Stream<Path> s = Files.walk(d)) {
                for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                    Matcher m = ref.matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(out, sb.append("</resources>\n").toString());
    }

    /** Each library's R from its R.txt names with the app's ids. */
    static void writeLibraryRs(Path appRTxt, Map<String, Path> libs, Path gen) throws IOException {
        Map<String, String> lines = new HashMap<>();
        for (String l : Files.readAllLines(appRTxt)) {
            // An R.txt line such as "int id toolbar 0x7f0a0001" splits into kind, type, name and
            // value, keyed "id/toolbar"; the limit of 4 keeps an int[] value "{ ... }" whole.
            String[] f = l.split(" ", 4);
            if (f.length == 4) lines.put(f[1] + "/" + f[2], l);
        }
        // Packages aapt already wrote through --extra-packages, plus the app's own package, get no
        // second R, and add() also skips a repeated library package.
        Set<String> done = new HashSet<>(appRPackages());
        done.add("com.fenvaro.hdvideoplayer4");
        for (Map.Entry<String, Path> lib : libs.entrySet()) {
            if (!done.add(lib.getKey())) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String l : Files.readAllLines(lib.getValue())) {
                String[] f = l.split(" ", 4);
                if (f.length < 4) continue;
                String app = lines.get(f[1] + "/" + f[2]);
                // A library name missing from the app's R.txt gets no field.
                if (app == null) continue;
                String[] a = app.split(" ", 4);
                // An int[] value becomes "new int[]{ ... }"; all fields are written as static but
                // not final.
                String value = a[0].equals("int[]") ? "new int[]" + a[3] : a[3];
                types.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("        public static ").append(a[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
            }
            writeR(lib.getKey(), types, gen);
        }
    }

    /** Each prefixed package's R from the app's names that carry its prefix, without the prefix. */
    static void writePrefixedRs(Path appRTxt, Path gen) throws IOException {
        for (Map.Entry<String, String> pkg : prefixedRPackages().entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            // R.txt is read again for each prefixed package.
            for (String l : Files.readAllLines(appRTxt)) {
                String[] f = l.split(" ", 4);
                // E.g. with prefix "p_", "int string p_title 0x..." becomes the field
                // string.title.
                if (f.length < 4 || !f[2].startsWith(pkg.getValue())) continue;
                String value = f[0].equals("int[]") ? "new int[]" + f[3] : f[3];
                types.computeIfAbsent(f[1], k -> new StringBuilder()).append("        public static ").append(f[0])
                        .append(' ').append(f[2].substring(pkg.getValue().length())).append(" = ").append(value).append(";\n");
            }
            writeR(pkg.getKey(), types, gen);
        }
    }

    static void writeR(String pkg, Map<String, StringBuilder> types, Path gen) throws IOException {
        // One nested class per resource type, in TreeMap order; an empty map gives an R with no
        // nested classes.
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            sb.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
        }
        // Package a.b goes to gen/a/b/R.java, replacing any R.java already there.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.append("}\n").toString());
    }
}

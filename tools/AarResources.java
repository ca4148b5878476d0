/*
 * Build step, run by Maven (exec-maven-plugin) with the JDK's single-file source launcher.
 * Maven copies the AARs to target/aars but can neither open them nor link Android resources, so
 * this step unpacks each AAR, puts its classes on the class path (target/classes), mends the three
 * constructs that Debian's aapt 10 rejects in their resources, and runs aapt once over the app's
 * and the libraries' resources. aapt writes R for the app and for every library package whose code
 * reads its own R (target/generated-sources/r) and the resource apk that Robolectric loads
 * (target/resources.ap_).
 *
 * Arguments: targetDir frameworkApk manifest assetsDir extraPackages resDir...
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * All steps run from main in a fixed order. First every AAR is unpacked, its jars are scanned and
 * its resources are mended. Only then is aapt run, once, because it needs every res dir and
 * package name gathered by the loop.
 */
public class AarResources {

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path classes = target.resolve("classes");
        Path work = target.resolve("aar");
        // Starts from the colon-joined list in args[4]. The TreeSet keeps names unique and sorted,
        // so a library package that is also named there reaches --extra-packages once; for example
        // "a.b:c.d" plus a library "a.b" gives "a.b:c.d".
        TreeSet<String> packages = new TreeSet<>(Arrays.asList(args[4].split(":")));
        List<String> resDirs = new ArrayList<>();
        for (int i = 5; i < args.length; i++) {
            // Res dirs that do not exist are dropped without a word, so only existing dirs are
            // passed to aapt as -S.
            if (Files.isDirectory(Paths.get(args[i]))) resDirs.add(args[i]);
        }

        List<Path> aars;
        try (Stream<Path> files = Files.list(target.resolve("aars"))) {
            // The AARs are handled in name order. Their class files all land in the one classes
            // dir, where a later file of the same path overwrites an earlier one.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // For example, target/aars/foo.aar is unpacked to target/aar/foo.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve(name);
            // An empty marker means the whole AAR is written, META-INF included, and no class scan
            // is done.
            unzip(Files.readAllBytes(aar), dir, "");
            Path manifest = dir.resolve("AndroidManifest.xml");
            // Takes the first package="..." in the library's manifest; find throws
            // IllegalStateException when there is none.
            String pkg = find("package=\"([^\"]+)\"", Files.readString(manifest));
            boolean readsOwnR = false;
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                // The marker is the package as a path plus "/R$", for example
                // "com/example/lib/R$". A class that reads R.string.x names the class
                // com/example/lib/R$string in its constant pool, so its bytes hold that text. The
                // non-short-circuit |= calls unzip for every jar, so later jars are still unpacked
                // after a match.
                readsOwnR |= unzip(Files.readAllBytes(jar), classes, pkg.replace('.', '/') + "/R$");
            }
            // Only such packages get their own R generated by aapt, in addition to those named in
            // args[4].
            if (readsOwnR) packages.add(pkg);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // Edits the unpacked copy under target/aar, never the AAR itself.
                mendResources(res);
                resDirs.add(res.toString());
            }
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // With -m, each R.java goes under its package's folders in gen. The -S dirs after the
        // first are overlays, and --auto-add-overlay lets resources found only there be added
        // instead of rejected.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", args[2], "-I", args[1], "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        // The assets dir is optional; it is passed only if it exists.
        if (Files.isDirectory(Paths.get(args[3]))) command.addAll(Arrays.asList("-A", args[3]));
        // aapt lets the first -S match win. The app's dirs, added before the loop, therefore take
        // precedence over same-named library resources.
        for (String res : resDirs) command.addAll(Arrays.asList("-S", res));
        // inheritIO shows aapt's output in the Maven log. A non-zero exit fails the step through
        // the exception below.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * Writes the archive's files under dir (leaving out META-INF when unpacking class jars) and
     * tells whether a .class file mentions the given marker.
     */
    static boolean unzip(byte[] zip, Path dir, String marker) throws IOException {
        boolean found = false;
        byte[] needle = marker.getBytes(StandardCharsets.UTF_8);
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories below makes parents on
                // demand. META-INF is kept for AARs (empty marker) and left out for jars.
                if (e.isDirectory() || (!marker.isEmpty() && e.getName().startsWith("META-INF/"))) continue;
                // Reads only the current entry, since the ZipInputStream reports end of data at
                // the end of each entry.
                byte[] bytes = readAll(in);
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
                // Once a match is found, later classes are still written but no longer searched.
                if (!marker.isEmpty() && e.getName().endsWith(".class") && !found) found = contains(bytes, needle);
            }
        }
        return found;
    }

    /**
     * aapt 10 rejects &lt;id name="x"/&gt; in values, a format on a redeclared android: attribute,
     * and forward "@id/" references in layouts.
     */
    static void mendResources(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> files = Files.walk(res)) {
            xmls = files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path xml : xmls) {
            // startsWith also covers qualified folders such as values-v21 or layout-land.
            String folder = xml.getParent().getFileName().toString();
            String text = Files.readString(xml), mended = text;
            if (folder.startsWith("values")) {
                // For example, <id name="foo" /> becomes <item type="id" name="foo"/>. Only the
                // self-closing form, with name as the first attribute, is matched.
                mended = mended.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Matches one start tag of an attr whose name has the android: prefix; [^>]* keeps
                // the match inside that tag.
                Matcher m = Pattern.compile("<attr[^>]*name=\"android:[^>]*>").matcher(mended);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    // For example, <attr name="android:textSize" format="dimension"/> becomes
                    // <attr name="android:textSize"/>. quoteReplacement keeps any $ or \ in the
                    // tag from being read as a group reference.
                    m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s*format=\"[^\"]*\"", "")));
                }
                mended = m.appendTail(sb).toString();
            } else if (folder.startsWith("layout")) {
                // Every "@id/ reference also declares the id, so android:layout_below="@id/title"
                // becomes "@+id/title" and works before the id's own view. "@android:id/ is left
                // alone.
                mended = mended.replace("\"@id/", "\"@+id/");
            }
            // Files are written only when something changed.
            if (!mended.equals(text)) Files.writeString(xml, mended);
        }
    }

    /**
     * Returns group 1 of the first match and throws when there is none, so a missing manifest
     * package stops the build.
     */
    static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) throw new IllegalStateException("no match for " + regex);
        return m.group(1);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * A plain byte-by-byte search. The bound i + needle.length <= hay.length keeps hay[i + j] in
     * range; for example "R$" is found in "abcR$x" at i = 3. An empty needle would match at once,
     * but unzip only calls this with a non-empty marker.
     */
    static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return true;
        }
        return false;
    }
}

// Build step (run by Maven with `java build/LinkResources.java`): unpacks the AndroidX/Material AARs that
// copy-dependencies left in target/aars, links the app's and their resources with Debian's aapt (v1) into
// target/resources.ap_, and writes the libraries' R classes to target/generated-sources/r.
// aapt v1 insists that type 0x01 is attr, while the committed R.java has anim at 0x7f01 and attr at 0x7f03:
// res/values/public.xml pins anim at 0x03, and this step swaps the two type ids after the link.
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class LinkResources {
    public static void main(String[] args) throws Exception {
        // args[0] is the project directory and args[1] the framework jar handed to aapt with -I; a
        // missing argument throws ArrayIndexOutOfBoundsException.
        Path base = Paths.get(args[0]), target = base.resolve("target"), framework = Paths.get(args[1]);
        // target/aar receives each unpacked library, target/aar-ids/values the generated ids.xml,
        // and target/generated-sources/r the R classes aapt writes.
        Path unpacked = target.resolve("aar"), ids = target.resolve("aar-ids/values"), gen = target.resolve("generated-sources/r");
        // Cleared first so libraries or R classes from an earlier run do not stay in the link; the
        // ids folder needs no clearing because ids.xml is rewritten in full below.
        deleteTree(unpacked);
        deleteTree(gen);
        Files.createDirectories(ids);
        Files.createDirectories(gen);
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        // A TreeSet writes an id name once even if several libraries declare it, and keeps ids.xml
        // in a stable sorted order.
        Set<String> libraryIds = new TreeSet<>();
        for (String scope : new String[] {"main", "test"}) {
            Path dir = target.resolve("aars/" + scope);
            // A scope with no copy directory is skipped, so a build without test AARs still links.
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            // Sorted so the unpacked libraries, and with them the -S order given to aapt, are the
            // same on every run.
            try (Stream<Path> s = Files.list(dir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
            for (Path aar : aars) {
                Path out = unpacked.resolve(aar.getFileName().toString().replace(".aar", ""));
                unzip(aar, out);
                Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
                // Library classes are merged into the main or test class output, so later archives
                // may overwrite files an earlier one left there.
                if (Files.exists(out.resolve("classes.jar"))) unzip(out.resolve("classes.jar"), classes);
                // Test-scope AARs contribute only their classes, never resources or R classes.
                if (!scope.equals("main")) continue;
                Path res = out.resolve("res");
                // Only a res tree holding at least one regular file is passed to aapt.
                if (Files.isDirectory(res) && hasFiles(res)) {
                    fixLibraryValues(res);
                    resDirs.add(res.toString());
                }
                // The library package comes from the manifest's package attribute; readString
                // throws if the AAR has no AndroidManifest.xml.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
                // A library gets an R class through --extra-packages only when its manifest names
                // a package and it ships R.txt.
                if (m.find() && Files.exists(out.resolve("R.txt"))) {
                    packages.add(m.group(1));
                    // An R.txt line reads like 'int id toolbar 0x7f0a0001', so the third
                    // space-separated token is the id name.
                    for (String line : Files.readAllLines(out.resolve("R.txt")))
                        if (line.startsWith("int id ")) libraryIds.add(line.split(" ")[2]);
                }
            }
        }
        // Declares every library id as an item of type id, so each gets an entry in the linked
        // table even when no linked file defines it.
        StringBuilder xml = new StringBuilder("<resources>\n");
        for (String id : libraryIds) xml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(ids.resolve("ids.xml"), xml.append("</resources>\n"));

        // -m creates package folders under -J, --auto-add-overlay lets later -S folders add
        // resources the first lacks, and --non-constant-id makes the R fields non-final; the app's
        // own res is the first -S.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // The parent of values is passed because -S expects a res folder whose children are type
        // folders; -F writes the linked package to target/resources.ap_.
        cmd.addAll(List.of("-S", ids.getParent().toString(), "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        // Errors are merged into stdout, and the output is read fully before waitFor so aapt never
        // blocks on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            System.err.println(output);
            throw new IllegalStateException("aapt failed");
        }
        // aapt also writes the app package's own R.java; it is deleted so only library R classes
        // remain, and Files.delete throws if it was not written.
        Files.delete(gen.resolve("tk2013/useful_clipboard/R.java"));
        // The Java constants and the linked package must be swapped together, or the R ids would
        // point at the wrong resource types.
        swapInJava(gen);
        swapInApk(target.resolve("resources.ap_"));
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // normalize folds '.' and '..' segments so the path is in final form before its
                // folders are created.
                Path f = out.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                // REPLACE_EXISTING lets an entry overwrite a file left by an earlier archive
                // unpacked into the same folder.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order lists each child before its folder, so every folder is already empty
            // when deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /** aapt v1 knows no {@code <id name=…/>} tag and rejects a format on an android: attr inside a styleable. */
    static void fixLibraryValues(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files whose folder is values or a qualified values folder are rewritten,
            // since those hold attr and id declarations.
            files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml"))
                    .collect(Collectors.toList());
        }
        // Matches an android: attr with a format before or after its name; '<attr format="color"
        // name="android:textColor"' becomes '<attr name="android:textColor"'.
        Pattern androidAttr = Pattern.compile("<attr (?:format=\"[^\"]*\" )?(name=\"android:[^\"]+\")(?: format=\"[^\"]*\")?");
        for (Path f : files) {
            String text = Files.readString(f);
            // '<id name="x"/>' becomes '<item type="id" name="x"/>' and '</id>' becomes '</item>'
            // before the attr pattern runs on the result.
            String fixed = androidAttr.matcher(text.replaceAll("<id name=", "<item type=\"id\" name=")
                    .replaceAll("</id>", "</item>")).replaceAll("<attr $1");
            // Unchanged files are left untouched on disk.
            if (!fixed.equals(text)) Files.writeString(f, fixed);
        }
    }

    /**
     * Swaps types 0x7f01 and 0x7f03 and keeps the entry index: 0x7f010005 becomes 0x7f030005 and
     * back, while 0x7f020001 or a framework id passes through unchanged.
     */
    static int swapRef(int value) {
        int type = value >>> 16;
        if (type == 0x7f01) return (value & 0xffff) | 0x7f030000;
        if (type == 0x7f03) return (value & 0xffff) | 0x7f010000;
        return value;
    }

    static void swapInJava(Path gen) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(gen)) { files = s.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList()); }
        // Group 1 is the type digit, 1 or 3, and group 2 the four-digit entry index.
        Pattern hex = Pattern.compile("0x7f0([13])([0-9a-f]{4})");
        for (Path f : files) {
            Matcher m = hex.matcher(Files.readString(f));
            // 0x7f030002 becomes 0x7f010002 and the reverse in a single pass, so no constant is
            // swapped twice.
            Files.writeString(f, m.replaceAll(r -> "0x7f0" + (r.group(1).equals("1") ? "3" : "1") + r.group(2)));
        }
    }

    static void swapInApk(Path apk) throws IOException {
        // Every entry is read into memory first because the same file is then truncated and
        // rewritten; LinkedHashMap keeps the entry order.
        Map<ZipEntry, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e, in.readAllBytes());
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(apk))) {
            for (Map.Entry<ZipEntry, byte[]> e : entries.entrySet()) {
                ByteBuffer b = ByteBuffer.wrap(e.getValue()).order(ByteOrder.LITTLE_ENDIAN);
                // The first little-endian short is the chunk type: 0x0002 is a resource table and
                // 0x0003 a binary XML file; any other entry is copied unchanged.
                if (b.limit() >= 8 && b.getShort(0) == 0x0002) swapTable(b);
                else if (b.limit() >= 8 && b.getShort(0) == 0x0003 && e.getKey().getName().endsWith(".xml")) swapXml(b);
                // A fresh entry lets ZipOutputStream compute sizes for the edited bytes instead of
                // reusing those recorded in the input.
                ZipEntry entry = new ZipEntry(e.getKey().getName());
                entry.setMethod(e.getKey().getMethod());
                // ZipOutputStream throws on a STORED entry without size, compressed size and CRC;
                // the swap never changes the byte length.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(e.getValue());
                    entry.setSize(e.getValue().length);
                    entry.setCompressedSize(e.getValue().length);
                    entry.setCrc(crc.getValue());
                }
                out.putNextEntry(entry);
                out.write(e.getValue());
                out.closeEntry();
            }
        }
    }

    static void swapValue(ByteBuffer b, int at) {
        // In a Res_value the data type byte sits at offset 3 and the 32-bit data at offset 4.
        int dataType = b.get(at + 3) & 0xff;
        // Types 1, 2, 7 and 8 are plain and dynamic references and attribute references, the only
        // values whose data is a resource id.
        if (dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8) b.putInt(at + 4, swapRef(b.getInt(at + 4)));
    }

    static void swapTable(ByteBuffer b) {
        // Walks top-level chunks from the end of the table header up to the total size at offset
        // 4; each chunk stores its own size at offset 4.
        for (int pos = b.getShort(2); pos < b.getInt(4); pos += b.getInt(pos + 4)) {
            // Only package chunks hold type names and entries.
            if (b.getShort(pos) != 0x0200) continue;
            // Offset 268 in the package header is the type string pool's offset; that pool's
            // header size at +2 leads to its array of string offsets.
            int strings = pos + b.getInt(pos + 268), offsets = strings + (b.getShort(strings + 2) & 0xffff);
            // Type names are indexed by type id minus one, so indices 0 and 2 belong to ids 1 and
            // 3; swapping them keeps each name with the chunks whose id is swapped below.
            int attrName = b.getInt(offsets), animName = b.getInt(offsets + 8);
            b.putInt(offsets, animName);
            b.putInt(offsets + 8, attrName);
            int end = pos + b.getInt(pos + 4);
            // Children start after the package header and run to the package chunk's end.
            for (int c = pos + (b.getShort(pos + 2) & 0xffff); c < end; c += b.getInt(c + 4)) {
                int type = b.getShort(c);
                // 0x0202 is a type spec and 0x0201 a type chunk; both store the type id at offset
                // 8.
                if (type != 0x0201 && type != 0x0202) continue;
                int id = b.get(c + 8);
                b.put(c + 8, (byte) (id == 1 ? 3 : id == 3 ? 1 : id));
                // A type spec holds only flags, so nothing more in it is rewritten.
                if (type == 0x0202) continue;
                // Entry count is at +12, the start of entry data at +16, and the per-entry offset
                // array follows the chunk header.
                int count = b.getInt(c + 12), entries = c + b.getInt(c + 16), header = c + (b.getShort(c + 2) & 0xffff);
                for (int i = 0; i < count; i++) {
                    int offset = b.getInt(header + 4 * i);
                    // -1 marks an index with no entry in this configuration.
                    if (offset == -1) continue;
                    int e = entries + offset, size = b.getShort(e) & 0xffff;
                    // Flag bit 1 marks a map entry; a plain entry's single value follows the entry
                    // header, whose length is its size field.
                    if ((b.getShort(e + 2) & 1) == 0) { swapValue(b, e + size); continue; }
                    // A map entry keeps its parent reference at +8 and its item count at +12; each
                    // 12-byte item is an attribute id followed by a value.
                    b.putInt(e + 8, swapRef(b.getInt(e + 8)));
                    for (int m = 0, map = e + size; m < b.getInt(e + 12); m++, map += 12) {
                        b.putInt(map, swapRef(b.getInt(map)));
                        swapValue(b, map + 4);
                    }
                }
            }
        }
    }

    static void swapXml(ByteBuffer b) {
        for (int c = b.getShort(2); c < b.getInt(4); c += b.getInt(c + 4)) {
            int type = b.getShort(c);
            // 0x0180 is the resource map, one attribute id every four bytes after its header.
            if (type == 0x0180) {
                for (int i = c + (b.getShort(c + 2) & 0xffff); i < c + b.getInt(c + 4); i += 4) b.putInt(i, swapRef(b.getInt(i)));
            } else if (type == 0x0102) {
                int ext = c + 16, start = b.getShort(ext + 8) & 0xffff, size = b.getShort(ext + 10) & 0xffff;
                for (int i = 0, a = ext + start; i < (b.getShort(ext + 12) & 0xffff); i++, a += size) swapValue(b, a + 12);
            } else if (type == 0x0104) {
                // 0x0104 is a CDATA node, whose typed value sits at offset 20.
                swapValue(b, c + 20);
            }
        }
    }
}

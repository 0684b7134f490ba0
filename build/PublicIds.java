/*
 * Reads the committed R.java, then walks the given res folders and writes values/public.xml and
 * values/ids.xml into the output folder. First main maps each "type/name" in R.java to its hex id.
 * Then it collects every resource the folders define: values files element by element through
 * valueType, and any other file as one resource named after its folder and file. Finally it
 * declares ids that only exist through @+id, and gives a public entry to each defined resource
 * that R.java already numbers.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes values/public.xml and values/ids.xml into a generated resource folder, so that
 * aapt gives every resource that the res folders define the id that the committed R.java holds.
 * Usage: java PublicIds.java R.java outDir resDir...
 */
public class PublicIds {

    /**
     * Matches an inner class line of R.java such as "public static final class string", capturing
     * the resource type of the fields that follow it.
     */
    private static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Matches only int fields with a hex value and no spaces around '=', as in "public static
     * final int app_name=0x7f0e0001;"; int[] fields never match.
     */
    private static final Pattern R_FIELD = Pattern.compile("public static final int (\\w+)=(0x[0-9a-fA-F]+);");
    /**
     * Captures an element's tag, the attribute text before name, and the name; a name with a
     * colon, such as "android:textColor" in a style item, never matches.
     */
    private static final Pattern VALUE = Pattern.compile("<([\\w-]+)\\s+([^>]*?)name=\"([^\":]+)\"");
    private static final Pattern ITEM_TYPE = Pattern.compile("type=\"(\\w+)\"");
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    public static void main(String[] args) throws IOException {
        Map<String, String> ids = new LinkedHashMap<>(); // "type/name" -> id
        // Holds the class last seen, so each field is filed under the class that encloses it.
        String type = null;
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            Matcher c = R_CLASS.matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = R_FIELD.matcher(line);
            // Styleable entries are left out, so none gets a public entry. Example:
            // app_name=0x7f0e0001 under class string is stored as "string/app_name" ->
            // "0x7f0e0001".
            if (f.find() && !"styleable".equals(type)) ids.put(type + "/" + f.group(1), f.group(2));
        }
        // The key uses the R.java form, with dots as underscores, to look up ids; the value keeps
        // the written name, which public.xml must carry. Sorting keeps the output independent of
        // walk order.
        Map<String, String> defined = new TreeMap<>(); // "type/name_in_R" -> name as written
        TreeSet<String> newIds = new TreeSet<>();
        for (int i = 2; i < args.length; i++) {
            try (Stream<Path> files = Files.walk(Path.of(args[i]))) {
                // Iterating through the stream's iterator lets readString's IOException propagate
                // from the loop body; the try closes the walk stream.
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    // Folder type without qualifiers: "values-zh" gives "values", "drawable-hdpi"
                    // gives "drawable".
                    String dir = file.getParent().getFileName().toString().split("-")[0];
                    // Latin-1 maps every byte to a char, so reading never fails on any content,
                    // binary images included.
                    String text = Files.readString(file, StandardCharsets.ISO_8859_1);
                    if (dir.equals("values")) {
                        Matcher m = VALUE.matcher(text);
                        while (m.find()) {
                            String kind = valueType(m.group(1), m.group(2));
                            // "Theme.App" is stored under "style/Theme_App"; a later definition of
                            // the same key replaces the earlier one.
                            if (kind != null) defined.put(kind + "/" + m.group(3).replace('.', '_'), m.group(3));
                        }
                    } else {
                        String name = file.getFileName().toString();
                        // The name is the text before the first dot: "ic_launcher.9.png" in
                        // drawable gives "drawable/ic_launcher".
                        defined.put(dir + "/" + name.substring(0, name.indexOf('.')), name.substring(0, name.indexOf('.')));
                        Matcher m = NEW_ID.matcher(text);
                        while (m.find()) newIds.add(m.group(1));
                    }
                }
            }
        }
        StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : newIds) {
            // Only ids that R.java knows and no values file declares are written. Adding them to
            // defined lets the public loop give them their fixed id.
            if (ids.containsKey("id/" + id) && !defined.containsKey("id/" + id)) {
                idsXml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
                defined.put("id/" + id, id);
            }
        }
        StringBuilder publicXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, String> e : defined.entrySet()) {
            String id = ids.get(e.getKey());
            // A key absent from R.java is a new resource; it gets no public entry, so aapt numbers
            // it freely.
            if (id == null) continue;
            // Example: "style/Theme_App" -> "Theme.App" with id 0x7f0f0001 writes <public
            // type="style" name="Theme.App" id="0x7f0f0001"/>.
            publicXml.append("    <public type=\"").append(e.getKey(), 0, e.getKey().indexOf('/'))
                    .append("\" name=\"").append(e.getValue()).append("\" id=\"").append(id).append("\"/>\n");
        }
        // The values folder is created if needed, and existing files in it are replaced.
        Path out = Path.of(args[1], "values");
        Files.createDirectories(out);
        Files.writeString(out.resolve("ids.xml"), idsXml + "</resources>\n");
        Files.writeString(out.resolve("public.xml"), publicXml + "</resources>\n");
    }

    /** The resource type a values element defines, or null for one that defines none. */
    private static String valueType(String tag, String attrs) {
        switch (tag) {
            case "string": case "color": case "dimen": case "style": case "attr": case "bool":
            case "integer": case "array": case "plurals": case "drawable": case "fraction":
                return tag;
            // Both array forms are filed under "array", the class R.java lists them in.
            case "string-array": case "integer-array":
                return "array";
            // Only a type attribute written before name is seen, since attrs holds just that text:
            // <item type="id" name="x"/> gives "id", while a style item without type gives null.
            case "item":
                Matcher t = ITEM_TYPE.matcher(attrs);
                return t.find() ? t.group(1) : null;
            default:
                return null;
        }
    }
}

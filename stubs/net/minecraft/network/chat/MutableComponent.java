// Stand-in for Minecraft's MutableComponent: literal or translatable text with siblings (styles are not kept: drawing is not rebuilt).
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> language;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /**
     * The formatting is ignored, while Minecraft's component adds it to its style.
     */
    public MutableComponent withStyle(ChatFormatting format) { return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    @Override public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate(key, args));
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private static String translate(String key, Object[] args) {
        String template = language().get(key);
        if (template == null) return key;
        Matcher m = ARG.matcher(template);
        StringBuilder out = new StringBuilder();
        int next = 0, last = 0;
        while (m.find()) {
            out.append(template, last, m.start());
            last = m.end();
            if ("%".equals(m.group(2))) { out.append('%'); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                out.append(args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]));
            }
        }
        return out.append(template.substring(last)).toString();
    }

    /** Every assets/<namespace>/lang/en_us.json on the classpath, merged. */
    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        Map<String, String> merged = new HashMap<>();
        try {
            ClassLoader loader = MutableComponent.class.getClassLoader();
            // Only en_us files are read, while Minecraft's client loads the selected language from
            // resource packs over English.
            for (URL root : Collections.list(loader.getResources("assets"))) {
                List<String> langFiles = new ArrayList<>();
                if ("file".equals(root.getProtocol())) {
                    File[] namespaces = new File(root.toURI()).listFiles(File::isDirectory);
                    for (File ns : namespaces == null ? new File[0] : namespaces) langFiles.add("assets/" + ns.getName() + "/lang/en_us.json");
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    try (JarFile file = jar.getJarFile()) {
                        file.stream().map(e -> e.getName()).filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json")).forEach(langFiles::add);
                    }
                }
                for (String path : langFiles) {
                    for (URL url : Collections.list(loader.getResources(path))) {
                        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                            if (entries != null) merged.putAll(entries);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read lang files", e);
        }
        language = merged;
        return merged;
    }
}

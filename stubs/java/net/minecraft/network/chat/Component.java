// Stand-in for Minecraft's Component: a translatable text, resolved through the lang files as the client does.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Component {
    private static final Map<String, JsonObject> LANG = new ConcurrentHashMap<>();
    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        // Reads only the en_us file of the namespace before the key's first dot, so a key like
        // block.x.y finds no text; Minecraft uses one merged language table.
        JsonObject lang = LANG.computeIfAbsent(key.substring(0, Math.max(0, key.indexOf('.'))), Component::load);
        if (!lang.has(key)) {
            return key;
        }
        Object[] a = Arrays.stream(args).map(o -> o instanceof Component c ? c.getString() : o).toArray();
        return String.format(lang.get(key).getAsString(), a);
    }

    private static JsonObject load(String namespace) {
        try (InputStream in = Component.class.getClassLoader()
                .getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            return in == null ? new JsonObject()
                    : new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}

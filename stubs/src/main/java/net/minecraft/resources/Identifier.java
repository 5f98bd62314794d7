// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        check(namespace, "abcdefghijklmnopqrstuvwxyz0123456789_.-", namespace + ":" + path);
        check(path, "abcdefghijklmnopqrstuvwxyz0123456789_.-/", namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    private static void check(String part, String allowed, String whole) {
        for (int i = 0; i < part.length(); i++) {
            if (allowed.indexOf(part.charAt(i)) < 0) {
                // The game throws its own identifier exception here, not IllegalArgumentException.
                throw new IllegalArgumentException("Non [a-z0-9_.-/] character in identifier: " + whole);
            }
        }
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    // "ns:path", or "path" in the minecraft namespace.
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        if (colon < 0) {
            return withDefaultNamespace(text);
        }
        String namespace = text.substring(0, colon);
        return new Identifier(namespace.isEmpty() ? "minecraft" : namespace, text.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

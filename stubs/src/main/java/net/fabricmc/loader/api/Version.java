// Stand-in for Fabric Loader: a semantic version (numeric dot components, optional -pre and +build).
package net.fabricmc.loader.api;

import java.util.Arrays;

public final class Version implements Comparable<Version> {
    private final String text;
    private final int[] components;
    private final String prerelease;

    private Version(String text, int[] components, String prerelease) {
        this.text = text;
        this.components = components;
        this.prerelease = prerelease;
    }

    /**
     * Unlike Fabric Loader, whose Version.parse falls back to a plain string version when the text
     * is not semantic, this stub throws VersionParsingException for any core component that is not
     * all digits, such as a snapshot name.
     */
    public static Version parse(String text) throws VersionParsingException {
        String core = text;
        int plus = core.indexOf('+');
        if (plus >= 0) core = core.substring(0, plus);
        int dash = core.indexOf('-');
        String pre = dash >= 0 ? core.substring(dash + 1) : null;
        if (dash >= 0) core = core.substring(0, dash);
        if (core.isEmpty() || pre != null && pre.isEmpty()) throw new VersionParsingException("Bad version " + text);
        String[] parts = core.split("\\.", -1);
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].matches("\\d+")) throw new VersionParsingException("Bad version component '" + parts[i] + "' in " + text);
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return new Version(text, numbers, pre);
    }

    /** The component at pos, 0 past the end. */
    public int getVersionComponent(int pos) {
        return pos < components.length ? components[pos] : 0;
    }

    public String getFriendlyString() {
        return text;
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(components.length, other.components.length); i++) {
            int c = Integer.compare(getVersionComponent(i), other.getVersionComponent(i));
            if (c != 0) return c;
        }
        if (prerelease == null || other.prerelease == null) {
            // A release sorts after its pre-releases.
            return prerelease == other.prerelease ? 0 : prerelease == null ? 1 : -1;
        }
        String[] a = prerelease.split("\\."), b = other.prerelease.split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            boolean an = a[i].matches("\\d+"), bn = b[i].matches("\\d+");
            int c = an && bn ? Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i]))
                    : an != bn ? (an ? -1 : 1) : a[i].compareTo(b[i]);
            if (c != 0) return c;
        }
        return Integer.compare(a.length, b.length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version v && compareTo(v) == 0;
    }

    @Override
    public int hashCode() {
        int end = components.length;
        while (end > 0 && components[end - 1] == 0) end--;
        return Arrays.hashCode(Arrays.copyOf(components, end)) * 31 + String.valueOf(prerelease).hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}

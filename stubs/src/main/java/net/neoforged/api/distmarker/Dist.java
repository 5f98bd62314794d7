// Stand-in for NeoForge: the physical side.
package net.neoforged.api.distmarker;

public enum Dist {
    /**
     * NeoForge also has DEDICATED_SERVER; this stub has only CLIENT.
     */
    CLIENT;

    public boolean isClient() {
        return this == CLIENT;
    }
}

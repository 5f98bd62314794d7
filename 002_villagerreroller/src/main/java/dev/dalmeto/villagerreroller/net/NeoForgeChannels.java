package dev.dalmeto.villagerreroller.net;

/** NeoForge ships no low-level networking runtime binding in this module. */
public final class NeoForgeChannels {
    /**
     * Not instantiable; the class has no members.
     */
    private NeoForgeChannels() {
    }
}

package dev.dalmeto.villagerreroller.net;

/** Forge ships no low-level networking runtime binding in this module. */
public final class ForgeChannels {
    /**
     * Not instantiable; the class has no members.
     */
    private ForgeChannels() {
    }
}

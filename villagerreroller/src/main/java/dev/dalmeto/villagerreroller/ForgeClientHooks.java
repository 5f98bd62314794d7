/*
 * Holds no members, and its private constructor blocks any instances.
 */
package dev.dalmeto.villagerreroller;

public final class ForgeClientHooks {

    private ForgeClientHooks() {
    }

}

// Stand-in for NeoForge FML: facts about the running game.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {
    }

    /** The launcher always runs a physical client (with its server in the same process). */
    public static Dist getDist() {
        return Dist.CLIENT;
    }
}

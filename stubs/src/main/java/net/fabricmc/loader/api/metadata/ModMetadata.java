// Stand-in for Fabric Loader: what a fabric.mod.json declares about its mod.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    Version getVersion();
}

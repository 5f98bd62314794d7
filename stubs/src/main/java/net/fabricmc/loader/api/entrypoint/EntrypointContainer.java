// Stand-in for Fabric Loader: one entrypoint object together with the mod that declared it.
package net.fabricmc.loader.api.entrypoint;

import net.fabricmc.loader.api.ModContainer;

public record EntrypointContainer<T>(T getEntrypoint, ModContainer getProvider) {
}

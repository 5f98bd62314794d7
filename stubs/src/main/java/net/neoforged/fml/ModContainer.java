// Stand-in for NeoForge FML: one loaded mod.
package net.neoforged.fml;

public class ModContainer {
}

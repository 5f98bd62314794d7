// Stand-in for Fabric Loader: thrown for a malformed version or version predicate.
package net.fabricmc.loader.api;

public class VersionParsingException extends Exception {
    public VersionParsingException(String message) {
        super(message);
    }
}

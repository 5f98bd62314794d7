// Stand-in for Fabric Loader: version predicates such as ">=1.21 <27", "~26.3", "^26", "*".
package net.fabricmc.loader.api.metadata.version;

import java.util.function.Predicate;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

public interface VersionPredicate extends Predicate<Version> {
    /** Space-separated terms, all of which must hold. */
    static VersionPredicate parse(String text) throws VersionParsingException {
        String[] terms = text.trim().split("\\s+");
        if (terms[0].isEmpty()) throw new VersionParsingException("Empty version predicate");
        VersionPredicate all = v -> true;
        for (String term : terms) {
            VersionPredicate one = term(term), before = all;
            all = v -> before.test(v) && one.test(v);
        }
        return all;
    }

    /**
     * Unlike Fabric Loader, which accepts x-range terms such as 1.21.x, this stub hands the text
     * after the operator to Version.parse, so a wildcard component throws.
     */
    private static VersionPredicate term(String term) throws VersionParsingException {
        if (term.equals("*")) return v -> true;
        String op = term.startsWith(">=") || term.startsWith("<=") ? term.substring(0, 2)
                : ">=<~^".indexOf(term.charAt(0)) >= 0 ? term.substring(0, 1) : "";
        Version bound = Version.parse(term.substring(op.length()));
        // ~ keeps the major and minor component, ^ keeps the major one.
        int same = op.equals("~") ? (bound.getFriendlyString().split("[-+]")[0].contains(".") ? 2 : 1) : op.equals("^") ? 1 : 0;
        return switch (op) {
            case ">=" -> v -> v.compareTo(bound) >= 0;
            case "<=" -> v -> v.compareTo(bound) <= 0;
            case ">" -> v -> v.compareTo(bound) > 0;
            case "<" -> v -> v.compareTo(bound) < 0;
            case "~", "^" -> v -> {
                if (v.compareTo(bound) < 0) return false;
                for (int i = 0; i < same; i++) {
                    if (v.getVersionComponent(i) != bound.getVersionComponent(i)) return false;
                }
                return true;
            };
            default -> v -> v.compareTo(bound) == 0;
        };
    }
}

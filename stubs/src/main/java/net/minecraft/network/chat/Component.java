// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.network.chat;

public interface Component {
    // The text as shown: translation keys resolved through Language, siblings appended.
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    // Arguments may be Components (rendered with getString) or anything else (String.valueOf).
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }
}

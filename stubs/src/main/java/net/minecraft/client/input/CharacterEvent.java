// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}

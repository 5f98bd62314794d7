// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item;

// What a trade gives, before any item modifier runs.
public record ItemStackTemplate(Item item, int count) {
    public ItemStack create() {
        return new ItemStack(item, count);
    }
}

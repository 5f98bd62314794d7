// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.resources.Identifier;

public final class RecipeBookComponent {
    public static final WidgetSprites RECIPE_BUTTON_SPRITES = new WidgetSprites(
            Identifier.withDefaultNamespace("recipe_book/button"),
            Identifier.withDefaultNamespace("recipe_book/button"),
            Identifier.withDefaultNamespace("recipe_book/button_highlighted"));

    private RecipeBookComponent() {}
}

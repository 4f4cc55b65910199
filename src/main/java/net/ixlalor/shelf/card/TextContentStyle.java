/*
 * A card style that carries only a text content string and no images.
 */
package net.ixlalor.shelf.card;

public class TextContentStyle extends Card.Style {

    /**
     * Contents of the card.
     */
    public String content;

    public TextContentStyle() {
        super(TextContentStyle.class.getSimpleName());
    }
}

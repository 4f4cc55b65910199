package net.ixlalor.shelf.card;

/**
 * Card style with no content of its own; such a card is shown on a blank board.
 */
public class BlankStyle extends Card.Style {

    public BlankStyle() {
        super(BlankStyle.class.getSimpleName());
    }
}

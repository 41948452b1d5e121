// Stand-in for the cart addon's CartValues: the race ids it adds to Mine Mine no Mi.
package net.mrmagicalcart.cartaddon.init;

public class CartValues {
    public static final String ONI = "oni";
    public static final String MODIFIED_HUMAN = "modified_human";
}

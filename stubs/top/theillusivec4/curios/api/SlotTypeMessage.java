// Stand-in for Curios' SlotTypeMessage: an IMC request for a slot type (identifier and size).
package top.theillusivec4.curios.api;

public final class SlotTypeMessage {
    private final String identifier;
    private final int size;

    private SlotTypeMessage(String identifier, int size) {
        this.identifier = identifier;
        this.size = size;
    }

    public String getIdentifier() { return identifier; }

    public int getSize() { return size; }

    /**
     * This stub's builder only sets the size; Curios' builder also takes an icon, a priority and
     * visibility options.
     */
    public static class Builder {
        private final String identifier;
        private int size = 1;

        public Builder(String identifier) { this.identifier = identifier; }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public SlotTypeMessage build() { return new SlotTypeMessage(identifier, size); }
    }
}

package com.lannevel.union.sdk;

/** Stand-in for the ad SDK's slot description (see AdUnionTool). */
public class UnionAdSlot {
    private int slotId;
    private int adCount;
    private int expressWidth;
    private int expressHeight;
    private int template;
    private boolean force;

    public int getSlotId() {
        return slotId;
    }

    public int getExpressWidth() {
        return expressWidth;
    }

    public int getExpressHeight() {
        return expressHeight;
    }

    public static class Builder {
        private final UnionAdSlot slot = new UnionAdSlot();

        public Builder setSlotId(int slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setExpressViewSize(int width, int height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setTemplate(int template) {
            slot.template = template;
            return this;
        }

        public Builder setIsForce(boolean force) {
            slot.force = force;
            return this;
        }

        public UnionAdSlot build() {
            return slot;
        }
    }
}

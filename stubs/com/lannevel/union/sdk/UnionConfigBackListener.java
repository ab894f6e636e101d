package com.lannevel.union.sdk;

/** Stand-in for the ad SDK's config answer (see AdUnionTool). */
public interface UnionConfigBackListener {
    void onFailed();

    void onSuccess(long normalSlotId, long fullScreenSlotId);
}

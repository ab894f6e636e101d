package com.lannevel.union.sdk;

/** Stand-in for the ad SDK's feed ad type (see AdUnionTool); the app only keeps a list of them. */
public class UnionFeedAd {
}

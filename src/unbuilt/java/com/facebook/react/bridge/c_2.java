package com.facebook.react.bridge;

import kotlin.jvm.functions.Function0;

// Deferred call into ReadableNativeMap; the first field picks which accessor runs.
public final class c_2 implements Function0 {
  public c_2(ReadableNativeMap map, int kind) {
    this.a = kind;
    this.b = map;
  }

  public final int a;
  public final ReadableNativeMap b;

  @Override
  public final Object invoke() {
    switch (this.a) {
      // Kind 0 and 1 pick the first two accessors; every other value falls through to the third.
      case 0: return ReadableNativeMap.a(b);
      case 1: return ReadableNativeMap.b(b);
      default: return ReadableNativeMap.c(b);
    }
  }
}

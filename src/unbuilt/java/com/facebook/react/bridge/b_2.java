package com.facebook.react.bridge;

import kotlin.jvm.functions.Function0;

// Deferred call into ReadableNativeArray; the first field picks which accessor runs.
public final class b_2 implements Function0 {
  public b_2(int kind, ReadableNativeArray array) {
    this.a = kind;
    this.b = array;
  }

  public final int a;
  public final ReadableNativeArray b;

  @Override
  public final Object invoke() {
    switch (this.a) {
      case 0: return ReadableNativeArray.a(b);
      // Any kind other than 0 runs the second accessor, so an unknown kind never fails here.
      default: return ReadableNativeArray.b(b);
    }
  }
}

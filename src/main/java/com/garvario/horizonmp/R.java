package com.garvario.horizonmp;

public final class R {
}

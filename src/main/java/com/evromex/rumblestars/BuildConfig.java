package com.evromex.rumblestars;

public final class BuildConfig {
}

package com.tortavik.lens.cpp;

public final class R {
    private R() { }

    public static final class drawable {
        public static int image_gpu_test = 2131231340;

        private drawable() { }
    }
}

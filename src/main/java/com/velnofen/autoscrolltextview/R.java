package com.velnofen.autoscrolltextview;

public final class R {
    public static final class anim {
        public static final int push_up_in;
        public static final int push_up_out;

        static {
            push_up_in = 2131034134;
            push_up_out = 2131034135;
        }
    }

}

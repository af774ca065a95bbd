package com.zhy.http.okhttp.d;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class c {
    private static final c a = c();

    public static c a() {
        b_2.a(a.getClass().toString());
        return a;
    }

    private static c c() {
        try {
            Class.forName("android.os.Build");
            if (Build.VERSION.SDK_INT != 0) {
                return new a_2();
            }
        } catch (ClassNotFoundException ignored) {
        }
        return new c();
    }

    public void a(Runnable runnable) {
        b().execute(runnable);
    }

    public Executor b() {
        return Executors.newCachedThreadPool();
    }

    static class a_2 extends c {
        @Override
        public Executor b() {
            return new a_3();
        }

        static class a_3 implements Executor {
            private final Handler a = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable runnable) {
                a.post(runnable);
            }
        }
    }
}

// Stand-in for the native game engine: the Robolectric shadows beside this class take the place
// of the engine's JNI functions, and each records here the call it received, with its arguments
// and the thread it ran on, for the tests and StartApp to read.
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCalls {
    public static final class Call {
        public final String name;
        public final List<Object> args;
        public final String thread;

        Call(String name, Object[] args, String thread) {
            this.name = name;
            this.args = Arrays.asList(args);
            this.thread = thread;
        }

        public Object arg(int index) {
            return args.get(index);
        }

        @Override
        public String toString() {
            return name + args + " on " + thread;
        }
    }

    private static final List<Call> sCalls = new ArrayList<>();

    public static synchronized void record(String name, Object... args) {
        sCalls.add(new Call(name, args, Thread.currentThread().getName()));
        NativeCalls.class.notifyAll();
    }

    public static synchronized List<Call> all() {
        return new ArrayList<>(sCalls);
    }

    public static synchronized void clear() {
        sCalls.clear();
    }

    /** The calls of that name so far. */
    public static synchronized List<Call> named(String name) {
        List<Call> calls = new ArrayList<>();
        for (Call call : sCalls) {
            if (call.name.equals(name)) calls.add(call);
        }
        return calls;
    }

    /** Waits up to timeoutMillis for the first call of that name; null when none came. */
    public static synchronized Call await(String name, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            List<Call> calls = named(name);
            if (!calls.isEmpty()) return calls.get(0);
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            NativeCalls.class.wait(left);
        }
    }
}

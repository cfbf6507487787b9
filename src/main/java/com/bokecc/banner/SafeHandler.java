/*
 * Wraps an Android Handler so that the message queue holds only weak references to posted
 * Runnables and to the message Callback, while this object holds the strong ones. Each post wraps
 * the Runnable in a RunnableNode, links it just after the head sentinel and queues the node's
 * WeakRunnable. The node is unlinked when the wrapper runs or when removeCallbacks finds it. All
 * list edits share one ReentrantLock. Messages go straight to the inner Handler and reach the
 * callback only while it is still reachable.
 */
package com.bokecc.banner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 只持有 Runnable 和 Callback 弱引用的 Handler 包装，避免内存泄露
 */
public class SafeHandler {
    /**
     * Strong reference that keeps the callback alive as long as this object lives; the inner
     * handler holds it only weakly.
     */
    private final Handler.Callback callback;
    private final WeakCallbackHandler handler;
    /**
     * One lock shared by the head and every node, so all link and unlink steps on the list are
     * serialized across threads.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Sentinel holding a null Runnable. New nodes go directly after it, and the chain starting
     * here is what keeps pending Runnables strongly reachable.
     */
    @VisibleForTesting
    final RunnableNode head = new RunnableNode(lock, null);

    /**
     * With no Looper argument, the inner Handler binds to the calling thread's Looper, so this
     * needs a thread that has one.
     */
    public SafeHandler() {
        this.callback = null;
        this.handler = new WeakCallbackHandler();
    }

    public SafeHandler(@Nullable Handler.Callback callback) {
        this.callback = callback;
        this.handler = new WeakCallbackHandler(new WeakReference<Handler.Callback>(callback));
    }

    public SafeHandler(@NonNull Looper looper) {
        this.callback = null;
        this.handler = new WeakCallbackHandler(looper);
    }

    public SafeHandler(@NonNull Looper looper, @NonNull Handler.Callback callback) {
        this.callback = callback;
        this.handler = new WeakCallbackHandler(looper, new WeakReference<Handler.Callback>(callback));
    }

    /**
     * Posts the weak wrapper rather than r itself and returns the Handler's result for queuing
     * that wrapper.
     */
    public final boolean post(@NonNull Runnable r) {
        return handler.post(wrapRunnable(r));
    }

    public final boolean postAtTime(@NonNull Runnable r, long uptimeMillis) {
        return handler.postAtTime(wrapRunnable(r), uptimeMillis);
    }

    public final boolean postAtTimeWithToken(Runnable r, Object token, long uptimeMillis) {
        return handler.postAtTime(wrapRunnable(r), token, uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrapRunnable(r), delayMillis);
    }

    public final boolean postAtFrontOfQueue(Runnable r) {
        return handler.postAtFrontOfQueue(wrapRunnable(r));
    }

    /**
     * Finds the newest pending post of this exact Runnable (matched by identity), unlinks its node
     * and has the Handler drop that node's wrapper. The search stops at the first match, so a
     * Runnable posted twice keeps its other post.
     */
    public final void removeCallbacks(Runnable r) {
        WeakRunnable runnable = head.findAndUnlink(r);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public final void removeCallbacksWithToken(Runnable r, Object token) {
        WeakRunnable runnable = head.findAndUnlink(r);
        if (runnable != null) {
            handler.removeCallbacks(runnable, token);
        }
    }

    /**
     * Messages skip the node list; they are delivered to the weakly held callback in
     * WeakCallbackHandler.
     */
    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return handler.sendMessageAtTime(msg, uptimeMillis);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return handler.sendMessageAtFrontOfQueue(msg);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeMessagesWithToken(int what, Object object) {
        handler.removeMessages(what, object);
    }

    /**
     * A null token clears every queued callback and message, so the whole node list is dropped
     * too. A non-null token leaves the list as it is.
     */
    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
        if (token == null) {
            lock.lock();
            try {
                // Cutting head.next detaches the whole chain at once. The detached nodes are no
                // longer reachable from this object, so their Runnables can be collected.
                if (head.next != null) head.next.previous = null;
                head.next = null;
            } finally {
                lock.unlock();
            }
        }
    }

    public final boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    public final boolean hasMessagesWithToken(int what, Object object) {
        return handler.hasMessages(what, object);
    }

    public final Looper getLooper() {
        return handler.getLooper();
    }

    /**
     * Throws for a null Runnable before anything is linked.
     */
    private WeakRunnable wrapRunnable(@NonNull Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        // The node holds r strongly and is linked from head before posting. This keeps r reachable
        // until it runs or is removed, even though the queue sees only the weak wrapper.
        RunnableNode node = new RunnableNode(lock, r);
        head.insertAfter(node);
        return node.wrapper;
    }

    /**
     * Doubly linked list node that pairs a posted Runnable with the weak wrapper actually queued.
     * previous and next change only while the shared lock is held.
     */
    static class RunnableNode {
        @NonNull
        final Runnable runnable;
        @NonNull
        final WeakRunnable wrapper;
        @Nullable
        RunnableNode previous;
        @NonNull
        Lock lock;

        @Nullable
        RunnableNode next;

        public RunnableNode(@NonNull Lock lock, @NonNull Runnable r) {
            this.runnable = r;
            this.lock = lock;
            this.wrapper = new WeakRunnable(
                    new WeakReference<Runnable>(r),
                    new WeakReference<RunnableNode>(this)
            );
        }

        /**
         * Splices this node out and clears its own links. Calling it again on a node already
         * unlinked changes nothing and returns the same wrapper.
         */
        public WeakRunnable unlink() {
            lock.lock();
            try {
                if (previous != null) previous.next = next;
                if (next != null) next.previous = previous;
                previous = next = null;
            } finally {
                lock.unlock();
            }
            return wrapper;
        }

        /**
         * Links candidate right after this node, fixing the old successor's back link first. It is
         * only called on head, so the list runs newest first.
         */
        public void insertAfter(@NonNull RunnableNode candidate) {
            lock.lock();
            try {
                if (this.next != null) {
                    this.next.previous = candidate;
                }

                candidate.next = this.next;

                this.next = candidate;
                candidate.previous = this;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Walks from the first real node and unlinks the first one whose Runnable is identical to
         * r, returning its wrapper, or null if none matches. unlink takes the lock again while it
         * is held here, which works because ReentrantLock is reentrant.
         */
        @Nullable
        public WeakRunnable findAndUnlink(Runnable r) {
            lock.lock();
            try {
                RunnableNode position = next;
                while (position != null) {
                    if (position.runnable == r) {
                        return position.unlink();
                    }
                    position = position.next;
                }
            } finally {
                lock.unlock();
            }
            return null;
        }
    }

    /**
     * What the Handler queue actually holds: weak references to the user's Runnable and its node,
     * so a queued message keeps neither of them alive.
     */
    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;

        WeakRunnable(WeakReference<Runnable> runnableRef, WeakReference<RunnableNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable hardRunnable = runnableRef.get();
            RunnableNode node = nodeRef.get();
            // Unlinking before running drops the finished post from the list even if the Runnable
            // then throws.
            if (node != null) {
                node.unlink();
            }
            // If the Runnable has already been collected, nothing runs.
            if (hardRunnable != null) {
                hardRunnable.run();
            }
        }
    }


    /**
     * Handler that reaches its Callback only through a weak reference, so a pending message does
     * not keep the callback alive.
     */
    private static class WeakCallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef;

        WeakCallbackHandler() {
            super();
            this.callbackRef = null;
        }

        WeakCallbackHandler(WeakReference<Handler.Callback> callbackRef) {
            super();
            this.callbackRef = callbackRef;
        }

        WeakCallbackHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        WeakCallbackHandler(Looper looper, WeakReference<Handler.Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        /**
         * A message is dropped when no callback was given or when the callback has been collected.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (callbackRef == null) {
                return;
            }
            Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(msg);

        }
    }
}

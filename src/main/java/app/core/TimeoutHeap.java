package app.core;

/** A 1-based binary min-heap of timeouts ordered by timeoutAt. */
public final class TimeoutHeap {
    public Object array = new WatchdogTimeout[8];
    public int size;

    /** Places node at index i (already counted in size) and moves it up to its place. */
    public void siftUp(int i, WatchdogTimeout node) {
        WatchdogTimeout[] a = (WatchdogTimeout[]) array;
        // Index 0 is unused and the parent of i is i / 2, so i = 5 moves up to 2, then to 1.
        while (i > 1 && a[i / 2].timeoutAt > node.timeoutAt) {
            a[i] = a[i / 2];
            a[i].heapIndex = i;
            i /= 2;
        }
        a[i] = node;
        node.heapIndex = i;
        node.state = 1;
    }

    public void remove(WatchdogTimeout node) {
        WatchdogTimeout[] a = (WatchdogTimeout[]) array;
        int i = node.heapIndex;
        WatchdogTimeout last = a[size];
        a[size--] = null;
        node.heapIndex = -1;
        if (last == node) return;
        // the last node fills the gap and moves down, or up, to its place
        while (2 * i <= size) {
            int child = 2 * i;
            // child < size means a right child exists; the smaller of the two children is taken.
            if (child < size && a[child + 1].timeoutAt < a[child].timeoutAt) child++;
            if (a[child].timeoutAt >= last.timeoutAt) break;
            a[i] = a[child];
            a[i].heapIndex = i;
            i = child;
        }
        siftUp(i, last);
    }
}

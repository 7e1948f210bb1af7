package com.lorvevel.liblinker.common;

/**
 * Fixed-capacity FIFO list on a ring buffer. add() throws IllegalStateException when full; get()
 * and remove() throw IndexOutOfBoundsException for an index outside the list.
 */
public class CircularArrayList<E> {
    private final Object[] mBuffer;
    private int mHead = 0;
    private int mSize = 0;

    public CircularArrayList(int capacity) {
        mBuffer = new Object[capacity];
    }

    public int size() {
        return mSize;
    }

    public void clear() {
        for (int i = 0; i < mBuffer.length; i++)
            mBuffer[i] = null;
        mHead = 0;
        mSize = 0;
    }

    public boolean add(E e) {
        if (mSize == mBuffer.length)
            throw new IllegalStateException("Cannot add element. CircularArrayList is filled to capacity.");
        mBuffer[(mHead + mSize) % mBuffer.length] = e;
        mSize++;
        return true;
    }

    @SuppressWarnings("unchecked")
    public E get(int i) {
        if (i < 0 || i >= mSize)
            throw new IndexOutOfBoundsException();
        return (E) mBuffer[(mHead + i) % mBuffer.length];
    }

    /**
     * Removes the element at index i and closes the gap.
     */
    public E remove(int i) {
        E e = get(i);
        for (int k = i; k > 0; k--)
            mBuffer[(mHead + k) % mBuffer.length] = mBuffer[(mHead + k - 1) % mBuffer.length];
        mBuffer[mHead] = null;
        mHead = (mHead + 1) % mBuffer.length;
        mSize--;
        return e;
    }
}

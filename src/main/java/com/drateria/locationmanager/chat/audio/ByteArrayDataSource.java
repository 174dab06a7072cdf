/*
 * Exposes an in-memory byte array to Android's media framework as a MediaDataSource, copying
 * requested ranges out of it.
 */
package com.drateria.locationmanager.chat.audio;

import android.media.MediaDataSource;

public class ByteArrayDataSource extends MediaDataSource {
    private volatile byte[] data;

    public ByteArrayDataSource(byte[] data) {
        this.data = data;
    }

    /**
     * Reads at or past the end return -1. A request that runs over the end is cut to the bytes
     * left: length 100, position 90, size 20 copies 10 and returns 10.
     */
    @Override
    public synchronized int readAt(long position, byte[] buffer, int offset, int size) {
        synchronized(data) {
            int length = data.length;
            if (position >= length) {
                return -1;
            }
            if (position + size > length) {
                size -= (position + size - length);
            }
            System.arraycopy(data, (int)position, buffer, offset, size);
            return size;
        }
    }

    @Override
    public synchronized long getSize() {
        synchronized(data) {
            return data.length;
        }
    }

    @Override
    public synchronized void close() {
    }
}

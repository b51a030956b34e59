package com.quarotec.androidp2pclientwithlt.audio;

import java.nio.ByteBuffer;

/**
 * A block of PCM samples: the first size bytes from the buffer's position.
 */
public class AudioBuffer {
    final ByteBuffer mData;
    final int mSize;

    public AudioBuffer(ByteBuffer pcm, int size) {
        mData = pcm;
        mSize = size;
    }
}

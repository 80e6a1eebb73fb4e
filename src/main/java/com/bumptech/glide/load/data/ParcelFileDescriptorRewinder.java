/*
 * Holds one ParcelFileDescriptor and rewinds it on demand, so readers can take turns from its
 * start.
 */
package com.bumptech.glide.load.data;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

public class ParcelFileDescriptorRewinder {
    private final ParcelFileDescriptor parcelFileDescriptor;

    public ParcelFileDescriptorRewinder(ParcelFileDescriptor parcelFileDescriptor) {
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    /** Rewinds the descriptor to its start and returns it. */
    public ParcelFileDescriptor rewindAndGet() throws IOException {
        // The channel shares the descriptor's offset, so setting it to 0 here rewinds every stream
        // opened on the same descriptor.
        new FileInputStream(parcelFileDescriptor.getFileDescriptor()).getChannel().position(0);
        return parcelFileDescriptor;
    }
}

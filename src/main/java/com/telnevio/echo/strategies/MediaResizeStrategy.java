/*
 * Gives the transcoder its video output format: H.264 (AVC) scaled to at most 480 pixels wide, at
 * 1,000,000 bits per second, 25 frames per second, a key frame every second, with surface color
 * input. The audio method returns null.
 */
package com.telnevio.echo.strategies;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

public class MediaResizeStrategy implements MediaFormatStrategy {
    private static final int MAX_WIDTH = 480;
    private static final int BIT_RATE = 1000000;
    private static final int I_FRAME_INTERVAL = 1;
    private static final int FRAME_RATE = 25;

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
        int outWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int outHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);

        // Scale down to MAX_WIDTH keeping the aspect ratio
        if (outWidth > MAX_WIDTH) {
            // Height scales by the same ratio and is rounded: 1280x720 gives 480/1280*720 = 270,
            // so 480x270; narrower input keeps its size.
            outHeight = (int) Math.round((double) MAX_WIDTH / outWidth * outHeight);
            outWidth = MAX_WIDTH;
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        return format;
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        return null;
    }
}

package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

/**
 * Stands in for android-transcoder's net.ypresto.androidtranscoder.format.MediaFormatStrategy: the
 * output formats for a transcode.
 */
public interface MediaFormatStrategy {

    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}

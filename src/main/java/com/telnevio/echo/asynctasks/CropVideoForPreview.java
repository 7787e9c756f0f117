/*
 * Cuts an MP4 file down to the window between start and end seconds and writes the result to dst,
 * with a 180-degree rotation matrix in the movie header. startTrim first moves both bounds onto
 * sync-sample times of the one track that has sync samples, using correctTimeToSyncSample. It then
 * walks each track's sample durations to find the sample range covering the window, wraps each
 * track in a CroppedTrack and rebuilds the container. Only one track may carry sync samples; a
 * second such track aborts with a RuntimeException.
 */
package com.telnevio.echo.asynctasks;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.util.Matrix;
import com.googlecode.mp4parser.util.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CropVideoForPreview {

	public static void startTrim(File src, File dst, int start, int end) throws IOException {
		FileDataSourceImpl file = new FileDataSourceImpl(src);
		Movie m = MovieCreator.build(file);

		List<Track> tracks = m.getTracks();
		// The movie is emptied so that each cropped track added below replaces its original
		// instead of sitting next to it.
		m.setTracks(new LinkedList<Track>());
		double startTime = start;
		double endTime = end;

		boolean timeCorrected = false;

		// The start snaps back to a sync sample and the end snaps forward to one, so the cut
		// begins on a key frame and never ends short of the requested end.
		for (Track track : tracks) {
			if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
				if (timeCorrected) {
					throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
				}
				startTime = correctTimeToSyncSample(track, startTime, false);
				endTime = correctTimeToSyncSample(track, endTime, true);
				timeCorrected = true;
			}
		}

		for (Track track : tracks) {
			long currentSample = 0;
			double currentTime = 0;
			long startSample = -1;
			long endSample = -1;

			for (int i = 0; i < track.getSampleDurations().length; i++) {
				// startSample ends as the last sample that begins at or before startTime; with 1 s
				// samples and startTime 2.5, samples starting at 0, 1 and 2 qualify, so
				// startSample is 2.
				if (currentTime <= startTime) {
					// current sample is still before the new starttime
					startSample = currentSample;
				}

				// endSample is the last sample starting at or before endTime, and the loop stops
				// at the first sample past it; with 1 s samples and endTime 4.0, endSample is 4.
				if (currentTime <= endTime) {
					// current sample is after the new start time and still before the new endtime
					endSample = currentSample;
				} else {
					// current sample is after the end of the cropped video
					break;
				}
				long delta = track.getSampleDurations()[i];
				// Durations are in track timescale units, so dividing converts them to seconds;
				// 3000 at timescale 90000 adds 1/30 s.
				currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
				currentSample++;
			}
			m.addTrack(new CroppedTrack(track, startSample, endSample));
		}

		Container out = new DefaultMp4Builder().build(m);
		// The header box is looked up in the built container and changed before writing, so the
		// rotation lands in the output file.
		MovieHeaderBox mvhd = (MovieHeaderBox) Path.getPath(out,"moov/mvhd");
		mvhd.setMatrix(Matrix.ROTATE_180);
		if(!dst.exists()) {
			dst.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(dst);
		WritableByteChannel fc = fos.getChannel();
		// The finally block closes the channel, the stream and the source even when writing
		// throws.
		try {
			out.writeContainer(fc);
		}
		finally {
			fc.close();
			fos.close();
			file.close();
		}
		file.close();
	}

	/**
	 * Maps each sync sample to its start time, then returns a time near cutHere. With next false
	 * it gives the last sync time at or before cutHere, or 0 if the first sync time is already
	 * later. With next true it gives the first sync time strictly after cutHere. If no sync time
	 * exceeds cutHere, both modes give the last one. With sync times 0, 2 and 4: cutHere 3 gives 2
	 * or 4, and cutHere 5 gives 4 either way.
	 */
	private static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
		double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
		for (int i = 0; i < track.getSampleDurations().length; i++) {
			long delta = track.getSampleDurations()[i];

			// binarySearch needs the sync-sample numbers in ascending order; the index it returns
			// is the slot in that array, so the times stay in the same order.
			if (Arrays.binarySearch(track.getSyncSamples(),currentSample + 1) >= 0) {
				// samples always start with 1 but we start with zero therefore +1
				timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
			}
			currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
			currentSample++;

		}
		double previous = 0;
		for (double timeOfSyncSample : timeOfSyncSamples) {
			if (timeOfSyncSample > cutHere) {
				if (next) {
					return timeOfSyncSample;
				} else {
					return previous;
				}
			}
			previous = timeOfSyncSample;
		}
		return timeOfSyncSamples[timeOfSyncSamples.length - 1];
	}
}

/*
 * Declares what the host program expects from a pluggable decoder: set the output format, attach a
 * stream, then pull PCM frames until getNextFrame throws.
 */
package com.bravetor.audiomockdecoder;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

/**
 * A decoder that the host program loads to turn encoded audio into PCM, one frame per call.
 */
public interface AudioDecoder {

	AudioFormat getOutputFormat();

	/** The name of the encoding that this decoder reads. */
	String getName();

	/** Sets the output format from the sample rate followed by the channel count. */
	void setParameters(int[] params);

	/**
	 * Attaches the encoded source that later getNextFrame calls read from.
	 */
	void setInputStream(InputStream inputStream);

	void setOutputFormat(AudioFormat newAudioFormat);

	/** Decodes the next frame into PCM; throws IOException when none is left. */
	byte[] getNextFrame() throws IOException;
}

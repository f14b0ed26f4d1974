/*
 * Decodes MP3 data one frame at a time into 16-bit little-endian PCM bytes, using a JLayer
 * Bitstream and Decoder. Callers set an input stream first, and an output format through
 * setParameters or setOutputFormat. Each getNextFrame call reads one frame header, decodes the
 * frame into shorts, packs them into bytes and closes the frame. Library exceptions are rethrown
 * as IOException.
 */
package com.bravetor.audiomockmp3;

import com.bravetor.audiomockdecoder.AudioDecoder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.jspecify.annotations.Nullable;

/**
 * An {@link AudioDecoder} implementation for MP3 encoded audio data.
 */
public class Mp3AudioDecoder implements AudioDecoder {

	private static final String ENCODING = "MP3";

	private @Nullable InputStream inputStream; // initialized by setInputStream
	private @Nullable AudioFormat outputFormat; // initialized by setParameters or setOutputFormat

	private Decoder decoder = new Decoder();
	private @Nullable Bitstream bitstream;

	@Override
	public AudioFormat getOutputFormat() {
		AudioFormat format = this.outputFormat;
		// A format must have been set by setParameters or setOutputFormat first; this check runs
		// only with assertions enabled.
		assert format != null;
		return format;
	}

	@Override
	public String getName() {
		return ENCODING;
	}

	@Override
	public void setParameters(int[] params) {
		// params needs at least two entries: index 0 is the sample rate and index 1 the channel
		// count.
		int sampleRate = params[0];
		int channels = params[1];
		// 16-bit signed little-endian PCM
		this.outputFormat = new AudioFormat(sampleRate, 16, channels, true, false);
	}

	@Override
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
		this.bitstream = null;
		this.decoder = new Decoder();
	}

	@Override
	public void setOutputFormat(AudioFormat newAudioFormat) {
		this.outputFormat = newAudioFormat;
	}

	@Override
	public byte[] getNextFrame() throws IOException {
		// Initialization handling
		Bitstream bs = this.bitstream;
		// The bitstream is created on the first call after setInputStream, which must come first;
		// setInputStream clears it and replaces the decoder, which stays bound to its first bitstream.
		if (bs == null) {
			assert this.inputStream != null;
			bs = new Bitstream(wrapInputStream(this.inputStream));
			this.bitstream = bs;
		}

		// Decoding (from MP3 to PCM)
		Header header;
		try {
			header = bs.readFrame();
		} catch (BitstreamException e) {
			throw new IOException(e);
		}

		// A missing header ends decoding with an IOException rather than an empty array.
		if (header == null) {
			throw new IOException("null header");
		} else {
			SampleBuffer sampleBuffer;
			try {
				sampleBuffer = (SampleBuffer) this.decoder.decodeFrame(header, bs);
			} catch (DecoderException e) {
				throw new IOException(e);
			}
			// Only the first shortLength entries of the returned buffer are converted.
			int shortLength = sampleBuffer.getBufferLength();
			short[] shortBuffer = sampleBuffer.getBuffer();
			int byteLength = shortLength * 2; // 2 bytes needed to store 1 short
			byte[] byteBuffer = new byte[byteLength];
			for (int i = 0; i < shortLength; i++) {
				short sample = shortBuffer[i];
				// Low byte first: the sample 0x1234 becomes 0x34 then 0x12, matching the
				// little-endian output format.
				byteBuffer[2 * i] = (byte) (sample);
				byteBuffer[2 * i + 1] = (byte) (sample >> 8);
			}
			// The frame is closed after its samples are copied, so the next readFrame moves on to
			// the following frame.
			bs.closeFrame();
			return byteBuffer;
		}
	}

	private static InputStream wrapInputStream(InputStream inputStream) {
		return new FilterInputStream(inputStream) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Reads repeatedly until len bytes arrive or the stream ends. For len 10, reads of
				// 4 and 6 return 10. End of stream yields -1 only if no bytes were read in this
				// call.
				int totalRead = 0;
				while (totalRead < len) {
					int bytesRead = super.read(b, off + totalRead, len - totalRead);
					if (bytesRead == -1) {
						return totalRead == 0 ? -1 : totalRead;
					}
					totalRead += bytesRead;
				}
				return totalRead;
			}
		};
	}
}

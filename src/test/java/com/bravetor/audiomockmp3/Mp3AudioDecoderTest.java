/*
 * Checks Mp3AudioDecoder on the bundled tone: the helpers build a 44100 Hz mono decoder and drain
 * it until end-of-stream, and the tests cover frame size, level and pitch, format setting,
 * byte-at-a-time reads and stream replacement.
 */
package com.bravetor.audiomockmp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bravetor.audiomockdecoder.AudioDecoder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

/**
 * On tone.mp3: 0.25 s of a 440 Hz sine at half scale, 44100 Hz mono MPEG-1 Layer III.
 */
public class Mp3AudioDecoderTest {

	private static InputStream tone() {
		return Mp3AudioDecoderTest.class.getResourceAsStream("/tone.mp3");
	}

	private static AudioDecoder decoder(InputStream in) {
		AudioDecoder decoder = new Mp3AudioDecoder();
		decoder.setParameters(new int[] {44100, 1});
		decoder.setInputStream(in);
		return decoder;
	}

	private static byte[][] decodeAll(AudioDecoder decoder) {
		List<byte[]> frames = new ArrayList<>();
		while (true) {
			try {
				frames.add(decoder.getNextFrame());
			} catch (IOException e) {
				// Running out of frames must be reported with exactly this message; any other
				// IOException fails the test.
				assertEquals("null header", e.getMessage());
				return frames.toArray(new byte[0][]);
			}
		}
	}

	@Test
	public void decodesFramesOfTheTone() {
		byte[][] frames = decodeAll(decoder(tone()));
		assertTrue(frames.length > 8);
		for (byte[] frame : frames) {
			// 1152 samples per MPEG-1 Layer III frame, times 1 channel, times 2 bytes per 16-bit
			// sample, gives 2304 bytes.
			assertEquals(1152 * 1 * 2, frame.length);
		}
		// Frames 3 to 7 hold the tone alone.
		int peak = 0;
		int crossings = 0;
		short previous = 0;
		for (int f = 3; f < 8; f++) {
			for (int i = 0; i < frames[f].length; i += 2) {
				// Little-endian: the low byte is masked to 0..255 and the high byte keeps its
				// sign.
				short sample = (short) ((frames[f][i] & 0xff) | (frames[f][i + 1] << 8));
				peak = Math.max(peak, Math.abs(sample));
				crossings += (previous < 0) != (sample < 0) ? 1 : 0;
				previous = sample;
			}
		}
		assertTrue("peak " + peak, peak > 14000 && peak < 20000);
		// Five frames span 5760 samples, about 0.1306 s; a 440 Hz sine crosses zero twice per
		// cycle, about 230 times, so crossings / 2 / duration should land within 10 of 440.
		assertEquals(440, crossings / 2.0 / (5 * 1152 / 44100.0), 10);
	}

	@Test
	public void setsTheOutputFormat() {
		AudioDecoder decoder = new Mp3AudioDecoder();
		decoder.setParameters(new int[] {22050, 2});
		assertTrue(decoder.getOutputFormat().matches(new AudioFormat(22050, 16, 2, true, false)));
		AudioFormat replacement = new AudioFormat(8000, 8, 1, true, true);
		decoder.setOutputFormat(replacement);
		assertSame(replacement, decoder.getOutputFormat());
	}

	@Test
	public void decodesASourceThatReadsOneByteAtATime() {
		InputStream trickle = new FilterInputStream(tone()) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Caps every bulk read at one byte, so the decoder must keep reading across short
				// reads.
				return super.read(b, off, Math.min(len, 1));
			}
		};
		assertArrayEquals(decodeAll(decoder(tone())), decodeAll(decoder(trickle)));
	}

	@Test
	public void setInputStreamStartsOnTheNewStream() throws IOException {
		AudioDecoder decoder = decoder(tone());
		for (int i = 0; i < 5; i++) {
			decoder.getNextFrame();
		}
		// Swapping the stream mid-decode must drop earlier state, so the output has to match a
		// fresh decoder's.
		decoder.setInputStream(tone());
		assertArrayEquals(decodeAll(decoder(tone())), decodeAll(decoder));
	}
}

/*
 * Runs a decoder end to end from the command line: decodes all of args[0] into memory, writes it
 * as a WAV at args[1], and prints the frame and byte counts.
 */
package com.bravetor.audiomockmp3;

import com.bravetor.audiomockdecoder.AudioDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Plays the host program's part: decodes an MP3 file and writes its PCM as a WAV file.
 * Arguments: input.mp3 output.wav sampleRate channels
 */
public class Mp3ToWav {

	public static void main(String[] args) throws IOException {
		AudioDecoder decoder = new Mp3AudioDecoder();
		// Sample rate then channel count, the order setParameters expects.
		decoder.setParameters(new int[] {Integer.parseInt(args[2]), Integer.parseInt(args[3])});
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		int frames = 0;
		String end;
		try (InputStream in = new FileInputStream(args[0])) {
			decoder.setInputStream(in);
			while (true) {
				try {
					pcm.write(decoder.getNextFrame());
					frames++;
				} catch (IOException e) {
					end = e.getMessage();
					break;
				}
			}
		}
		AudioFormat format = decoder.getOutputFormat();
		byte[] bytes = pcm.toByteArray();
		AudioInputStream audio = new AudioInputStream(new ByteArrayInputStream(bytes), format,
				bytes.length / format.getFrameSize());
		AudioSystem.write(audio, AudioFileFormat.Type.WAVE, new File(args[1]));
		System.out.println(decoder.getName() + ": " + frames + " frames, " + bytes.length
				+ " PCM bytes, ended by: " + end);
	}
}

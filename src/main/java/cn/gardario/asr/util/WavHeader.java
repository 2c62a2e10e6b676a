/*
 * Builds the 44-byte header of a PCM WAV file. The header holds the RIFF tag and size, a 16-byte
 * fmt chunk, and then the data tag and length, with every multi-byte number in little-endian
 * order. createHeader takes the PCM byte count, channel count and sample rate, and the sample
 * width comes from the static bitsPerSample.
 */
package cn.gardario.asr.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 生成 PCM 数据的 WAV 文件头。
 */
public class WavHeader {

	private static char[] riffTag = { 'R', 'I', 'F', 'F' };
	private static char[] waveTag = { 'W', 'A', 'V', 'E' };
	private static char[] fmtTag = { 'f', 'm', 't', ' ' };
	private static int fmtChunkSize = 16;
	private static short formatTag = 1;
	public static short bitsPerSample = 16;

	private static char[] dataTag = { 'd', 'a', 't', 'a' };

	public short channelCount = 1;
	public short sampleRate = 16000;


	/**
	 * Writes the low byte first. The left-then-right arithmetic shifts isolate each byte, so
	 * 0x12345678 becomes 78 56 34 12.
	 */
	private static void writeInt(final ByteArrayOutputStream output,
			final int value) throws IOException {
		byte[] bytes = new byte[4];
		bytes[3] = (byte) (value >> 24);
		bytes[2] = (byte) (value << 8 >> 24);
		bytes[1] = (byte) (value << 16 >> 24);
		bytes[0] = (byte) (value << 24 >> 24);
		output.write(bytes);
	}

	private static void writeShort(final ByteArrayOutputStream output,
			final short value) throws IOException {
		byte[] bytes = new byte[2];
		bytes[1] = (byte) (value >> 8);
		bytes[0] = (byte) (value << 8 >> 8);
		output.write(bytes);
	}

	/**
	 * Only the low 8 bits of each char are written, which is enough for these ASCII tags.
	 */
	private static void writeChars(final ByteArrayOutputStream output,
			final char[] value) {
		for (int i = 0; i < value.length; ++i) {
			output.write(value[i]);
		}
	}

	public static byte[] createHeader(final int pcmDataLength,
			final int channelCount, final int sampleRate) {
	
		byte[] pcmHeader = null;
		try {
			// For 16-bit mono at 16000 Hz, blockAlign is 2 and bytesPerSecond is 32000.
			short blockAlign = (short) (WavHeader.bitsPerSample * channelCount / 8);
			int bytesPerSecond = sampleRate * blockAlign;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			
			writeChars(output,riffTag);
			// The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
			// plus the PCM data.
			writeInt(output,pcmDataLength + 36);
			writeChars(output,waveTag);		
			writeChars(output, fmtTag);
			writeInt(output,fmtChunkSize);
			writeShort(output,formatTag);
			writeShort(output,(short) channelCount);
			writeInt(output,sampleRate);
			writeInt(output,bytesPerSecond);
			writeShort(output,blockAlign);
			writeShort(output,WavHeader.bitsPerSample);
			writeChars(output, dataTag);
			writeInt(output,pcmDataLength);
			
			output.flush();
			pcmHeader = output.toByteArray();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		// Null if an IOException was caught.
		return pcmHeader;	
	}	
}

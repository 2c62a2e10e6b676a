/*
 * Buffers encoded Speex packets in memory and writes them to a file in batches, with a header
 * built from the stored format written once before them. Callers open a file, write packets and
 * then close. The header is written on the first flush, which runs when more than
 * PACKETS_PER_OGG_PAGE packets are buffered or on close, so close writes a header even when no
 * packet was given.
 */
package com.drarorel.dossier.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class OggSpeexWriter extends AudioFileWriter {
	public final static int PACKETS_PER_OGG_PAGE = 250;
	
	private int streamSerialNumber;
	private int mode;
	private int sampleRate;
	private int channels;
	private int nframes;
	private boolean vbr;

	private byte[] dataBuffer;
	private int dataBufferPtr;
	private int packetCount;
	private OutputStream out;
	private boolean isHeader = true;

	public OggSpeexWriter() {
		// streamSerialNumber is still zero here, so every instance starts with a random serial
		// number until setSerialNumber replaces it.
		if (this.streamSerialNumber == 0)
			this.streamSerialNumber = new Random().nextInt();
		
		this.dataBuffer = new byte[65565];
		this.dataBufferPtr = 0;
		this.packetCount = 0;
	}

	public OggSpeexWriter(int mode, int sampleRate, int channels, int nframes, boolean vbr) {
		this();
		this.setFormat(mode, sampleRate, channels, nframes, vbr);
	}

	private void setFormat(int mode, int sampleRate, int channels, int nframes, boolean vbr) {
		this.mode = mode;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.nframes = nframes;
		this.vbr = vbr;
	}

	public void setSerialNumber(int serialNumber) {
		this.streamSerialNumber = serialNumber;
	}

	public int getNframes() {
		return nframes;
	}

	public void setNframes(int nframes) {
		this.nframes = nframes;
	}

	@Override
	public void close() throws IOException {
		this.flush();
		
		this.out.flush();
		this.out.close();
	}

	@Override
	public void open(File file) throws IOException {
		// Deleting first means an existing file at the path is replaced rather than appended to.
		file.delete();
		this.out = new FileOutputStream(file);
	}

	@Override
	public void open(String filename) throws IOException {
		this.open(new File(filename));
	}

	@Override
	public void writeHeader() throws IOException {
		byte[] headerData = buildSpeexHeader(this.sampleRate, this.mode, this.channels, this.vbr, this.nframes);
		
		out.write(headerData);
	}

	@Override
	public void writePacket(byte[] data, int offset, int len) throws IOException {
		// Empty packets are dropped and not counted.
		if (len <= 0)
			return;
		// The flush runs when 251 packets are already buffered, before the 252nd is added, so at
		// most 251 packets are held between flushes.
		if (this.packetCount>PACKETS_PER_OGG_PAGE)
			this.flush();
		
		System.arraycopy(data, offset, this.dataBuffer, this.dataBufferPtr, len);		
		this.dataBufferPtr += len;
				
		this.packetCount++;
		
	}
	
	private void flush() throws IOException {
		if(this.isHeader) {
			this.writeHeader();
			this.isHeader = false;
		}
		out.write(this.dataBuffer, 0, this.dataBufferPtr);		
		this.dataBufferPtr = 0;
		this.packetCount = 0;
	}
}

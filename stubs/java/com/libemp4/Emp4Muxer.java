/*
 * Stand-in for the vendor's libemp4 muxer (native MP4 writer), which no registry serves.
 *
 * It writes the frames and audio it is given, in order, to the given file, but NOT as an MP4: a real
 * MP4 (avcC/hvcC from the parameter sets, sample tables, moov) is not small. The file is this
 * documented container, all ints 32-bit little-endian:
 *   header, 64 bytes: "EMP4", version 1, videoType (1 H.264, 2 H.265), width, height, fps, gop,
 *     audioType (-1 none, 10 AAC, 11 G.711 µ-law, 12 G.711 A-law), sampleRate, channels,
 *     audioFrameLen, then, written on Emp4MuxerClose: video frame count, audio frame count,
 *     duration in ms (last timestamp less first), first timestamp in ms; then indexPeriodSec.
 *   records: type (1 video, 2 audio), payload length, timestamp in ms, key flag (1 key, 0 not),
 *     then the payload (Annex-B NAL units or the audio frame). This is the frame record of the
 *     app's .BS recordings, in little-endian order.
 */
package com.libemp4;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Emp4Muxer {
	private static final int HEADER_SIZE = 64;
	private static final Map<Long, Muxer> sMuxers = new ConcurrentHashMap<>();
	private static final AtomicLong sNextHandle = new AtomicLong(1);

	private static class Muxer {
		RandomAccessFile file;
		boolean hasAudio;
		int videoFrames, audioFrames;
		boolean started;
		int firstTs, lastTs;

		synchronized int write(int type, int isKey, byte[] data, int len, int tsMs) throws IOException {
			if (data == null || len <= 0 || len > data.length) {
				return -1;
			}
			ByteBuffer record = ByteBuffer.allocate(16 + len).order(ByteOrder.LITTLE_ENDIAN);
			record.putInt(type).putInt(len).putInt(tsMs).putInt(isKey != 0 ? 1 : 0).put(data, 0, len);
			file.write(record.array());
			if (!started) {
				started = true;
				firstTs = lastTs = tsMs;
			}
			lastTs = Math.max(lastTs, tsMs);
			if (type == 1) {
				videoFrames++;
			} else {
				audioFrames++;
			}
			return 0;
		}
	}

	/** Returns a handle, or 0 when an argument is wrong or the file cannot be written. */
	public static long Emp4MuxerOpen(String path, int videoType, int width, int height, int fps, int gop,
									 int hasAudio, int audioType, int sampleRate, int channels,
									 int audioFrameLen, int indexPeriodSec) {
		boolean audio = hasAudio != 0;
		if (path == null || (videoType != 1 && videoType != 2) || width <= 0 || height <= 0
				|| (audio && (audioType < 10 || audioType > 12 || sampleRate <= 0 || channels <= 0))) {
			return 0;
		}
		Muxer muxer = new Muxer();
		muxer.hasAudio = audio;
		try {
			muxer.file = new RandomAccessFile(path, "rw");
			muxer.file.setLength(0);
			ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
			header.put(new byte[] { 'E', 'M', 'P', '4' }).putInt(1).putInt(videoType).putInt(width).putInt(height)
					.putInt(fps).putInt(gop).putInt(audio ? audioType : -1).putInt(sampleRate).putInt(channels)
					.putInt(audioFrameLen).putInt(0).putInt(0).putInt(0).putInt(0).putInt(indexPeriodSec);
			muxer.file.write(header.array());
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		long handle = sNextHandle.getAndIncrement();
		sMuxers.put(handle, muxer);
		return handle;
	}

	/** Returns 0, or -1 for an unknown handle, bad data or a write error. */
	public static int Emp4MuxerWriteVideoNALU(long handle, int isKey, byte[] data, int len, int tsMs) {
		Muxer muxer = sMuxers.get(handle);
		try {
			return muxer == null ? -1 : muxer.write(1, isKey, data, len, tsMs);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Returns 0, or -1 for an unknown handle, a muxer opened without audio, bad data or a write error. */
	public static int Emp4MuxerWriteAudio(long handle, byte[] data, int len, int tsMs) {
		Muxer muxer = sMuxers.get(handle);
		try {
			return muxer == null || !muxer.hasAudio ? -1 : muxer.write(2, 1, data, len, tsMs);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Writes the counts and the duration into the header and closes the file. Returns 0, or -1. */
	public static int Emp4MuxerClose(long handle) {
		Muxer muxer = sMuxers.remove(handle);
		if (muxer == null) {
			return -1;
		}
		synchronized (muxer) {
			try {
				ByteBuffer end = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
				end.putInt(muxer.videoFrames).putInt(muxer.audioFrames).putInt(muxer.lastTs - muxer.firstTs).putInt(muxer.firstTs);
				muxer.file.seek(44);
				muxer.file.write(end.array());
				muxer.file.close();
				return 0;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
	}
}

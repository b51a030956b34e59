/*
 * Stand-in for the vendor's SJPlayController (native video/audio decoder, render feed and talk-back
 * audio encoder), which no registry serves. Only the members the app calls.
 *
 * Video: a channel takes frames from the first key frame on (earlier ones are refused with -1) and,
 * on the channel's decode thread, reports each one with OnYuvDataCB. No pixels are decoded.
 * Audio: G.711 µ-law (10) and A-law (11) are decoded for real to 16-bit little-endian PCM and
 * reported with OnPcmDataCB on the channel's decode thread. AAC (12) is refused (-1).
 * Talk encoder: createAudioEncChn/addPcmData take 16-bit little-endian PCM, mix it to mono, resample
 * it linearly (e.g. 16 kHz to 8 kHz), encode it with G.711 and report it with OnAudioEncDataCB on
 * the caller's thread.
 *
 * Callback contract (every app implementation names the ints differently; these are the values):
 *   OnYuvDataCB(decodeChn, 0, timestamp, width, width, width, height)
 *     timestamp is the tsMs given to AddCodecData with the frame. The app packs it as a native-order
 *     long into the first 8 bytes of a 16-byte header and calls
 *     ZoomableTextureView.Render(header, 1, width, width, height): every implementation passes either
 *     (arg4, arg6, arg7) or (arg5, arg6, arg7), both (width, stride = width, height). Type 1 means
 *     the header only describes the frame: there are no pixels.
 *   OnPcmDataCB(decodeChn, 0, pcm, pcm.length, sampleRate, channels, 16)
 *   OnAudioEncDataCB(encChn, g711, g711.length)
 */
package com.sjplaycontroller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SJPlayController {
	public interface DataCBListener {
		void OnYuvDataCB(int decodeChn, int type, long timestamp, int width, int yStride, int strideWidth, int height);

		void OnPcmDataCB(int decodeChn, int type, byte[] pcm, int size, int sampleRate, int channels, int bitsPerSample);

		void OnAudioEncDataCB(int encChn, byte[] data, int size);
	}

	public static final int CODEC_G711U = 10;
	public static final int CODEC_G711A = 11;

	private static final SJPlayController sInstance = new SJPlayController();
	private static final AtomicInteger sNextId = new AtomicInteger();
	private static final Map<Integer, EncChn> sEncChns = new ConcurrentHashMap<>();

	private final Map<Integer, PlayChn> mPlayChns = new ConcurrentHashMap<>();
	private volatile DataCBListener mListener;

	private static class PlayChn {
		boolean video;
		int codec, width, height, sampleRate, channels;
		boolean gotKeyFrame;
		ExecutorService decoder;
	}

	private static class EncChn {
		int inRate, inChannels, outRate, outChannels, codec;
	}

	public static SJPlayController getInstance() {
		return sInstance;
	}

	/** The last listener set gets every callback. */
	public void SetDataCbListener(DataCBListener listener) {
		mListener = listener;
	}

	/** codec 0 H.264, 1 H.265. Returns the channel id, or -1. */
	public int CreateVideoPlayChn(int codec, int fps, int width, int height) {
		if ((codec != 0 && codec != 1) || width <= 0 || height <= 0) {
			return -1;
		}
		PlayChn chn = new PlayChn();
		chn.video = true;
		chn.codec = codec;
		chn.width = width;
		chn.height = height;
		return add(chn);
	}

	/** codec 10 G.711 µ-law, 11 A-law (12 AAC is not supported). Returns the channel id, or -1. */
	public int CreateAudioPlayChn(int codec, int sampleRate, int outSampleRate, int channels) {
		if ((codec != CODEC_G711U && codec != CODEC_G711A) || sampleRate <= 0 || channels < 1 || channels > 2) {
			return -1;
		}
		PlayChn chn = new PlayChn();
		chn.codec = codec;
		chn.sampleRate = sampleRate;
		chn.channels = channels;
		return add(chn);
	}

	private int add(PlayChn chn) {
		final int id = sNextId.getAndIncrement();
		chn.decoder = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "SJPlayChn-" + id);
			t.setDaemon(true);
			return t;
		});
		mPlayChns.put(id, chn);
		return id;
	}

	/** Returns 0 when the frame is taken, -1 for an unknown channel or a video frame before the first key frame. */
	public int AddCodecData(final int chnId, int isKey, byte[] data, int len, final int tsMs) {
		final PlayChn chn = mPlayChns.get(chnId);
		if (chn == null || data == null || len <= 0 || len > data.length) {
			return -1;
		}
		if (chn.video) {
			if (!chn.gotKeyFrame && isKey == 0) {
				return -1;
			}
			chn.gotKeyFrame = true;
			chn.decoder.execute(() -> {
				DataCBListener l = mListener;
				if (l != null) {
					l.OnYuvDataCB(chnId, 0, tsMs, chn.width, chn.width, chn.width, chn.height);
				}
			});
		} else {
			final byte[] pcm = toBytes(decode(data, len, chn.codec));
			chn.decoder.execute(() -> {
				DataCBListener l = mListener;
				if (l != null) {
					l.OnPcmDataCB(chnId, 0, pcm, pcm.length, chn.sampleRate, chn.channels, 16);
				}
			});
		}
		return 0;
	}

	/** Returns 0, or -1 for an unknown channel. Callbacks queued before it are dropped. */
	public int DestroyPlayChn(int chnId) {
		PlayChn chn = mPlayChns.remove(chnId);
		if (chn == null) {
			return -1;
		}
		chn.decoder.shutdownNow();
		return 0;
	}

	/** Talk encoder: inRate/inChannels PCM to outRate/outChannels G.711 (codec 10 or 11). Returns the id, or -1. */
	public static int createAudioEncChn(int inRate, int inChannels, int outRate, int outChannels, int codec) {
		if ((codec != CODEC_G711U && codec != CODEC_G711A) || inRate <= 0 || outRate <= 0
				|| inChannels < 1 || inChannels > 2 || outChannels < 1 || outChannels > 2) {
			return -1;
		}
		EncChn chn = new EncChn();
		chn.inRate = inRate;
		chn.inChannels = inChannels;
		chn.outRate = outRate;
		chn.outChannels = outChannels;
		chn.codec = codec;
		int id = sNextId.getAndIncrement();
		sEncChns.put(id, chn);
		return id;
	}

	public static int destroyAudioEncChn(int encChn) {
		return sEncChns.remove(encChn) == null ? -1 : 0;
	}

	/** flag: 1 microphone, 0 file (text to speech); both are encoded alike. Returns 0, or -1. */
	public static int addPcmData(int encChn, byte[] pcm, int len, int flag) {
		EncChn chn = sEncChns.get(encChn);
		if (chn == null || pcm == null || len < 0 || len > pcm.length) {
			return -1;
		}
		short[] in = new short[len / 2 / chn.inChannels];
		for (int i = 0; i < in.length; i++) {
			int sum = 0;
			for (int c = 0; c < chn.inChannels; c++) {
				int p = 2 * (i * chn.inChannels + c);
				sum += (short) ((pcm[p] & 0xFF) | (pcm[p + 1] << 8));
			}
			in[i] = (short) (sum / chn.inChannels);
		}
		short[] mono = resample(in, chn.inRate, chn.outRate);
		byte[] out = new byte[mono.length * chn.outChannels];
		for (int i = 0; i < out.length; i++) {
			short s = mono[i / chn.outChannels];
			out[i] = chn.codec == CODEC_G711U ? linearToUlaw(s) : linearToAlaw(s);
		}
		DataCBListener l = sInstance.mListener;
		if (l != null && out.length > 0) {
			l.OnAudioEncDataCB(encChn, out, out.length);
		}
		return 0;
	}

	static short[] resample(short[] in, int inRate, int outRate) {
		if (inRate == outRate || in.length == 0) {
			return in;
		}
		short[] out = new short[(int) ((long) in.length * outRate / inRate)];
		for (int i = 0; i < out.length; i++) {
			double pos = (double) i * inRate / outRate;
			int k = (int) pos;
			double f = pos - k;
			int next = Math.min(k + 1, in.length - 1);
			out[i] = (short) Math.round(in[k] * (1 - f) + in[next] * f);
		}
		return out;
	}

	public static short[] decode(byte[] data, int len, int codec) {
		short[] out = new short[len];
		for (int i = 0; i < len; i++) {
			out[i] = codec == CODEC_G711U ? ulawToLinear(data[i]) : alawToLinear(data[i]);
		}
		return out;
	}

	public static byte[] toBytes(short[] pcm) {
		byte[] out = new byte[pcm.length * 2];
		for (int i = 0; i < pcm.length; i++) {
			out[2 * i] = (byte) pcm[i];
			out[2 * i + 1] = (byte) (pcm[i] >> 8);
		}
		return out;
	}

	// G.711 (ITU-T): 16-bit linear PCM <-> 8-bit µ-law / A-law

	static byte linearToUlaw(int pcm) {
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0) {
			pcm = -pcm;
		}
		pcm = Math.min(pcm, 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (pcm >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	static short ulawToLinear(byte ulaw) {
		int u = ~ulaw & 0xFF;
		int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
		return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
	}

	static byte linearToAlaw(int pcm) {
		pcm >>= 3;
		int mask = 0xD5;
		if (pcm < 0) {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int seg = 0;
		while (seg < 8 && pcm > (0x20 << seg) - 1) {
			seg++;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int aval = (seg << 4) | ((seg < 2 ? pcm >> 1 : pcm >> seg) & 0x0F);
		return (byte) (aval ^ mask);
	}

	static short alawToLinear(byte alaw) {
		int a = (alaw ^ 0x55) & 0xFF;
		int t = (a & 0x0F) << 4;
		int seg = (a & 0x70) >> 4;
		t = seg == 0 ? t + 8 : (t + 0x108) << (seg - 1);
		return (short) ((a & 0x80) != 0 ? t : -t);
	}
}

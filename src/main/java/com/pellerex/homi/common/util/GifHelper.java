/*
 * Decodes a whole GIF held in memory into a list of full-size frames. read loads the stream into
 * data, then decode walks the blocks with the cursor pos. A graphic control extension sets
 * dispose, transparency, transIndex and delay for the next image only. Each image block is drawn
 * by readImage onto one shared ARGB canvas, after the previous frame's disposal has been applied,
 * and a snapshot of that canvas becomes the frame's Bitmap. Every reader advances pos and throws
 * once it passes the end; read turns that into STATUS_FORMAT_ERROR.
 */
package com.pellerex.homi.common.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解码：把GIF87a/GIF89a文件解成逐帧的完整画面（已按处置方式叠加）和每帧的显示时长
 */
public class GifHelper {

	/** 解码成功 */
	public static final int STATUS_OK = 0;
	/** 不是GIF或数据损坏 */
	public static final int STATUS_FORMAT_ERROR = 1;
	/** 读取失败 */
	public static final int STATUS_OPEN_ERROR = 2;

	/** 未指定或为0时每帧显示的毫秒数 */
	private static final int DEFAULT_DELAY = 100;

	/**
	 * Size of the LZW code table: 12-bit codes give at most 4096 entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	/**
	 * 一帧：整幅画面和显示时长（毫秒）
	 */
	public static class GifFrame {
		public Bitmap image;
		public long delay;

		public GifFrame(Bitmap image, long delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	private byte[] data;
	/**
	 * Read cursor into data; every read helper advances it.
	 */
	private int pos;

	private int width;
	private int height;
	private int[] globalColorTable;

	// 图形控制扩展，作用于下一幅图像
	private int dispose = 0;
	private boolean transparency = false;
	private int transIndex = 0;
	private int delay = 0;

	private List<GifFrame> frames = new ArrayList<GifFrame>();

	/**
	 * 读取并解码整个GIF
	 * 
	 * @return STATUS_OK(0)表示成功
	 */
	public int read(InputStream is) {
		// Cleared first, so frames from an earlier call never carry over.
		frames.clear();
		if (is == null) {
			return STATUS_OPEN_ERROR;
		}
		try {
			data = readAll(is);
		} catch (IOException e) {
			return STATUS_OPEN_ERROR;
		}
		pos = 0;
		try {
			return decode();
		} catch (RuntimeException e) {
			// 数据截断等
			return STATUS_FORMAT_ERROR;
		}
	}

	/**
	 * 解码得到的各帧，未成功解码时为空数组
	 */
	public GifFrame[] getFrames() {
		return frames.toArray(new GifFrame[frames.size()]);
	}

	/**
	 * 是否以GIF文件头开始
	 */
	public boolean isGif(InputStream is) {
		if (is == null) {
			return false;
		}
		try {
			// Reads exactly six bytes, looping because read may return fewer; the stream is left
			// positioned past them.
			byte[] head = new byte[6];
			int n = 0;
			while (n < head.length) {
				int r = is.read(head, n, head.length - n);
				if (r < 0) {
					return false;
				}
				n += r;
			}
			return isGifHeader(head);
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean isGifHeader(byte[] head) {
		// Accepts only the GIF87a and GIF89a signatures.
		return head.length >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8'
				&& (head[4] == '7' || head[4] == '9') && head[5] == 'a';
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private int decode() {
		// 13 bytes are the 6-byte signature plus the 7-byte logical screen descriptor read next.
		if (data.length < 13 || !isGifHeader(data)) {
			return STATUS_FORMAT_ERROR;
		}
		pos = 6;
		// Sizes are little-endian: bytes 0x40 0x01 give 320.
		width = readShort();
		height = readShort();
		int packed = readByte();
		readByte(); // 背景色索引，处置方式2恢复为透明
		readByte(); // 像素宽高比
		if ((packed & 0x80) != 0) {
			// The low three bits n give 2^(n+1) colors: n=7 gives 2 << 7 = 256.
			globalColorTable = readColorTable(2 << (packed & 7));
		}
		if (width <= 0 || height <= 0) {
			return STATUS_FORMAT_ERROR;
		}

		// Starts as all 0, fully transparent ARGB. It is reused across frames, so each image draws
		// over what earlier ones left.
		int[] canvas = new int[width * height];
		int[] saved = null;
		int lastDispose = 0;
		int[] lastRect = null;

		boolean done = false;
		while (!done && pos < data.length) {
			int code = readByte();
			switch (code) {
			case 0x2C: // 图像
				// 先按上一帧的处置方式处理画布
				if (lastDispose == 2 && lastRect != null) {
					// Disposal 2 clears only the previous image's rectangle back to transparent 0.
					fillRect(canvas, lastRect, 0);
				} else if (lastDispose == 3 && saved != null) {
					// Disposal 3 restores the canvas as it was before the previous image was
					// drawn.
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				if (dispose == 3) {
					// Taken after the previous disposal and before drawing, so the next frame can
					// return to this state.
					saved = canvas.clone();
				}
				lastRect = readImage(canvas);
				if (lastRect == null) {
					return STATUS_FORMAT_ERROR;
				}
				// A new Bitmap is built from the canvas pixels, so later drawing leaves this frame
				// unchanged.
				Bitmap image = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
				frames.add(new GifFrame(image, delay > 0 ? delay : DEFAULT_DELAY));
				// Graphic control values apply to one image only, so they move to lastDispose or
				// are reset here.
				lastDispose = dispose;
				dispose = 0;
				transparency = false;
				delay = 0;
				break;
			case 0x21: // 扩展
				int label = readByte();
				// 0xF9 is the graphic control extension; every other extension is skipped whole.
				if (label == 0xF9) {
					readGraphicControl();
				} else {
					skipBlocks();
				}
				break;
			case 0x3B: // 结束
				done = true;
				break;
			default:
				// 未知块，其后的数据无法解析
				done = true;
				break;
			}
		}
		// A stream with no image block is a format error even if the trailer was reached.
		return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
	}

	private void readGraphicControl() {
		readByte(); // 块大小（4）
		int packed = readByte();
		// Bits 2-4 hold the disposal method and bit 0 the transparency flag: packed 0x09 gives
		// dispose 2 with transparency on.
		dispose = (packed & 0x1C) >> 2;
		transparency = (packed & 1) != 0;
		// Delay is stored in hundredths of a second, so 5 becomes 50 ms. A value of 0 later falls
		// back to DEFAULT_DELAY.
		delay = readShort() * 10;
		transIndex = readByte();
		readByte(); // 块结束
	}

	/**
	 * 读一幅图像并画到画布上，返回其区域 {x, y, w, h}
	 */
	private int[] readImage(int[] canvas) {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		// Bit 6 of the image's packed byte marks interlaced row order.
		boolean interlace = (packed & 0x40) != 0;
		int[] colorTable = globalColorTable;
		// A local color table replaces the global one for this image only.
		if ((packed & 0x80) != 0) {
			colorTable = readColorTable(2 << (packed & 7));
		}
		if (colorTable == null) {
			// With neither table present, the null makes decode fail.
			return null;
		}
		byte[] pixels = decodeImageData(iw * ih);

		// Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2 and every 2nd from 1. For ih=10, stored rows map to 0,8,4,2,6,1,3,5,7,9.
		int pass = 1;
		int inc = 8;
		int line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				while (line >= ih && pass < 4) {
					pass++;
					switch (pass) {
					case 2:
						line = 4;
						break;
					case 3:
						line = 2;
						inc = 4;
						break;
					case 4:
						line = 1;
						inc = 2;
						break;
					default:
						break;
					}
				}
				row = line;
				line += inc;
			}
			int y = iy + row;
			// Rows past the canvas bottom are dropped, and columns past the right edge end the
			// row.
			if (y >= height) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int x = ix + j;
				if (x >= width) {
					break;
				}
				int index = pixels[i * iw + j] & 0xFF;
				// A transparent pixel leaves the canvas as it is, so the content beneath shows
				// through.
				if (transparency && index == transIndex) {
					continue;
				}
				// Indexes beyond the table are skipped rather than drawn.
				if (index < colorTable.length) {
					canvas[y * width + x] = colorTable[index];
				}
			}
		}
		// decode keeps this rectangle for a disposal-2 clear before the next image.
		return new int[] { ix, iy, iw, ih };
	}

	/**
	 * LZW解码，返回颜色索引
	 */
	private byte[] decodeImageData(int npix) {
		byte[] pixels = new byte[npix];
		int dataSize = readByte();
		byte[] lzw = readBlocks();
		// An out-of-range minimum code size leaves every pixel at index 0. The blocks are already
		// consumed, so the cursor stays aligned.
		if (dataSize < 1 || dataSize > 11) {
			return pixels;
		}

		// With dataSize 2: clear is 4, end-of-information is 5, the first new code is 6, and codes
		// start 3 bits wide.
		int clear = 1 << dataSize;
		int endOfInfo = clear + 1;
		int available = clear + 2;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
		// Codes below clear each stand for a single pixel of that index.
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		int oldCode = -1;
		int first = 0;
		int top = 0;
		int pi = 0;
		int datum = 0;
		int bits = 0;
		for (int k = 0; k < lzw.length && pi < npix; k++) {
			// Bytes are packed least-significant-bit first into datum, and each code is taken from
			// its low bits.
			datum |= (lzw[k] & 0xFF) << bits;
			bits += 8;
			while (bits >= codeSize && pi < npix) {
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				// A clear code resets the code width and the table, so the next code is read as a
				// literal again.
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (code == endOfInfo) {
					return pixels;
				}
				// The first code after a reset has no predecessor, so it must be a literal.
				if (oldCode == -1) {
					if (code >= clear) {
						return pixels;
					}
					pixels[pi++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				// A code above the next free entry cannot be decoded, so decoding stops with the
				// pixels read so far.
				if (code > available) {
					return pixels;
				}
				int inCode = code;
				// A code equal to the entry being defined decodes as oldCode's string plus that
				// string's first pixel.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				// Walks the prefix chain pushing suffixes; popping the stack later yields the
				// pixels in order.
				while (code >= clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				pixelStack[top++] = (byte) first;

				// The new entry is oldCode's string plus this string's first pixel. The width
				// grows when available reaches 1 << codeSize, up to 12 bits: from 3 bits, adding
				// entry 7 makes available 8 and codes become 4 bits.
				if (available < MAX_STACK_SIZE) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					if (available == (1 << codeSize) && codeSize < 12) {
						codeSize++;
						codeMask = (1 << codeSize) - 1;
					}
				}
				oldCode = inCode;

				while (top > 0 && pi < npix) {
					pixels[pi++] = pixelStack[--top];
				}
				top = 0;
			}
		}
		return pixels;
	}

	private void fillRect(int[] canvas, int[] rect, int color) {
		// Clipped to the canvas, since the rectangle comes from the file.
		for (int y = rect[1]; y < rect[1] + rect[3] && y < height; y++) {
			for (int x = rect[0]; x < rect[0] + rect[2] && x < width; x++) {
				canvas[y * width + x] = color;
			}
		}
	}

	private int[] readColorTable(int ncolors) {
		int[] table = new int[ncolors];
		for (int i = 0; i < ncolors; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			// Packs RGB as opaque ARGB: 0x12, 0x34, 0x56 give 0xFF123456.
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/**
	 * 读连续的数据子块，直到长度为0的结束块
	 */
	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			// Each sub-block is a length byte followed by that many bytes. Math.min stops the copy
			// at the end of data, and the next readByte then throws.
			out.write(data, pos, Math.min(size, data.length - pos));
			pos += size;
		}
		return out.toByteArray();
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			// Skips each sub-block by its length without copying it.
			pos += size;
		}
	}

	private int readByte() {
		if (pos >= data.length) {
			// read catches this and reports STATUS_FORMAT_ERROR.
			throw new IndexOutOfBoundsException("GIF data ends early");
		}
		return data[pos++] & 0xFF;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}
}
